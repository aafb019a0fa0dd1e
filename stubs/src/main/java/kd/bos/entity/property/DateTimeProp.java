// Stand-in of the host platform: a date-time property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.SimpleProp;

public class DateTimeProp extends SimpleProp {
    public DateTimeProp(String name, String displayName) {
        super(name, displayName);
    }
}
