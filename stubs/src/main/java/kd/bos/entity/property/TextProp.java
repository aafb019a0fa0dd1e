// Stand-in of the host platform: a text property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.SimpleProp;

public class TextProp extends SimpleProp {
    public TextProp(String name, String displayName) {
        super(name, displayName);
    }
}
