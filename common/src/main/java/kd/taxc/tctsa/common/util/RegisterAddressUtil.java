package kd.taxc.tctsa.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Admin divisions (province 1, city 2, district 3, street 4) of registered addresses.
 */
public class RegisterAddressUtil {

    private static final String ADMINDIVISION = "bd_admindivision";

    /**
     * The division with id, name, level, parent and fullname, or null when absent.
     */
    public static DynamicObject getAdmindivision(long id) {
        return QueryServiceHelper.queryOne(ADMINDIVISION, "id,name,level,parent,fullname",
                new QFilter[]{new QFilter("id", "=", id)});
    }

    /**
     * The division with id and fullname, or null when absent.
     */
    public static DynamicObject getAdmindivisionFullName(long id) {
        return QueryServiceHelper.queryOne(ADMINDIVISION, "id,fullname",
                new QFilter[]{new QFilter("id", "=", id)});
    }
}
