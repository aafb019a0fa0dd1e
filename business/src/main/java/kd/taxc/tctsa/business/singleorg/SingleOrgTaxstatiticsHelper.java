/*
 * Supplies the data for a single-organization tax statistics view. getEntity checks that the
 * organization has a tax main record; when it does not, it hides the charts and shows an error.
 * initCustomControlap queries statistic rows of tctb_tjsjb in the date range for the given tax
 * types and organizations and sums bqybtse and jmse per tax type. It then computes each type's
 * percentage share, writes the overall bqybtse total in units of ten thousand to a label, caches
 * the row ids per tax type in the page cache, and sends the per-type entries to the custom
 * control. openTjsjReport opens a detail report for a list of row ids.
 */
package kd.taxc.tctsa.business.singleorg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.taxc.tctsa.common.entity.CockpitTaxData;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;

public class SingleOrgTaxstatiticsHelper {

    private static String CUSTOM_CONTROL = "customcontrolap";

    /**
     * Asks OrgUnitServiceHelper for the subordinate organizations of orgid in the view given by
     * OrgUtils.getLocalDefaultViewId.
     */
    public static List<Long> getSubOrgIds(Long orgid) {
        List<Long> orgList = Collections.singletonList(orgid);
        return OrgUnitServiceHelper.getAllSubordinateOrgs(OrgUtils.getLocalDefaultViewId(), orgList, true);
    }

    /**
     * The returned map holds only "notice" = false when no tax main record exists, and only
     * "isentity" otherwise, so callers tell the cases apart by key. An empty taxpayer flag is
     * treated as true.
     */
    public static Map getEntity(Long orgid, IFormView view) {
        Map noticeMap = new HashMap<>();
        QFilter orgFilter = new QFilter("orgid", "=", orgid);
        DynamicObject taxmain = BusinessDataServiceHelper.loadSingle("tctb_tax_main",
                "id,taxorg.istaxpayer,orgid,registeraddress,categoryentryentity,categoryentryentity.taxtype,categoryentryentity.deadline",
                new QFilter[]{orgFilter});
        if (taxmain == null) {
            String orgname = OrgUtils.getOrgNameById(orgid + "");
            noticeMap.put("notice",false);
            view.setVisible(Boolean.FALSE, new String[]{"pointlinechartap", "histogramchartap", "querydetails", "flexpanelap1"});
            view.showErrorNotification(String.format(ResManager.loadKDString("请在基础资料-税务组织管理-税务信息维护税务组织【%s】信息", "RegisterAddressUtil_0", "taxc-tctsa-formplugin"), orgname));
            return noticeMap;
        }
        Boolean isentity = taxmain.getBoolean("taxorg.istaxpayer");
        isentity = EmptyCheckUtils.isEmpty(isentity) ? Boolean.TRUE : isentity;
        noticeMap.put("isentity",isentity);
        return noticeMap;
    }

    public static void initCustomControlap(Date startDate, Date endDate, List<Long> finalTypeList, List<Long> orgs, IPageCache pagecacheInput, IFormView view) {

        // getQFilter throws unless both dates are given, so nothing is queried for an open range.
        QFilter qFilter = getQFilter(startDate, endDate);
        QFilter typeFilter = new QFilter("taxtype", "in", finalTypeList);
        QFilter orgsFilter = new QFilter("org", "in", orgs);
        qFilter = qFilter.and(typeFilter);
        qFilter.and(orgsFilter);
        DynamicObjectCollection resultCollection = QueryServiceHelper.query("tctb_tjsjb", "id,org,skssqq,skssqz,taxtype,bqybtse,jmse", new QFilter[]{qFilter});
        // Rows are grouped by tax type; a requested type with no rows later sums to zero through
        // getOrDefault.
        Map<Long, List<DynamicObject>> typeGroups = resultCollection.stream().collect(Collectors.groupingBy(s -> s.getLong("taxtype")));
        //每种税种的值
        BigDecimal tempTaxTypeNsTotal = BigDecimal.ZERO;
        BigDecimal tempTaxTypeJMTotal = BigDecimal.ZERO;
        //税种合计
        BigDecimal taxTotal = BigDecimal.ZERO;
        BigDecimal jmtaxTotal = BigDecimal.ZERO;
        List<CockpitTaxData> allTaxDataList = new ArrayList<>(32);
        // Every requested type gets a CockpitTaxData entry even when its sums are zero, and both
        // grand totals add up across all types.
        for (long type : finalTypeList) {
            tempTaxTypeNsTotal = typeGroups.getOrDefault(type, new ArrayList<>())
                    .stream()
                    .map(s -> s.getBigDecimal("bqybtse"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            tempTaxTypeJMTotal = typeGroups.getOrDefault(type, new ArrayList<>())
                    .stream()
                    .map(s -> s.getBigDecimal("jmse"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            allTaxDataList.add(new CockpitTaxData(type, TctsaSysTaxTypeEnum.getTaxNameByType(type), tempTaxTypeNsTotal, tempTaxTypeJMTotal));
            taxTotal = BigDecimalUtil.addObject(tempTaxTypeNsTotal, taxTotal);
            jmtaxTotal = BigDecimalUtil.addObject(tempTaxTypeJMTotal, jmtaxTotal);
            tempTaxTypeNsTotal = BigDecimal.ZERO;
            tempTaxTypeJMTotal = BigDecimal.ZERO;
        }
        // Regrouping by type id merges entries that share a type id, adding their amounts
        // together.
        Map<Long, BigDecimal> nsCollectMap = allTaxDataList.stream().collect(Collectors.groupingBy(v -> v.getTypeId(), Collectors.reducing(BigDecimal.ZERO, CockpitTaxData::getAmount, BigDecimal::add)));
        Map<Long, BigDecimal> jmCollectMap = allTaxDataList.stream().collect(Collectors.groupingBy(v -> v.getTypeId(), Collectors.reducing(BigDecimal.ZERO, CockpitTaxData::getJmAmount, BigDecimal::add)));
        List objList = new ArrayList();
        //key:税种、value:当税种下对应的所有统计数据的pkid。
        Map<Long, List<Long>> pkids = new HashMap<>(64);
        for (Iterator<Map.Entry<Long, BigDecimal>> iterator = nsCollectMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Long, BigDecimal> entry = iterator.next();
            // A type whose bqybtse and jmse sums are both zero is left out of the chart data and
            // of the cached ids.
            if (entry.getValue().compareTo(BigDecimal.ZERO) == 0 && jmCollectMap.get(entry.getKey()).compareTo(BigDecimal.ZERO) == 0) {
                continue;
            }
            // The share is the type's sum divided by the total, rounded half-up to 4 places, then
            // multiplied by 100. For example, 2500 of 12000 gives 0.2083, which becomes 20.8300. A
            // null result from divideObject counts as 0.
            BigDecimal nsratio = BigDecimalUtil.divideObject(entry.getValue(), taxTotal, 4, BigDecimal.ROUND_HALF_UP);
            if (nsratio == null) {
                nsratio = BigDecimal.ZERO;
            }
            nsratio = nsratio.multiply(new BigDecimal(100));
            // Same computation for the jmse share against the jmse total.
            BigDecimal jmratio = BigDecimalUtil.divideObject(jmCollectMap.get(entry.getKey()), jmtaxTotal, 4, BigDecimal.ROUND_HALF_UP);
            if (jmratio == null) {
                jmratio = BigDecimal.ZERO;
            }
            jmratio = jmratio.multiply(new BigDecimal(100));
            objList.add(setDatatoCustom(entry.getValue(), jmCollectMap.get(entry.getKey()), TctsaSysTaxTypeEnum.getTaxNameByType(entry.getKey()), entry.getKey(), "#FFC53D", "#40A9FF", nsratio, jmratio));
            List<Long> typeList = typeGroups.getOrDefault(entry.getKey(), new ArrayList<>()).stream().map(s -> s.getLong("id")).collect(Collectors.toList());
            pkids.put(entry.getKey(), typeList);
        }
        Label taxTotalLabel = (Label) view.getControl("labelap2");
        // The label shows the total in ten-thousands with 2 decimals, for example 1234567 shown as
        // 123.46.
        taxTotalLabel.setText(String.valueOf(taxTotal.divide(BigDecimal.valueOf(10000), 2, RoundingMode.HALF_UP)));
        // Ids are stored as JSON keyed by tax type; null is stored when no type had non-zero data.
        pagecacheInput.put("pkidscache", EmptyCheckUtils.isEmpty(pkids) ? null : SerializationUtils.toJsonString(pkids));
        CustomControl control = (CustomControl) view.getControl(CUSTOM_CONTROL);
        control.release();
        Map<String, Object> map = new HashMap<>(16);
        map.put("data", objList);
        control.setData(map);
    }

    /**
     * Builds one chart entry: both amounts in ten-thousands, both ratios formatted with "0.00#"
     * and a "%" suffix, and the two colors grouped under "itemStyle".
     */
    private static HashMap setDatatoCustom(BigDecimal zzsTaxTotal, BigDecimal zzsReductTotal, String taxname, long taxtype, String nszecolor, String jmsecolor, BigDecimal nsratio, BigDecimal jmratio) {
        HashMap<String, Object> sbData = new HashMap<String, Object>();
        HashMap<String, String> colorData = new HashMap<>();
        colorData.put("nszecolor", nszecolor);
        colorData.put("jmsecolor", jmsecolor);
        // Dividing by 10000 always terminates, so the unscaled divide cannot throw. setScale then
        // rounds half-up to 2 places, e.g. 1234567 becomes 123.46.
        sbData.put("nsze", zzsTaxTotal.divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP));
        sbData.put("jmse", zzsReductTotal.divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP));
        sbData.put("taxname", taxname);
        sbData.put("taxtype", taxtype + "");
        sbData.put("nsratio", BigDecimalUtil.format(nsratio, "0.00#") + "%");
        sbData.put("jmratio", BigDecimalUtil.format(jmratio, "0.00#") + "%");
        sbData.put("itemStyle", colorData);
        return sbData;
    }

    /**
     * Filters rows whose skssqq is on or after the start and whose skssqz is on or before the end.
     * If either date is empty, a KDBizException is thrown instead.
     */
    private static QFilter getQFilter(Date startdate, Date enddate) {
        QFilter qFilter = new QFilter("skssqq", ">=", startdate);
        if (!EmptyCheckUtils.isEmpty(startdate) && !EmptyCheckUtils.isEmpty(enddate)) {
            //查询条件：(1)纳税所属期起大于等于开始时间;(2)纳税所属期结束小于等于结束时间
            QFilter endFilter = new QFilter("skssqz", "<=", enddate);
            qFilter.and(endFilter);
            return qFilter;
        } else {
            throw new KDBizException(ResManager.loadKDString("查询范围时间不正确", "AbstractRankService_3", "taxc-tctsa-formplugin"));
        }
    }

    /**
     * Does nothing for a null or empty list. Otherwise it opens tctsa_statistics_detail in a new
     * main tab with the ids as custom parameter "ids", using a page id formed from the view's page
     * id plus "abcd".
     */
    public static void openTjsjReport(List<Long> pkids, IFormView view) {
        if (EmptyCheckUtils.isEmpty(pkids)) {
            return;
        }
        ReportShowParameter reportShowParameter = new ReportShowParameter();
        reportShowParameter.setPageId(view.getPageId() + "abcd");
        reportShowParameter.setFormId("tctsa_statistics_detail");
        reportShowParameter.setCustomParam("ids", pkids);
        reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(reportShowParameter);
    }
}
