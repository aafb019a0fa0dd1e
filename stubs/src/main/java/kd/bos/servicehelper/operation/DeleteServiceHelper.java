// Stand-in of the host platform: deletes stored rows by filter.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public class DeleteServiceHelper {
    /** Deletes the rows of the entity passing all filters; gives their number. */
    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : QueryEngine.load(entity, filters)) {
            DataStore.delete(entity, row.getPkValue());
            count++;
        }
        return count;
    }
}
