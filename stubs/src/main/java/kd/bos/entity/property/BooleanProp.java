// Stand-in of the host platform: a boolean property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.SimpleProp;

public class BooleanProp extends SimpleProp {
    public BooleanProp(String name, String displayName) {
        super(name, displayName);
    }
}
