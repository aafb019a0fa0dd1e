// Stand-in of the host platform: a multi-reference; its value is a collection of rows holding "fbasedataid".
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.SimpleProp;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends SimpleProp {
    private final String refEntity;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String displayName, String refEntity) {
        super(name, displayName);
        this.refEntity = refEntity;
        itemType = new DynamicObjectType(name);
        itemType.addProperty(new BasedataProp("fbasedataid", displayName, refEntity));
        itemType.addProperty(new SimpleProp("fbasedataid_id", displayName));
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    /** Takes a collection of rows, or records / ids (one, a collection or an array) that become rows. */
    @Override
    public void setValue(DynamicObject obj, Object value) {
        Collection<?> items = value == null ? Collections.emptyList()
            : value instanceof Collection ? (Collection<?>) value
            : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object item : items) {
            if (item instanceof DynamicObject && ((DynamicObject) item).values().containsKey("fbasedataid")) {
                rows.add((DynamicObject) item);
            } else if (item != null) {
                DynamicObject row = new DynamicObject(itemType);
                row.set("fbasedataid", item);
                rows.add(row);
            }
        }
        obj.values().put(getName(), rows);
    }
}
