/*
 * Builds the rows of a tax statistics report: report filter items become query filters, tax main
 * records of the chosen orgs are selected, the matching statistics table bills are loaded and
 * flattened into rows, and one subtotal line is added per value of the chosen statistics
 * dimension. getFilter turns the filter items into filters and records the dimension and the
 * selected areas. collectDataSet then splits those filters between the tax main query (org, org
 * attributes, industry) and the statistics table load (all others), joins the two by org, adds
 * subtotals and sorts. When a request only switches the dimension, collectDataSet reuses the rows
 * cached by the previous query and rebuilds only the subtotals and the ordering.
 */
package kd.taxc.tctsa.business.statistics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.constant.TctsaConstant;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.RegisterAddressUtil;

/**
 * The state lives in one instance per user (getInstance), kept from one request to the next: getFilter
 * stores the dimension, the switch flag and the selected cities, and collectDataSet reads them, so
 * getFilter must run first for each request.
 */
public class TaxStatisticsRptQueryHelper {

    /**
     * One helper per user id, created on first use; no shown code removes entries.
     */
    private static final Map<Long, TaxStatisticsRptQueryHelper> USER_HELPERS = new ConcurrentHashMap<>();
    /**
     * Rows of the last full query, or the empty list after an empty result; a dimension switch
     * reads them back instead of querying again.
     */
    private Collection<Object[]> dataSetCache = null;
    /**
     * Only the key "city" is stored, set by getLocationFilter to the selected area full names
     * after filterCitys has merged provinces and cities.
     */
    private Map<String, Set<String>> queryCitys = new HashMap<>();

    /**
     * Column names in the order of every row array. The first five are copies of grouping columns
     * that only the final sort uses, so a subtotal line that fills them sorts next to its own
     * group.
     */
    private static final String[] FIELDS = {"type3","managareas2", "industryname2", "bizsegmentname2", "area2",
            "orgid","type","skssqqz","tabletype","apanage","taxableincome","currentpay","ynse","jmse","taxratio","managareas","industryname",
            "bizsegmentname","area","issumline","datasouce","sbbid","sbbno","locatesort"};

    /**
     * One type per column, in the same order as FIELDS.
     */
    private static final DataType[] DATATYPES = {DataType.StringType,DataType.StringType, DataType.StringType, DataType.StringType,
            DataType.StringType, DataType.StringType, DataType.StringType,DataType.StringType, DataType.StringType, DataType.StringType,
            DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,
            DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,DataType.StringType,
            DataType.StringType,DataType.StringType};

    /**
     * Shared by detail rows, subtotal lines and empty sets, so union and orderBy see one column
     * layout.
     */
    private static RowMeta rowMeta = RowMetaFactory.createRowMeta(FIELDS, DATATYPES);
    /**
     * The selected statistics dimension, such as "area" or "orgid"; collectDataSet rewrites it to
     * the name of the sort column.
     */
    private String dimension = null;
    /**
     * Set by isChangeDimension and cleared when collectDataSet uses the cache.
     */
    private boolean isChangeDimension = false;

    /** The helper of the current user, so users running the report at the same time keep apart. */
    public static TaxStatisticsRptQueryHelper getInstance() {
        return USER_HELPERS.computeIfAbsent(RequestContext.get().getCurrUserId(), userId -> new TaxStatisticsRptQueryHelper());
    }

    public DataSet collectDataSet(QFilter[] qFilters, String className) {
        DynamicObjectCollection taxmainCollection = null;
        Collection<Object[]> result;
        // On a switch qFilters is never read, which matters because getFilter returns null for a
        // switch.
        if (isChangeDimension) {
            result = dataSetCache;
            // Wipe out the change dimension mark
            isChangeDimension = false;
        } else {
            List<QFilter> filterList = new ArrayList<>();
            // The org filter is the one rendering with "org in"; without one (no permitted org)
            // there are no rows. It is renamed to orgid for the tax main query.
            Optional<QFilter> orgItem = Arrays.stream(qFilters).filter(s->s.toString().contains("org in")).findFirst();
            if (!orgItem.isPresent()) {
                return createEmptyDataSet(className);
            }
            // Plain text replacement on the rendered filter, so "org in (1,2)" becomes "orgid in
            // (1,2)".
            QFilter orgFilter = QFilter.parse(orgItem.get().toString().replace("org","orgid"));
            filterList.add(orgFilter);

            // manageareas and bizsegment both render as orgattr filters, so zero, one or two can
            // arrive here.
            List<QFilter> orgattrFilter = Arrays.stream(qFilters).filter(s -> s.toString().contains("orgattr.fbasedataid.id")).collect(Collectors.toList());
            if (orgattrFilter.size() > 0) {
                filterList.addAll(orgattrFilter);
            }

            // Only the first industry filter is used.
            List<QFilter> industrycodeFilter = Arrays.stream(qFilters).filter(s -> s.toString().contains("codeandname.id")).collect(Collectors.toList());
            if (industrycodeFilter.size() > 0) {
                filterList.add(industrycodeFilter.get(0));
            }

            // When two org attribute filters are present, queryTaxMainInfo rewrites filterList in
            // place.
            taxmainCollection = queryTaxMainInfo(filterList);
            // The query can return several rows for one org, one per org attribute, and
            // getOrgattrMap needs them all, so the rows are grouped by org.
            Map<Long, List<DynamicObject>> taxmainGroup = taxmainCollection.stream()
                    .collect(Collectors.groupingBy(s -> s.getLong("orgid")));
            Map<Long, Map<String, String>> orgattrMap = getOrgattrMap(taxmainGroup);

            // Restricts the statistics bills to the orgs that passed the tax main filters.
            List<Long> orgList = new ArrayList<>();
            if (taxmainCollection != null && taxmainCollection.size() > 0) {
                for (DynamicObject dynamicObject : taxmainCollection) {
                    orgList.add(dynamicObject.getLong("orgid"));
                }
            }
            // All filters not aimed at the tax main (tax type, dates, area, ids, table type) go to
            // the statistics table, and the user's org filter is replaced by the orgs found above.
            List<QFilter> tjsjbqFilter = Arrays.stream(qFilters).filter(s -> !s.toString().contains("manageareas")&&!s.toString().contains("orgattr.fbasedataid.id")&&!s.toString().contains("codeandname.id")).collect(Collectors.toList());
            tjsjbqFilter.removeIf(item -> item.toString().contains("org in"));
            tjsjbqFilter.add(new QFilter("org", "in", orgList));

            DynamicObject[] collection = BusinessDataServiceHelper.load("tctb_tjsjb",
                    "id,type,org,skssqq,skssqz,declarestatus,taxtype,apanage,yssr,bqybtse,jmse,fsl,datatype,ynse,jmse,sbbid,formno",
                    tjsjbqFilter.toArray(new QFilter[0]));
            if (null == collection || collection.length == 0) {
                return createEmptyDataSet(className);
            }
            // getAllData looks up each bill's org in taxmainGroup and orgattrMap, which were built
            // from the same tax main result.
            result = getAllData(collection, taxmainGroup, orgattrMap);
            // Kept for a later dimension switch; createEmptyDataSet caches the empty list for the
            // same reason.
            dataSetCache = result;
        }
        CollectionInput inputs = new CollectionInput(rowMeta, result);
        DataSet dataSet = Algo.create(className).createDataSet(inputs);
        if (null == result || result.size() == 0) {//无合计行
        } else {
            // getSumLines groups on the raw dimension, for example "managareas", before it is
            // rewritten below.
            DataSet sumLine = getSumLines(dataSet, dimension, className);
            dataSet = dataSet.union(sumLine);
        }
        // dimension still holds the raw selection here, which getSumLines grouped on. From here on
        // it names the copied sort column. Because the field is rewritten, it must be set again
        // before the next call.
        if (!"orgid".equals(dimension)) {
            // type has its copy in type3; other dimensions gain "2", e.g. "area" becomes "area2".
            // orgid is kept because subtotal lines write their key into orgid itself.
            if("type".equals(dimension))
                dimension = "type3";
            else
                dimension = dimension + "2"; //采用表格字段排序
        }
        //地域维度按省份和地市排序
        if(dimension.startsWith("area") && null != queryCitys.get("city"))
            return dataSet.orderBy(new String[]{"locatesort"});
        // Detail rows carry 0 in issumline and subtotals "1", so within one key the subtotal sorts
        // after its details.
        return dataSet.orderBy(new String[]{dimension, "issumline"});
    }

    /**
     * The number of org attribute filters decides the query shape: one, two, or none (or more)
     * handled by one plain query.
     */
    private static DynamicObjectCollection queryTaxMainInfo(List<QFilter> filterList) {
        List<QFilter> orgattrFilter = filterList.stream().filter(f -> f.toString().contains("orgattr.fbasedataid.id")).collect(Collectors.toList());
        // collections contains one org attr
        if (orgattrFilter.size() == 1) {
            // This query only finds the ids. The rows come from a query by id alone, so the
            // attribute filter does not narrow which attribute rows return, and getOrgattrMap can
            // find both the managed area and the segment.
            DynamicObjectCollection coll = QueryServiceHelper.query("tctb_tax_main", "id",
                    filterList.toArray(new QFilter[0]));
            List<Long> idList = coll.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
            return QueryServiceHelper.query("tctb_tax_main","id, orgid, registeraddress, orgattr.fbasedataid.id,orgattr.fbasedataid.name as name,orgattr.fbasedataid.group.number as number,codeandname.name as codename",
                    new QFilter[]{new QFilter("id", "in", idList)});
        }
        // collections contains 2 org attr
        if (orgattrFilter.size() == 2) {
            // Runs one query per attribute filter. For example, org 7 with area A and segment S
            // gives its A row in coll1 and its S row in coll2.
            filterList.removeIf(item -> item.toString().contains("orgattr.fbasedataid.id"));
            filterList.add(orgattrFilter.get(0));
            DynamicObjectCollection coll1 = QueryServiceHelper.query("tctb_tax_main","id, orgid, registeraddress, orgattr.fbasedataid.id,orgattr.fbasedataid.name as name,orgattr.fbasedataid.group.number as number,codeandname.name as codename",
                    filterList.toArray(new QFilter[0]));

            filterList.removeIf(item -> item.toString().contains("orgattr.fbasedataid.id"));
            filterList.add(orgattrFilter.get(1));
            DynamicObjectCollection coll2 = QueryServiceHelper.query("tctb_tax_main","id, orgid, registeraddress, orgattr.fbasedataid.id,orgattr.fbasedataid.name as name,orgattr.fbasedataid.group.number as number,codeandname.name as codename",
                    filterList.toArray(new QFilter[0]));

            List<String> orglist1 = coll1.stream().map(r -> r.getString("orgid")).collect(Collectors.toList());
            List<String> orglist2 = coll2.stream().map(r -> r.getString("orgid")).collect(Collectors.toList());
            // Keeps only the orgs found by both queries, with rows from each. Org 7 above keeps
            // both rows; an org matching only area A is dropped.
            DynamicObjectCollection result = coll1.stream().filter(r -> orglist2.contains(r.getString("orgid"))).collect(Collectors.toCollection(DynamicObjectCollection::new));
            DynamicObjectCollection result2 = coll2.stream().filter(r -> orglist1.contains(r.getString("orgid"))).collect(Collectors.toCollection(DynamicObjectCollection::new));
            result.addAll(result2);
            return result;
        }
        // collections not contains org attr
            return QueryServiceHelper.query("tctb_tax_main",
                    "id, orgid, registeraddress, orgattr.fbasedataid.id,orgattr.fbasedataid.name as name,orgattr.fbasedataid.group.number as number,codeandname.name as codename",
                    filterList.toArray(new QFilter[0]));

    }

    /**
     * Maps each org to its managed area name and segment name, read from the attribute rows by
     * group number.
     */
    private static Map<Long, Map<String, String>> getOrgattrMap(Map<Long, List<DynamicObject>> taxmainGroup) {
        Map<Long, Map<String, String>> orgattrMap = new HashMap<>();
        if (taxmainGroup.size() > 0) {
            for (Map.Entry<Long, List<DynamicObject>> entry : taxmainGroup.entrySet()) {
                List<DynamicObject> dyo = entry.getValue();
                Map<String, String> attr = new HashMap<>();
                // An org with no matching attribute keeps "", so the lookups in getAllData do not
                // return null for these keys.
                String managarea = "";
                String segment = "";
                for (DynamicObject obj : dyo) {
                    // If several rows match one group, the last one read wins.
                    if ("regulated_areas".equalsIgnoreCase(obj.getString("number"))) {
                        managarea = obj.getString("name");
                    } else if ("biz-segment001".equalsIgnoreCase(obj.getString("number"))) {
                        segment = obj.getString("name");
                    }
                }
                attr.put("managarea", managarea);
                attr.put("segment", segment);
                orgattrMap.put(entry.getKey(), attr);
            }
        }
        return orgattrMap;
    }

    /**
     * 创建空DataSet
     */
    private DataSet createEmptyDataSet(String className) {
        // Cached as well, so a following dimension switch shows an empty report too.
        Collection<Object[]> coll = new ArrayList<>();
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        dataSetCache = coll;
        return Algo.create(className).createDataSet(inputs);
    }

    /**
     * 生成合计行
     *
     * @param dataSet   明细行
     * @param dimension 选择的统计维度
     * @param className 指定类名
     */
    private DataSet getSumLines(DataSet dataSet, String dimension, String className) {
        // Sorting puts equal keys next to each other for the single pass below. The pass runs over
        // a copy, so dataSet itself is still there for the union in collectDataSet.
        dataSet = dataSet.copy().orderBy(new String[]{dimension});
        Collection<Object[]> coll = new ArrayList<>();
        String currentDimension = null;
        BigDecimal currentpay = BigDecimal.ZERO, taxableincome = BigDecimal.ZERO, ynse = BigDecimal.ZERO, jmse = BigDecimal.ZERO;
        // Example with tax types A, A, B: the first row finds currentDimension null and starts A;
        // the second adds to A; B emits the A subtotal and starts B; the line after the loop emits
        // B.
        for (Row row : dataSet) {
            if (isSame(currentDimension, row)) {
                currentDimension = row.getString(dimension);
                if("area".equals(dimension)) {
                    // For area, the group key becomes the selected province or city that prefixes
                    // the full name, so several towns under one selected city share one subtotal.
                    currentDimension= getCurrentDimension(currentDimension);
                }
                currentpay = currentpay.add(row.getBigDecimal("currentpay"));
                taxableincome = taxableincome.add(row.getBigDecimal("taxableincome"));
                ynse = ynse.add(row.getBigDecimal("ynse"));
                jmse = jmse.add(row.getBigDecimal("jmse"));
            } else {
                // Emits the finished group before the sums restart from the current row.
                coll.add(getSumLine(currentpay, taxableincome, ynse, jmse, currentDimension));
                currentDimension = row.getString(dimension);
                if("area".equals(dimension)) {
                    currentDimension= getCurrentDimension(currentDimension);
                }
                currentpay = row.getBigDecimal("currentpay");
                taxableincome = row.getBigDecimal("taxableincome");
                ynse = row.getBigDecimal("ynse");
                jmse = row.getBigDecimal("jmse");
            }
        }
        // Emits the last group; collectDataSet calls this only with a non-empty result, so a group
        // always exists here.
        coll.add(getSumLine(currentpay, taxableincome, ynse, jmse, currentDimension));
        CollectionInput inputs = new CollectionInput(rowMeta, coll);
        return Algo.create(className).createDataSet(inputs);
    }

    /**
     * Returns the first selected name that prefixes the value, e.g. a full name starting with
     * selected city C gives C; with no match or no selection the value comes back as it is.
     */
    private String getCurrentDimension(String currentDimension) {
        Set<String> citys = queryCitys.get("city");
        if(null != citys ){
            for (String city : citys) {
                if(currentDimension.startsWith(city)){
                    return city;
                }
            }
        }
        return currentDimension;
    }

    private static Object[] getSumLine(BigDecimal currentpay, BigDecimal taxableincome, BigDecimal ynse, BigDecimal jmse, String dimension) {
        // Values follow FIELDS. The first six columns carry the group key, indexes 10 to 13 hold
        // taxableincome, currentpay, ynse and jmse (argument order differs), and index 19 marks
        // the sum line with "1"; locatesort, last, carries the group key too.
        return new Object[]{dimension,dimension,dimension,dimension,dimension,dimension,"","","",
                "",taxableincome,currentpay,ynse,jmse,"","","",
                "","","1","","","",dimension};
    }



    /**
     * Turns each statistics bill into one detail row in FIELDS order, looked up by the master id
     * of its org.
     */
    private List<Object[]> getAllData(DynamicObject[] collection, Map<Long, List<DynamicObject>> taxmainGroup, Map<Long, Map<String, String>> orgattrMap) {
        // Bills without an org are skipped. Amounts are rounded half up to two places (12.345
        // becomes 12.35) and the rate is shown as a percent (0.13 becomes "13.00%"). issumline is
        // 0, and locatesort holds the selected area name that prefixes the full name.
        List<Object[]> result = Arrays.stream(collection).filter(r -> r.getDynamicObject("org") != null).map(r -> new Object[]{
                r.getDynamicObject("taxtype") == null ? "" : r.getDynamicObject("taxtype").getString("id"),
                orgattrMap.get(r.getDynamicObject("org").get("masterid")).get("managarea"),
                taxmainGroup.get(r.getDynamicObject("org").get("masterid")).get(0).get("codename"),
                orgattrMap.get(r.getDynamicObject("org").get("masterid")).get("segment"),
                getAreaFullName(taxmainGroup.get(r.getDynamicObject("org").get("masterid")).get(0)),
                r.getDynamicObject("org").get("masterid"),
                r.getDynamicObject("taxtype") == null ? "" : r.getDynamicObject("taxtype").getString("id"),
                DateUtils.format(r.getDate("skssqq"), TctsaConstant.FORMAT) + "-" + DateUtils.format(r.getDate("skssqz"), TctsaConstant.FORMAT),
                r.getString("type"),
                r.getString("apanage"),
                r.getBigDecimal("yssr").setScale(2, BigDecimal.ROUND_HALF_UP),
                r.getBigDecimal("bqybtse").setScale(2, BigDecimal.ROUND_HALF_UP),
                r.getBigDecimal("ynse").setScale(2, BigDecimal.ROUND_HALF_UP),
                r.getBigDecimal("jmse").setScale(2, BigDecimal.ROUND_HALF_UP),
                r.getBigDecimal("fsl").multiply(BigDecimal.valueOf(100)).setScale(2, BigDecimal.ROUND_HALF_UP) + "%",
                orgattrMap.get(r.getDynamicObject("org").get("masterid")).get("managarea"),
                taxmainGroup.get(r.getDynamicObject("org").get("masterid")).get(0).get("codename"),
                orgattrMap.get(r.getDynamicObject("org").get("masterid")).get("segment"),
                getAreaFullName(taxmainGroup.get(r.getDynamicObject("org").get("masterid")).get(0)),
                0,
                r.getString("datatype"),
                r.getString("sbbid"),
                r.getString("formno"),
                getCurrentDimension(getAreaFullName(taxmainGroup.get(r.getDynamicObject("org").get("masterid")).get(0)))}
        ).collect(Collectors.toList());
        // Sorts by the period text at index 7, in descending string order.
        result.sort((o1, o2) -> {
            return ((String) o1[7]).equals(o2[7]) ? 0 : isLarge((String) o1[7], (String) o2[7]);
        });
        return result;
    }

    /**
     * Full name of the registered address division, or "" when none is found.
     */
    private static String getAreaFullName(DynamicObject taxmain) {
        DynamicObject division = RegisterAddressUtil.getAdmindivisionFullName(taxmain.getLong("registeraddress"));
        return null == division ? "" : division.getString("fullname");
    }

    /**
     * Compares in reverse, which makes the sort above descending.
     */
    private static int isLarge(String s1, String s2) {
        return s2.compareTo(s1);
    }

    /**
     * 获取数据过滤条件
     */
    public QFilter[] getFilter(FilterInfo filterInfo) {
        List<FilterItemInfo> list = filterInfo.getFilterItems();
        // A switch returns null here, and collectDataSet then takes its cache path.
        if (isChangeDimension(list))
            return null;
        // Cleared only for a new query, so a switch keeps the city selection that built the cached
        // locatesort values.
        queryCitys.clear();
        List<QFilter> qFilters = new ArrayList<>();
        for (FilterItemInfo filter : list) {
            // Items without a value add no filter.
            if (null == filter || null == filter.getValue())
                continue;
            if ("dimension".equals(filter.getPropName())) {
                dimension = (String) filter.getValue();
                continue;
            }
            QFilter qFilter = getFilterByName(filter);
            if (null != qFilter)
                qFilters.add(qFilter);
        }
        return qFilters.toArray(new QFilter[qFilters.size()]);
    }

    private boolean isChangeDimension(List<FilterItemInfo> list) {
        boolean flag = false;
        for (FilterItemInfo info : list) {
            // Only the string "true" counts. The flag is set here and cleared only by
            // collectDataSet. dimension is recorded even when no switch is asked for.
            if ("isChangeDimension".equals(info.getPropName()) && "true".equals(info.getValue())) {
                flag = isChangeDimension = true;
            } else if ("dimension".equals(info.getPropName())) {
                dimension = (String) info.getValue();
            }
        }
        return flag;
    }

    /**
     * 根据过滤条件名称匹配查询条件
     */
    private QFilter getFilterByName(FilterItemInfo filterItemInfo) {
        // Maps one filter item to a query filter by its property name; unknown names give null,
        // which getFilter drops.
        QFilter qFilter = null;
        String name = filterItemInfo.getPropName();
        Object value = filterItemInfo.getValue();
        switch (name) {
            case "org":
                if (value instanceof DynamicObjectCollection) {
                    // Grouping by id keeps each selected id once.
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream()
                            .collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter(name, "in", groups.keySet());

                }
                else if (value instanceof List) {
                    // An empty list yields no org filter, and collectDataSet then gives no rows.
                    if(((List) value).size()==0){break;}
                    // The rendered form of this filter contains "org in", which collectDataSet
                    // relies on to find it.
                    qFilter = new QFilter(name, "in", ((List) value).toArray());
                }
                break;
            case "taxtype":
                if (value instanceof DynamicObjectCollection) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream()
                            .collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter(name, "in", groups.keySet());
                }
                break;
            // manageareas and bizsegment both filter the same org attribute field;
            // queryTaxMainInfo separates them by count.
            case "manageareas":
                if (value instanceof DynamicObjectCollection) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream()
                            .collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter("orgattr.fbasedataid.id", "in", groups.keySet());
                }
                break;
            case "industrycode":
                if (value instanceof DynamicObjectCollection) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream()
                            .collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter("codeandname.id", "in", groups.keySet());
                }
                break;
            case "bizsegment":
                if (value instanceof DynamicObjectCollection) {
                    Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream()
                            .collect(Collectors.groupingBy(s -> s.getLong("id")));
                    qFilter = new QFilter("orgattr.fbasedataid.id", "in", groups.keySet());
                }
                break;
            case "ids":
                if (value != null) {
                    List<Long> ids = (List<Long>) value;
                    // Goes to the statistics table load, since none of collectDataSet's tax main
                    // markers appear in it.
                    qFilter = new QFilter("id", "in", ids);
                }
                break;
            case "zcdz":
                // getLocationFilter also records the selected cities as a side effect.
                DynamicObjectCollection areas = (DynamicObjectCollection) filterItemInfo.getValue();
                qFilter = getLocationFilter(qFilter, areas);
                break;

            case "startdate":
                // Widens to whole months: a mid-month start date becomes the first day of its
                // month, and enddate below becomes the last day of its month.
                qFilter = new QFilter("skssqq", ">=", DateUtils.getFirstDateOfMonth((Date) filterItemInfo.getValue()));
                break;
            case "enddate":
                qFilter = new QFilter("skssqz", "<=", DateUtils.getLastDateOfMonth2((Date) filterItemInfo.getValue()));
                break;
            case "tabletypefilter":
                if(filterItemInfo.getValue() != null){
                    // Empty parts are dropped, so ",a,,b" gives a and b.
                    List<String> tableTypeFilter = Arrays.stream(filterItemInfo.getValue().toString().split(","))
                            .filter(v->StringUtils.isNotEmpty(v)).collect(Collectors.toList());
                    qFilter=new QFilter("type", "in",tableTypeFilter);
                }
                break;
            default:
                return null;
        }
        return qFilter;
    }

    /**
     * Each selected area adds a prefix match on zcdz, joined by or: areas X and Y give zcdz like
     * "X%" or zcdz like "Y%". With no areas the filter stays null and an empty city set is stored.
     */
    private QFilter getLocationFilter(QFilter qFilter, DynamicObjectCollection areas) {
        Set<String> citys = new HashSet<>();
        Set<String> provinces = new HashSet<>();
        for (DynamicObject dyo : areas) {
            String fullName = dyo.getString("fullname");
            // Areas flagged "1" count as cities; all others count as provinces.
            if ("1".equals(dyo.getString("iscity"))) {
                citys.add(fullName);
            } else {
                provinces.add(fullName);
            }
            if (null == qFilter) {
                qFilter = new QFilter("zcdz", "like", fullName + "%");
            } else {
                qFilter.or(new QFilter("zcdz", "like", fullName + "%"));
            }
        }
        filterCitys(citys, provinces);
        queryCitys.put("city", citys);
        return qFilter;
    }

    /**
     * Drops cities already covered by a selected province, then adds the provinces.
     */
    private static void filterCitys(Set<String> citys, Set<String> provinces) {
        // Example: provinces {P} and cities {Pc, Q} give {Q, P}, so a full name matches one
        // selected prefix, not both a province and a city inside it.
        for (String province :
                provinces) {
            citys.removeIf(city -> city.startsWith(province));
        }
        citys.addAll(provinces);
    }

    /**
     * For area rows whose locatesort is a selected name, the row joins the current group when that
     * name matches; otherwise the raw dimension value must match. A null currentDimension starts
     * the first group.
     */
    private boolean isSame(String currentDimension, Row row) {
        Set<String> cities = queryCitys.get("city");
        if(null != cities && dimension.equals("area")&& cities.contains(row.getString("locatesort"))){
            return null == currentDimension || row.getString("locatesort").equals(currentDimension);
        }
        return null == currentDimension || row.getString(dimension).equals(currentDimension);
    }
}
