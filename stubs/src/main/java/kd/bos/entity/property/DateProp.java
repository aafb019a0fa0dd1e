// Stand-in of the host platform: a date property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.SimpleProp;

public class DateProp extends SimpleProp {
    public DateProp(String name, String displayName) {
        super(name, displayName);
    }
}
