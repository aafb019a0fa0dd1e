// Stand-in of the host platform: flat queries on the data store (see QueryEngine).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return QueryEngine.query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return QueryEngine.query(entity, selectFields, filters, orderBy);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = QueryEngine.query(entity, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
