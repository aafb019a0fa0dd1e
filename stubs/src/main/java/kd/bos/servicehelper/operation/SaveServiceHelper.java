// Stand-in of the host platform: saves objects into the data store under their entity type.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class SaveServiceHelper {
    /** Inserts or replaces each object by id (a new id when it has none). */
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            DataStore.save(obj.getDynamicObjectType().getName(), obj);
        }
        return objs;
    }
}
