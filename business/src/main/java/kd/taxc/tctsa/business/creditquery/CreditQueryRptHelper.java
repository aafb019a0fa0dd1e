package kd.taxc.tctsa.business.creditquery;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.report.IReportView;

public class CreditQueryRptHelper {

    /**
     * One selected org gives the single-org trend chart: the year dimension yearfield1 replaces the
     * query year, and the demote query with its compare fields is hidden and switched off. None or
     * several orgs give the multi-org layout of afterCreateNewData.
     */
    public static void handlerOrgCollectionVisible(Object orgs, IReportView view, IDataModel model) {
        if (countOrgs(orgs) == 1) {
            view.setVisible(Boolean.TRUE, new String[] {"yearfield1", "creditlevel1"});
            view.setVisible(Boolean.FALSE, new String[] {"yearfield", "demotequery", "compareyear", "demoterange"});
            model.setValue("demotequery", Boolean.FALSE);
            if (model.getValue("yearfield1") == null) {
                model.setValue("yearfield1", ResManager.loadKDString("全部年度", "PointLineChartFormPlugin_0",
                        "taxc-tctsa-formplugin", new Object[0]));
            }
        } else {
            view.setVisible(Boolean.TRUE, new String[] {"yearfield", "demotequery", "compareyear", "demoterange"});
            view.setVisible(Boolean.FALSE, new String[] {"yearfield1"});
        }
    }

    /**
     * Number of distinct orgs in a multi-basedata value (rows holding fbasedataid); 0 for anything else.
     */
    static int countOrgs(Object orgs) {
        Set<Long> ids = new HashSet<>();
        if (orgs instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) orgs) {
                ids.add(row.getLong("fbasedataid"));
            }
        }
        return ids.size();
    }

    /**
     * Report columns to hide: the compare columns show only in a demote query.
     */
    public static Set<String> getUnVisibleFields(Boolean demotequery) {
        Set<String> result = new HashSet<>();
        if (!Boolean.TRUE.equals(demotequery)) {
            result.addAll(Arrays.asList("compareyear", "comparelevel"));
        }
        return result;
    }
}
