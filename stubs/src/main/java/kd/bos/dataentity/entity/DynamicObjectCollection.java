// Stand-in of the host platform: a list of DynamicObjects (entry rows, multi-reference rows, query rows).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObjectCollection() {
    }
}
