package kd.taxc.tctsa.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class TreeUtils {

    /**
     * The permitted orgs (all orgs when the user holds all) as bos_org rows with id, number and
     * name; with enabledOnly only enabled ones.
     */
    public static DynamicObjectCollection queryOrgListHasPermission(HasPermOrgResult result, boolean enabledOnly) {
        List<QFilter> filters = new ArrayList<>(2);
        if (!result.hasAllOrgPerm()) {
            List<Long> orgIds = result.getHasPermOrgs();
            if (orgIds == null || orgIds.isEmpty()) {
                return new DynamicObjectCollection();
            }
            filters.add(new QFilter("id", "in", orgIds));
        }
        if (enabledOnly) {
            filters.add(new QFilter("enable", "=", "1"));
        }
        return QueryServiceHelper.query("bos_org", "id,number,name", filters.toArray(new QFilter[0]));
    }
}
