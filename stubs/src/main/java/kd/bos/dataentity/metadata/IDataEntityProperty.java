// Stand-in of the host platform: a property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataEntityProperty {
    String getName();

    Object getDisplayName();

    Object getValue(DynamicObject obj);

    void setValue(DynamicObject obj, Object value);
}
