// Stand-in of the host platform: a reference to a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.SimpleProp;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;

public class BasedataProp extends SimpleProp {
    private final String refEntity;

    public BasedataProp(String name, String displayName, String refEntity) {
        super(name, displayName);
        this.refEntity = refEntity;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return DataStore.type(refEntity);
    }

    /** Stores a record (and its id under name_id when the type declares it); an id is looked up in the store. */
    @Override
    public void setValue(DynamicObject obj, Object value) {
        DynamicObject ref = null;
        if (value instanceof DynamicObject) {
            ref = (DynamicObject) value;
        } else if (value != null && !"".equals(value) && !Long.valueOf(0L).equals(value)) {
            ref = DataStore.find(refEntity, value);
            if (ref == null) {
                ref = new DynamicObject(getDynamicComplexPropertyType());
                ref.set("id", value instanceof Number ? (Object) ((Number) value).longValue() : value);
            }
        }
        obj.values().put(getName(), ref);
        if (obj.getDynamicObjectType() != null && obj.getDynamicObjectType().findProperty(getName() + "_id") != null) {
            obj.values().put(getName() + "_id", ref == null ? null : ref.getPkValue());
        }
    }
}
