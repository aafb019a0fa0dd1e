// Stand-in of the host platform: loads the stored records themselves (all fields, references as records).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return QueryEngine.load(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = QueryEngine.load(entity, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The record with the id, or null. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return DataStore.find(entity, pk);
    }

    /** A new, unsaved object of the entity's type. */
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(DataStore.type(entity));
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return DataStore.find(type.getName(), pk);
    }
}
