package kd.taxc.tctsa.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.entity.OrgTakeRelationVo;

public class TaxOrgTakeRelationServiceHelper {

    /**
     * For each tax org and period, one item per accounting org relation valid within the period,
     * with the accounting org and the part of the period the relation covers. A relation without
     * start or end date is open on that side, and so is an item without one.
     */
    public static List<OrgTakeRelationVo> getAccountingOrgByTaxOrgBatch(List<OrgTakeRelationVo> vos) {
        List<OrgTakeRelationVo> result = new ArrayList<>();
        List<Long> taxOrgIds = vos.stream().map(OrgTakeRelationVo::getTaxOrgId).distinct().collect(Collectors.toList());
        if (taxOrgIds.isEmpty()) {
            return result;
        }
        DynamicObjectCollection relations = QueryServiceHelper.query("tctb_org_take_relation",
                "taxorg, accountorg, startdate, enddate", new QFilter[]{new QFilter("taxorg", "in", taxOrgIds)});
        for (OrgTakeRelationVo vo : vos) {
            for (DynamicObject relation : relations) {
                if (relation.getLong("taxorg") != vo.getTaxOrgId()) {
                    continue;
                }
                Date start = later(vo.getStartDate(), relation.getDate("startdate"));
                Date end = earlier(vo.getEndDate(), relation.getDate("enddate"));
                if (start != null && end != null && start.after(end)) {
                    continue;
                }
                result.add(new OrgTakeRelationVo(vo.getTaxOrgId(), relation.getLong("accountorg"), start, end));
            }
        }
        return result;
    }

    private static Date later(Date a, Date b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.after(b) ? a : b;
    }

    private static Date earlier(Date a, Date b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.before(b) ? a : b;
    }
}
