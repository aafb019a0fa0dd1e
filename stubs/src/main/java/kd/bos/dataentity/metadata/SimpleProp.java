// Stand-in of the host platform: a plain property, its value kept in the object's map under its name.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public class SimpleProp implements IDataEntityProperty {
    private final String name;
    private final String displayName;

    public SimpleProp(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getDisplayName() {
        return displayName;
    }

    @Override
    public Object getValue(DynamicObject obj) {
        return obj.values().get(name);
    }

    @Override
    public void setValue(DynamicObject obj, Object value) {
        obj.values().put(name, value);
    }
}
