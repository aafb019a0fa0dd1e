package kd.taxc.tctsa.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUtils {

    /**
     * Number of the tax org view whose structure the org tree follows.
     */
    private static final String TAX_VIEW_NUMBER = "taxpayer";

    /**
     * Id of the tax org view, or null when no structure row of that view exists.
     */
    public static Long getLocalDefaultViewId() {
        DynamicObject row = QueryServiceHelper.queryOne("bos_org_structure", "view.id as viewid",
                new QFilter[]{new QFilter("view.number", "=", TAX_VIEW_NUMBER)});
        return row == null ? null : row.getLong("viewid");
    }

    public static String getOrgNameById(String orgId) {
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "name",
                new QFilter[]{new QFilter("id", "=", Long.valueOf(orgId))});
        return org == null ? null : org.getString("name");
    }
}
