// Stand-in of the host platform: a drop-down property with its items (value -> caption).
package kd.bos.entity.property;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.SimpleProp;

public class ComboProp extends SimpleProp {
    private final LinkedHashMap<String, String> items;

    public ComboProp(String name, String displayName, LinkedHashMap<String, String> items) {
        super(name, displayName);
        this.items = items == null ? new LinkedHashMap<>() : items;
    }

    public Object getItemByName(String value) {
        return items.get(value);
    }
}
