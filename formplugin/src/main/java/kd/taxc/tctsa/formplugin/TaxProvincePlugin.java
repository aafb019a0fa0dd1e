/*
 * Form plugin that fills a province map and three summary labels with the tax declared by the
 * organizations the current user may see, over the month range chosen on the parent form. On new
 * data it gathers the permitted organization ids and sums bqybtse from tctb_tjsjb for each
 * organization. Each organization is placed in a province through the registered address on its
 * tctb_tax_main row. The per-province sums, in ten-thousands, are colored by fixed value bands and
 * sent with a top-five list to a custom control. The tax total, a lirunTotal read from financial
 * report rows and their ratio go to labels, and a "detail" custom event opens the statistics
 * detail report for the parent's dates.
 */
package kd.taxc.tctsa.formplugin;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.constant.TemplateTypeConstant;
import kd.taxc.tctsa.common.entity.OrgTakeRelationVo;
import kd.taxc.tctsa.common.helper.TaxOrgTakeRelationServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.common.util.RegisterAddressUtil;
import kd.taxc.tctsa.common.util.TreeUtils;

public class TaxProvincePlugin  extends AbstractFormPlugin {

    /**
     * Shared by all instances; it traces each organization's path from address to province while
     * the totals are built.
     */
    private static Log logger = LogFactory.getLog(TaxProvincePlugin.class);

    //缴税情况
    private static String CUSTOM_CONTROL = "customcontrolap";
    //缴税情况中top显示的个数
    private static int TOP = 5;


    /**
     * Serves both as the entity id passed to the permission lookup and as the form id of the
     * report opened from the map.
     */
    public static final String TCTSA_STATISTICS_DETAIL = "tctsa_statistics_detail";

    /**
     * Its length only feeds the group count in bind, which nothing later reads.
     */
    private static  String[] colors = {"rgb(67,67,67)","rgb(107,107,107)","rgb(174,174,174)", "rgb(228,228,228)"};
    //地图颜色定义
    private static final Map<String,Map<String,BigDecimal>> levels = new HashMap<String,Map<String,BigDecimal>>()  {
        {
            // Color bands keyed by hex color, with optional "min" (inclusive) and "max"
            // (exclusive) bounds in ten-thousands: >=100, [50,100), [10,50) and <10. A band with
            // no "min" has no lower limit, so zero and negative sums fall into the lightest band.
            put("#003A8C",new HashMap<String,BigDecimal>(){
                {
                    put("min",new BigDecimal("100"));
                }
            });
            put("#096DD9",new HashMap<String,BigDecimal>(){
                {
                    put("max",new BigDecimal("100"));
                    put("min",new BigDecimal("50"));
                }
            });
            put("#40A9FF",new HashMap<String,BigDecimal>(){
                {
                    put("max",new BigDecimal("50"));
                    put("min",new BigDecimal("10"));
                }
            });
            put("#91D5FF",new HashMap<String,BigDecimal>(){
                {
                    put("max",new BigDecimal("10"));
                }
            });
        }
    };


    /**
     * 绑定数据
     * @param valMap 数据源
     */
    private void bind(Map<String,BigDecimal> valMap){
        // Builds one row per known province, not per province with data, so the map always
        // receives the full province set.
        List<Map<String,String>> valList = new ArrayList<>(PROVINCE_LIST.size());
        for(String provinceName:PROVINCE_LIST.keySet()){
            // bind receives the whole result of getTotalAmount, which also holds taxTotal,
            // lirunTotal and zhfsl. Only PROVINCE_LIST keys are read here, so those extra entries
            // are ignored. Provinces with no tax show 0.
            BigDecimal val = valMap.getOrDefault(provinceName,BigDecimal.ZERO);
            Map<String,String> map = new HashMap<>();
            map.put("name",provinceName);
            map.put("value",String.valueOf(val));
            valList.add(map);
        }
        //排序
        Collections.sort(valList, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                BigDecimal b1 = new BigDecimal(o1.get("value"));
                BigDecimal b2 = new BigDecimal(o2.get("value"));
                return b2.compareTo(b1);
            }
        });
        int group = valList.size() / colors.length;
        if(group == 0){
            group = 1;
        }
        StringBuilder sbData = new StringBuilder();
        StringBuilder topData = new StringBuilder();
        topData.append('[');
        sbData.append('[');
        int index = 0,colourIndex = 0;
        List<Map<String,String>> topList = new ArrayList<>();
        for (Map<String,String> map : valList){
            // The builder starts as "[" of length 1 and passes 10 characters once the first object
            // is written, so a comma goes before every object except the first.
            if (sbData.length() > 10){
                sbData.append(',');
            }
            BigDecimal value = BigDecimalUtil.toBigDecimal(map.get("value"));
            String color = "";
            // Scans the bands until one contains the value, leaving color set to that band's key.
            // With value 75, the [50,100) band matches and the area is painted #096DD9.
            for(Iterator<Map.Entry<String,Map<String,BigDecimal>>> iterator = levels.entrySet().iterator(); iterator.hasNext(); ){
                Map.Entry<String,Map<String,BigDecimal>> entry = iterator.next();
                color = entry.getKey();
                Map<String,BigDecimal> val = entry.getValue();
                BigDecimal min = val.get("min");
                BigDecimal max = val.get("max");
                if(
                    ((max == null) && (value.compareTo(min) >= 0))
                    || ((max != null) && (min != null) && (value.compareTo(min) >= 0) && (value.compareTo(max) < 0))
                    || ((min == null) && (value.compareTo(max) < 0))
                ) {
                    break;
                }
            }
            // Writes the row as an echarts-style JSON object with name, numeric value and
            // itemStyle.normal.areaColor. The province name is appended without escaping.
            sbData.append("{\"name\":\"").append(map.get("name")).append("\",");
            sbData.append("\"value\":").append(map.get("value")).append(',');
            sbData.append("\"itemStyle\":{\"normal\":{\"areaColor\":\"").append(color).append("\"}}");
            sbData.append('}');
            // Only the first TOP rows of the descending list are kept, each inserted at the front,
            // so the top list ends up ascending. With sorted values 90, 70, 50, 30, 20, 10 it
            // holds 20, 30, 50, 70, 90.
            if(TOP > index) {
                topList.add(0,map);
            }
            index ++;
        }
        sbData.append(']');
        topData.append(']');
        @SuppressWarnings("unchecked")
        List<Map<String,String>> dstObject =  (List<Map<String, String>>) SerializationUtils.fromJsonString(sbData.toString(), List.class);

        // 获取自定义控件
        CustomControl control = this.getControl(CUSTOM_CONTROL);
        // The control reads three keys: pagedata with the map box CSS, data with the colored
        // province rows and topData with the top list.
        Map<String, Object> map = new HashMap<>(16);
        Map<String,String> pageData = new HashMap<>();
        pageData.put("mapBoxStyle","width: calc(100% - 240px);height: 500px;background-color: #ffffff;margin: 0px auto 0 auto;");
        map.put("pagedata", pageData);
        map.put("data", dstObject);
        map.put("topData", topList);
        control.setData(map);
    }


    /**
     * Runs when the form's data is created. It widens the parent's startdate and enddate through
     * DateUtils.getFirstDateOfMonth and getLastDateOfMonth2, then loads the data before binding.
     * loadData also fills the summary labels as a side effect, so both run together.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Date startdate = DateUtils.getFirstDateOfMonth((Date) this.getView().getParentView().getModel().getValue("startdate"));
        Date enddate = DateUtils.getLastDateOfMonth2((Date) this.getView().getParentView().getModel().getValue("enddate"));
        Map<String,BigDecimal> valMap = loadData(startdate,enddate);
        bind(valMap);
    }

    /**
     * 计算 地图数据
     * @param provinceList
     * @param returnMap
     * @return
     */
    private Map<String,BigDecimal> calculateProvinceData(Map<String, String> provinceList,
                                                         Map<String,BigDecimal> returnMap, List<Long> orgIds, Date startdate, Date enddate){

        //存储 获取组织
        List<Long> orgList = new ArrayList<>();
        // Reads tctb_tax_main rows for the permitted organizations. The same collection is reused
        // later to find each organization's registered address.
        DynamicObjectCollection taxmainCollection = null;
            QFilter orgFilter = new QFilter("orgid", "in", orgIds);
            //获取税务管理组织及注册地址 registeraddress
            taxmainCollection = QueryServiceHelper.query("tctb_tax_main", "id, orgid, registeraddress, regulatedareas", new QFilter[]{orgFilter});
            if (taxmainCollection != null && taxmainCollection.size() > 0) {
                //将orgid组成一个list，放在下面的查询中
                for (DynamicObject dynamicObject : taxmainCollection) {
                    // Only organizations that have a tctb_tax_main row go into the declaration and
                    // report queries. Organizations without one are dropped here.
                    orgList.add(dynamicObject.getLong("orgid"));
                }
            } else {
                if (taxmainCollection != null && taxmainCollection.size() == 0) {
                }
            }
            //去重
            orgList = orgList.stream().distinct().collect(Collectors.toList());
            //汇总金额
            Map<String, BigDecimal> totalMap = getTotalAmount(orgList, startdate, enddate, taxmainCollection);
            //下面是金额
            BigDecimal taxTotal = totalMap.get("taxTotal");
            // taxTotal and lirunTotal arrive in ten-thousands with two decimals. zhfsl is the raw
            // ratio at scale 4, computed before any unit change.
            BigDecimal lirunTotal = totalMap.get("lirunTotal");
            BigDecimal zhfsl = totalMap.get("zhfsl");

            //总金额
            Label taxTotalLabel = this.getControl("labelap2");
            taxTotalLabel.setText(String.valueOf(taxTotal));
            //利润总金额
            Label lirunTotalLabel = this.getControl("labelap3");
            lirunTotalLabel.setText(String.valueOf(lirunTotal));
            //综合税负率
            Label zhfslLabel = this.getControl("labelap4");

            // The percent pattern multiplies by 100 and keeps at most two decimals, so 0.1250
            // shows as "12.5%" and a null ratio shows as "0.00%".
            zhfslLabel.setText(zhfsl == null ? "0.00%" : new DecimalFormat("#####0.##%").format(zhfsl));
            // The returned map mixes per-province sums with the three summary keys. The map caller
            // reads only the province keys.
            return totalMap;
    }

    /**
     * 获取组织的金额
     * @param orgIds
     * @return
     */
    private Map<String, BigDecimal> getTotalAmount(List<Long> orgIds,Date startdate, Date enddate, DynamicObjectCollection taxmainCollection) {

        // Result map. A key is added for every PROVINCE_LIST entry plus taxTotal, lirunTotal and
        // zhfsl, unless the tax main collection is null, in which case it stays empty.
        Map<String, BigDecimal> totalMap = new HashMap<>(40);

        BigDecimal taxTotal = BigDecimal.ZERO;
        BigDecimal allTaxTotal = BigDecimal.ZERO;
        BigDecimal lirunTotal = BigDecimal.ZERO;

        if(taxmainCollection == null){ return totalMap;}

        // Groups tax main rows by orgid so each declaring organization can be matched to its
        // registered address. Only the first row of a group is used.
        Map<Long,List<DynamicObject>> taxmainGroup = taxmainCollection.stream().collect(Collectors.groupingBy(s -> s.getLong("orgid")));

        // Declarations count only when their whole tax period lies inside the range: start on or
        // after startdate and end on or before enddate.
        QFilter orgQFilter = new QFilter("org", "in",orgIds);
        orgQFilter.and(new QFilter("skssqq", ">=",startdate));
        orgQFilter.and(new QFilter("skssqz", "<=",enddate));
        //去获取税务申报主表 tctb_tjsjb
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctb_tjsjb", "id,type,declarestatus,bqybtse,org,jmse", new QFilter[]{
                orgQFilter
        });
        //税务申报按照org进行分组
        Map<Long,List<DynamicObject>> groups = dynamicObjects.stream().collect(Collectors.groupingBy(s -> s.getLong("org")));

        // Accumulates raw (undivided) tax per province name across organizations.
        Map<String,BigDecimal> valMap = new HashMap<>();

        logger.info("统计的组织id为: " + groups.keySet());

        // Each iteration handles one organization that has at least one declaration in range.
        // Organizations with no declarations are skipped entirely.
        for (Long orgId : groups.keySet()) {
            DynamicObject taxmain = taxmainGroup.get(orgId).get(0);
            if( taxmain == null){
                logger.info("taxmain组织id为: " + orgId + ", 没有组织taxmain");
                continue;
            }
            //注册地址，获取省市
            DynamicObject registerAddress = RegisterAddressUtil.getAdmindivision(taxmain.getLong("registeraddress"));
            if(registerAddress == null){
                logger.info("taxmain组织id为: " + orgId + ", 没有组织registerAddress");
                continue;
            }
            //行政区划层级 省1 市2  区县3
            long level=registerAddress.getLong("level"), provinceid=0, cityid = -1;
            String provinceName = null;
            if(level == 1){
                provinceid = registerAddress.getLong("id");
            } else if(level == 2){
                cityid = registerAddress.getLong("id");
                provinceid = registerAddress.getLong("parent");
            } else if(level == 3) {
                cityid = registerAddress.getLong("parent");
                DynamicObject city = RegisterAddressUtil.getAdmindivision(cityid);
                provinceid = city.getLong("parent");
            } else if(level > 3) {
                long streetid = registerAddress.getLong("parent");
                DynamicObject area = RegisterAddressUtil.getAdmindivision(streetid);
                if (area != null) {
                    cityid = area.getLong("parent");
                    DynamicObject city = RegisterAddressUtil.getAdmindivision(cityid);
                    if (city != null) {
                        provinceid = city.getLong("parent");
                    }
                }
            }
            logger.info("taxmain组织id为: " + orgId + ", provinceid为: " + provinceid);
            // Resolves the province id to its full name. A null result leaves provinceName null,
            // and the organization is skipped below.
            DynamicObject fullNameDynamicObject = RegisterAddressUtil.getAdmindivisionFullName(provinceid);

            logger.info("taxmain组织id为: " + orgId + ", fullNameDynamicObject: " + fullNameDynamicObject );

            if(fullNameDynamicObject != null) {
                //此处进行特殊处理下，去除_
                provinceName = fullNameDynamicObject.getString("fullname");
                // The full name is cut at the first underscore when one appears after position 0.
                // For example, "X_Y" becomes "X"; a leading underscore leaves the name unchanged.
                if (provinceName.indexOf('_') > 0) {
                    provinceName = provinceName.substring(0, provinceName.indexOf('_')).trim();
                }
            }
            if(provinceName == null) {
                logger.info("taxmain组织id为: " + orgId + ", 没有组织provinceName");
                continue;
            }
            //计算省金额
            taxTotal = groups.getOrDefault(orgId,new ArrayList<>()).stream().map(s -> s.getBigDecimal("bqybtse")).reduce(BigDecimal.ZERO, BigDecimal::add);
            logger.info(orgId + "shengname: " + provinceName);
            // Matching is by substring: the sum is added to every PROVINCE_LIST key that the
            // resolved name contains.
            for(String province : PROVINCE_LIST.keySet()){
                if(provinceName.contains(province)){
                    logger.info(provinceName + "total: " + taxTotal);
                    BigDecimal val = valMap.getOrDefault(province,BigDecimal.ZERO);
                    val = BigDecimalUtil.addObject(val,taxTotal);
                    valMap.put(province,val);
                }
            }
            //计算总金额
            allTaxTotal = BigDecimalUtil.addObject(allTaxTotal, taxTotal);
            taxTotal = BigDecimal.ZERO;
        }
        //计算各省金额
        for (String provinceName : PROVINCE_LIST.keySet()){
             // Converts each province sum to ten-thousands and rounds half-up to two decimals. For
             // example, 1234567 becomes 123.4567 and then 123.46. Division by 10000 always
             // terminates, so no MathContext is needed.
             BigDecimal val = valMap.getOrDefault(provinceName,BigDecimal.ZERO).divide(new BigDecimal(10000));
            totalMap.put(provinceName, val.setScale(2, BigDecimal.ROUND_HALF_UP));
            logger.info(provinceName + "provinceNameTotal: " + val.setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        // Reads the lirunTotal source from finance reports of template type "lrb", row ewblxh "1",
        // for the same organizations and dates.
        lirunTotal = initFromCwbb(orgIds, startdate, enddate, "lrb", "1");
        totalMap.put("taxTotal",allTaxTotal.divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP));
        totalMap.put("lirunTotal",lirunTotal.divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP));
        // The ratio uses the undivided totals, so the unit change does not affect it. A tax total
        // of 50000 against 400000 gives 0.125.
        totalMap.put("zhfsl",BigDecimalUtil.divideObject(allTaxTotal,lirunTotal,4));

        return totalMap;
    }



    /**
     * Sums bqje from one report row (ewblxh) of the given template type. It first maps each tax
     * organization to its accounting organization through TaxOrgTakeRelationServiceHelper, then
     * queries the finance main headers and their detail rows for each one. It returns zero when no
     * accounting organization is found.
     */
    private BigDecimal initFromCwbb(List<Long> orgList, Date startdate, Date enddate, String templateType, String ewblxh) {
        // Each distinct tax organization is wrapped with the requested period and a null second
        // argument, so one relation lookup covers all of them in one batch call.
        List<OrgTakeRelationVo> orgTakeRelationVoList = orgList.stream().distinct().map(v -> {
            return new OrgTakeRelationVo(v, null, startdate, enddate);
        }).collect(Collectors.toList());
        BigDecimal lirunTotal = BigDecimal.ZERO;
        List<OrgTakeRelationVo> accountingOrgVoList = TaxOrgTakeRelationServiceHelper.getAccountingOrgByTaxOrgBatch(orgTakeRelationVoList);
        if (EmptyCheckUtils.isEmpty(accountingOrgVoList)) {
            return lirunTotal;

        }
        // Shared template filter, reused for every accounting organization's header query.
        QFilter type = new QFilter("type", "=", templateType);

        for (OrgTakeRelationVo orgTakeRelationVo : accountingOrgVoList) {
            // Relations without an accounting organization id are skipped and add nothing to the
            // total.
            if (EmptyCheckUtils.isNotEmpty(orgTakeRelationVo.getAccountOrgId())) {
                QFilter q1 = new QFilter("org", "=", orgTakeRelationVo.getAccountOrgId());
                // Uses the period carried on the returned relation, not the method's own
                // arguments, and keeps only headers whose period lies inside it.
                QFilter q2 = new QFilter("skssqq", ">=", orgTakeRelationVo.getStartDate());
                QFilter q3 = new QFilter("skssqz", "<=", orgTakeRelationVo.getEndDate());
                DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tdm_finance_main", "id,org,skssqq,skssqz", new QFilter[]{type, q1, q2, q3}, "org");

                if (dynamicObjects.size() > 0) {
                    //根据申报主表id查询表体financedetail
                    QFilter q4 = new QFilter("sbbid", "in", dynamicObjects.stream().map(d -> d.getString("id")).collect(Collectors.toList()));
                    QFilter q5 = new QFilter("ewblxh", "=", ewblxh);
                    // The detail entity name comes from TemplateTypeConstant.getFinanceMap() by
                    // template type. A single aggregate row sums bqje over all matched headers for
                    // the requested ewblxh.
                    DynamicObjectCollection queryCollection = QueryServiceHelper.query(TemplateTypeConstant.getFinanceMap().get(templateType), "sum(bqje) as bqje", new QFilter[]{q4, q5});
                    if (queryCollection.size() > 0) {
                        lirunTotal = BigDecimalUtil.addObject(lirunTotal, queryCollection.get(0).getBigDecimal(0));
                    }
                }
            }
        }
        return lirunTotal;
    }


    /**
     * Loads the map and label data for the given range using only organizations the user has
     * permission on. The initial returnMap is replaced by the calculated map.
     */
    private Map<String,BigDecimal> loadData(Date startdate, Date enddate){
        Map<String,BigDecimal> returnMap = new HashMap<>(PROVINCE_LIST.size());
        //获取申报组织;
        List<Long> orgIds = getOrgListHasPermission();
        returnMap = calculateProvinceData(PROVINCE_LIST,returnMap,orgIds,startdate,enddate);
        logger.info("ditushuju: " + returnMap);
        return returnMap;
    }


    /**
     * 获取权限内的组织列表
     * @return
     */
    private List<Long> getOrgListHasPermission(){
        // Returns an empty list when the permission tree yields no rows. The downstream "in"
        // filters then receive an empty id list.
        List<Long> orgIds = new ArrayList<>();
        // Permission is checked in app "tctsa" on the statistics detail entity with a fixed
        // permission item id. TreeUtils then turns the result into organization rows whose "id"
        // values are collected.
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs("tctsa",
                TCTSA_STATISTICS_DETAIL, "47150e89000000ac");

        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);

        if (!CollectionUtils.isEmpty(col)) {
            for (DynamicObject obj : col) {
                orgIds.add(obj.getLong("id"));
            }
        }
        return orgIds;
    }

    /**
     * The provinces shown on the map, keyed by localized short name. Each key and value are loaded
     * with the same resource id. The keys serve as map region names and as the substrings matched
     * against resolved province full names, so renaming one changes both.
     */
    private static final Map<String,String> PROVINCE_LIST = new HashMap<String,String>(){
        private static final long serialVersionUID = 1L;
        {
            put(ResManager.loadKDString("安徽", "TaxProvincePlugin_0", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("安徽", "TaxProvincePlugin_0", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("北京", "TaxProvincePlugin_1", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("北京", "TaxProvincePlugin_1", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("重庆", "TaxProvincePlugin_2", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("重庆", "TaxProvincePlugin_2", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("福建", "TaxProvincePlugin_3", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("福建", "TaxProvincePlugin_3", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("广东", "TaxProvincePlugin_4", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("广东", "TaxProvincePlugin_4", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("甘肃", "TaxProvincePlugin_5", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("甘肃", "TaxProvincePlugin_5", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("广西", "TaxProvincePlugin_6", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("广西", "TaxProvincePlugin_6", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("贵州", "TaxProvincePlugin_7", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("贵州", "TaxProvincePlugin_7", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("河北", "TaxProvincePlugin_8", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("河北", "TaxProvincePlugin_8", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("湖北", "TaxProvincePlugin_9", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("湖北", "TaxProvincePlugin_9", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("香港", "TaxProvincePlugin_10", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("香港", "TaxProvincePlugin_10", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("黑龙江", "TaxProvincePlugin_11", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("黑龙江", "TaxProvincePlugin_11", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("海南", "TaxProvincePlugin_12", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("海南", "TaxProvincePlugin_12", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("河南", "TaxProvincePlugin_13", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("河南", "TaxProvincePlugin_13", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("湖南", "TaxProvincePlugin_14", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("湖南", "TaxProvincePlugin_14", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("吉林", "TaxProvincePlugin_15", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("吉林", "TaxProvincePlugin_15", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("江苏", "TaxProvincePlugin_16", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("江苏", "TaxProvincePlugin_16", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("江西", "TaxProvincePlugin_17", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("江西", "TaxProvincePlugin_17", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("辽宁", "TaxProvincePlugin_18", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("辽宁", "TaxProvincePlugin_18", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("内蒙古", "TaxProvincePlugin_19", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("内蒙古", "TaxProvincePlugin_19", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("宁夏", "TaxProvincePlugin_20", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("宁夏", "TaxProvincePlugin_20", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("青海", "TaxProvincePlugin_21", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("青海", "TaxProvincePlugin_21", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("四川", "TaxProvincePlugin_22", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("四川", "TaxProvincePlugin_22", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("山东", "TaxProvincePlugin_23", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("山东", "TaxProvincePlugin_23", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("上海", "TaxProvincePlugin_24", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("上海", "TaxProvincePlugin_24", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("陕西", "TaxProvincePlugin_25", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("陕西", "TaxProvincePlugin_25", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("山西", "TaxProvincePlugin_26", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("山西", "TaxProvincePlugin_26", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("天津", "TaxProvincePlugin_27", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("天津", "TaxProvincePlugin_27", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("新疆", "TaxProvincePlugin_28", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("新疆", "TaxProvincePlugin_28", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("西藏", "TaxProvincePlugin_29", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("西藏", "TaxProvincePlugin_29", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("云南", "TaxProvincePlugin_30", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("云南", "TaxProvincePlugin_30", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("浙江", "TaxProvincePlugin_31", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("浙江", "TaxProvincePlugin_31", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("台湾", "TaxProvincePlugin_32", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("台湾", "TaxProvincePlugin_32", "taxc-tctsa-formplugin", new Object[0]));
            put(ResManager.loadKDString("南海诸岛", "TaxProvincePlugin_33", "taxc-tctsa-formplugin", new Object[0]), ResManager.loadKDString("南海诸岛", "TaxProvincePlugin_33", "taxc-tctsa-formplugin", new Object[0]));
        }
    };

    /**
     * Registers click listeners on the "toolbarap" toolbar items.
     */
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    /**
     * Handles events from the custom map control. Only "detail" acts: it opens the statistics
     * detail report in a new main tab inside "flexcontent". The report receives an empty type and
     * the parent's dates formatted by DateUtils; these are not widened to whole months as
     * afterCreateNewData does.
     */
    public void customEvent(CustomEventArgs e) {
        String args = e.getEventArgs();
        String eventName = e.getEventName();
        Map<String,String> argsMap = (Map<String,String>) SerializationUtils.fromJsonString(args, Map.class);
        if("detail".equals(eventName)){
            Date startdate = (Date) this.getView().getParentView().getModel().getValue("startdate");
            Date enddate = (Date) this.getView().getParentView().getModel().getValue("enddate");

            // When the parent has no end date, the report range collapses to the start date alone.
            if (enddate == null){
                enddate = startdate;
            }
            ReportShowParameter showParameter = new ReportShowParameter();
            showParameter.setFormId(TCTSA_STATISTICS_DETAIL);
            showParameter.setCustomParam("type", "");
            showParameter.setCustomParam("skssqq", DateUtils.format(startdate));
            showParameter.setCustomParam("skssqz", DateUtils.format(enddate));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.getOpenStyle().setTargetKey("flexcontent");
            //展现报表界面
            this.getView().showForm(showParameter);

        }
    }

}
