package kd.taxc.tctsa.common.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgServiceHelper {

    /**
     * Enabled orgs of the named org view as rows with id, number and name; the filter works on
     * the view's structure rows, e.g. on org.number.
     */
    public static DynamicObjectCollection queryEnableOrgs(String viewNumber, QFilter filter) {
        QFilter viewFilter = new QFilter("view.number", "=", viewNumber);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter[] filters = filter == null ? new QFilter[]{viewFilter, enableFilter}
                : new QFilter[]{viewFilter, enableFilter, filter};
        return QueryServiceHelper.query("bos_org_structure", "org.id as id, org.number as number, org.name as name", filters);
    }
}
