/*
 * Drives the tax statistics report form: it fills default filters, adjusts each query, shows or
 * hides columns by the chosen display dimension, and opens declaration pages from report
 * hyperlinks. When the form is opened with "ids" in its custom parameters, initDefaultQueryParam
 * stores "initsearch"="true" in the page cache and starts a search. The next beforeQuery then
 * calls setInitQueryFilter, which sets the marker to "false" and adds the permitted organizations
 * and those ids. A dimension change stores a page-cache flag and refreshes the view. The next
 * query forwards that flag once, and afterCreateColumn uses the dimension to toggle columns.
 */
package kd.taxc.tctsa.formplugin.statistics;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.tree.TreeFilterParameter;
import kd.taxc.tctsa.business.statistics.TaxStatisticsRptHelper;
import kd.taxc.tctsa.common.entity.DeclareRequestModel;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.util.DateUtils;

public class TaxStatisticsRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    /**
     * Page cache key set when the dimension changes and cleared by the next beforeQuery of the same
     * page, so only one query carries the marker.
     */
    private static final String IS_CHANGE_DIMENSION = "isChangeDimension";
    private static final String ORGID_KEY = "orgid";
    private static final String ORGNAME_KEY = "orgname";
    private static final String REPORTFILTERAP = "reportfilterap";
    /**
     * Entities read only in the ccxws hyperlink branch: the declaration main row is found by bill
     * number, and its sbbid then loads the query report.
     */
    private static final String TCRET_QUERY_REPORT = "tcret_query_report";
    private static final String TCRET_DECLARE_MAIN = "tcret_declare_main";

    public void registerListener(EventObject e) {
        BasedataEdit org = (BasedataEdit) this.getView().getControl("org");
        // The org, manageareas and bizsegment F7 pickers are narrowed by the listener methods
        // further down. Row hyperlinks reach hyperLinkClick because this class is registered as
        // the list's listener.
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
        // 报表列表添加超链接点击监听
        ReportList reportlist = (ReportList) this.getView().getControl("reportlistap");
        reportlist.addHyperClickListener(this);

        BasedataEdit manageareasBaseData = this.getControl("manageareas");
        manageareasBaseData.addBeforeF7SelectListener(this::beforeManageareasSelect);
        MulBasedataEdit bizsegment = this.getControl("bizsegment");
        bizsegment.addBeforeF7SelectListener(this::beforeBizSegmentSelect);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // Kept hidden until the first beforeQuery makes it visible.
        this.getView().setVisible(Boolean.FALSE, "flexpanelap31");
    }

    /**
     * 重置事件监听
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("reset".equals(afterDoOperationEventArgs.getOperateKey())) {
            // After a reset the period runs from the first day of the current year to today. The
            // default period in initDefaultQueryParam instead ends at the end of the current
            // month.
            this.getModel().setValue("startdate", DateUtils.getFirstDateOfYear(new Date()));
            this.getModel().setValue("enddate", new Date());
        }
    }

    /**
     * 主要处理从其他界面跳转进来带参数查询
     *
     * @param queryParam
     * @see AbstractReportFormPlugin#initDefaultQueryParam(ReportQueryParam)
     */
    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Opening with "ids" flags the page for a one-time initial query and triggers the search;
        // beforeQuery and verifyQuery consume the flag.
        if (customParams.containsKey("ids")) {
            this.getPageCache().put("initsearch", "true");
            // 点击查询按钮
            ReportFilter reportFilter = (ReportFilter) this.getView().getControl(REPORTFILTERAP);
            reportFilter.search();
        }
        Long orgId = null;
        if (customParams.get("org") != null) {
            // Goes through toString, so either a Long or a numeric string works; a non-numeric
            // value throws NumberFormatException.
            orgId = Long.parseLong(customParams.get("org").toString());
        }
        String skssqq = (String) customParams.get("skssqq");
        String skssqz = (String) customParams.get("skssqz");
        List<FilterItemInfo> infos = queryParam.getFilter().getFilterItems();
        FilterItemInfo timeStart = new FilterItemInfo();
        timeStart.setPropName("startdate");
        // Passed-in skssqq and skssqz set the period. Without them it defaults to the first day of
        // the current year through the last day of the current month.
        timeStart.setValue(skssqq != null ? DateUtils.stringToDate(skssqq) : DateUtils.getFirstDateOfYear(new Date()));
        infos.add(timeStart);
        FilterItemInfo timeEnd = new FilterItemInfo();
        timeEnd.setPropName("enddate");
        timeEnd.setValue(skssqz != null ? DateUtils.stringToDate(skssqz) : DateUtils.getLastDateOfMonth2(new Date()));
        infos.add(timeEnd);
        List<Object> typeList = new ArrayList<>();
        if (null != customParams.get("taxtype")) {
            // taxtype arrives as a JSON array string. An empty array adds no taxtype filter item,
            // because of the size check below.
            typeList = (List<Object>) SerializationUtils.fromJsonString(customParams.get("taxtype").toString(), List.class);
        }
        if (typeList.size() != 0) {
            FilterItemInfo taxtype = new FilterItemInfo();
            taxtype.setPropName("taxtype");
            taxtype.setValue(typeList);
            infos.add(taxtype);
        }
        if (orgId != null) {
            FilterItemInfo org = new FilterItemInfo();
            org.setPropName("org");
            org.setValue(orgId);
            infos.add(org);
        }
    }

    /**
     * 处理申报结果超链接点击，打开对应的申报表
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String id = hyperLinkClickEvent.getRowData().getString("sbbid");
        String sbbnocol = hyperLinkClickEvent.getRowData().getString("sbbno");
        DynamicObject nsrxx = null;
        //有申报编号时按编号查询，否则按申报表id加载
        if (StringUtils.isNotEmpty(sbbnocol)) {
            nsrxx = QueryServiceHelper.queryOne("tcvat_nsrxx", "id,declaredate,billno,taxauthority,type,org.id as orgid,org.name as orgname,skssqq,skssqz,taxlimit,tcrettype,apanage,modifytime,billstatus,declarestatus,datatype", new QFilter[]{new QFilter("billno", "=", sbbnocol)});
        } else {
            nsrxx = BusinessDataServiceHelper.loadSingle(Long.parseLong(id), "tcvat_nsrxx");
        }
        // The nsrxx type decides the page: ccxws and szys_a each have their own branch, and every
        // other type goes to the generic declaration page.
        String type = nsrxx.getString("type");
        if ("ccxws".equals(type)) {
            // The ccxws path looks up the main row by the same bill number. Org, statuses and
            // modifytime then come from the query report loaded through that row's sbbid.
            DynamicObject declareMain = QueryServiceHelper.queryOne(TCRET_DECLARE_MAIN, "id,declaredate,billno,taxauthority,sbbid", new QFilter[]{new QFilter("billno", "=", sbbnocol)});
            DynamicObject queryReport = BusinessDataServiceHelper.loadSingle(declareMain.getLong("sbbid"), TCRET_QUERY_REPORT);
            FormShowParameter param = new FormShowParameter();
            Map<String, Object> customParams = new HashMap<>(4);
            customParams.put(ORGID_KEY, queryReport.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, queryReport.getDynamicObject("org").getString("name"));
            customParams.put("declaredate", declareMain.getDate("declaredate"));
            customParams.put("billno", declareMain.get("billno"));
            customParams.put("taxauthority", declareMain.getLong("taxauthority"));
            customParams.put("maindataid", declareMain.getLong("id"));
            customParams.put("type", "ccxws");
            customParams.put("templatetype", "ccxws");
            // Both period ends are set to the declaration date, formatted yyyy-MM-dd.
            String startDate = DateUtils.format(declareMain.getDate("declaredate"), "yyyy-MM-dd");
            customParams.put("skssqq", startDate);
            customParams.put("skssqz", DateUtils.format(declareMain.getDate("declaredate"), "yyyy-MM-dd"));
            customParams.put("readonly", Boolean.TRUE);
            customParams.put("from", "history");
            customParams.put("modifytime", queryReport.getDate("modifytime"));
            String billstatus = queryReport.getString("billstatus");
            String declarestatus = queryReport.getString("declarestatus");
            String dataType = queryReport.getString("datatype");
            customParams.put("datatype", dataType);
            customParams.put("sbbid", queryReport.getString("id"));
            TaxStatisticsRptHelper.showDeclarePageCCXWS("ccxws", param, customParams, billstatus, declarestatus, dataType, queryReport,this.getView());
        } else if ("szys_a".equals(type)) {
            // The szys_a query record is loaded under the same id as the nsrxx row.
            DynamicObject declareQuery = BusinessDataServiceHelper.loadSingle(nsrxx.getLong("id"), "tcwat_declare_query");
            Map<String, Object> customParams = new HashMap(16);
            customParams.put("sbbid", declareQuery.getString("id"));
            customParams.put(ORGID_KEY, declareQuery.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, declareQuery.getDynamicObject("org").getString("name"));
            customParams.put("declaredate", nsrxx.getDate("declaredate"));
            customParams.put("billno", nsrxx.get("billno"));
            customParams.put("billstatus", declareQuery.get("billstatus"));
            customParams.put("taxauthority", nsrxx.get("taxauthority"));
            customParams.put("maindataid", nsrxx.getLong("id"));
            customParams.put("type", declareQuery.get("type"));
            customParams.put("templateid", declareQuery.get("templateid"));
            customParams.put("templatetype", declareQuery.get("type"));
            customParams.put("skssqq", DateUtils.format(declareQuery.getDate("skssqq"), "yyyy-MM-dd"));
            customParams.put("skssqz", DateUtils.format(declareQuery.getDate("skssqz"), "yyyy-MM-dd"));
            customParams.put("datatype", declareQuery.getString("datatype"));
            DeclareRequestModel requestModel = new DeclareRequestModel();
            // The org id was stored as a String above and is parsed back to a long for the request
            // model.
            requestModel.setOrgId(Long.parseLong((String) customParams.get(ORGID_KEY)));
            requestModel.setTemplateType(declareQuery.getString("type"));
            requestModel.setTemplateId(declareQuery.getLong("templateid"));
            requestModel.setId(declareQuery.getLong("id"));
            // The request model gets dates from DateUtils.format's default pattern, while
            // customParams hold explicit yyyy-MM-dd strings.
            requestModel.setSkssqq(DateUtils.format(declareQuery.getDate("skssqq")));
            requestModel.setSkssqz(DateUtils.format(declareQuery.getDate("skssqz")));
            requestModel.setOperation("read");
            requestModel.setRefresh(false);
            requestModel.addBusinessValue("declaremonth", (String) customParams.get("skssqq"));
            requestModel.addBusinessValue("maindataid", customParams.get("maindataid").toString());
            // The whole request model travels to the page as a JSON string under
            // declareRequestData.
            customParams.put("declareRequestData", SerializationUtils.toJsonString(requestModel));
            TaxStatisticsRptHelper.showDeclarePageSZYS(customParams,this.getView());
        } else {
            FormShowParameter param = new FormShowParameter();
            Map<String, Object> customParams = new HashMap(4);
            // Org id and name come from the flat aliases when the row was found by bill number,
            // and from the nested org object otherwise.
            customParams.put(ORGID_KEY, StringUtils.isNotEmpty(sbbnocol) ? nsrxx.getString("orgid") : nsrxx.getDynamicObject("org").getString("id"));
            customParams.put(ORGNAME_KEY, StringUtils.isNotEmpty(sbbnocol) ? nsrxx.getString("orgname") : nsrxx.getDynamicObject("org").getString("name"));
            Date skssqq = nsrxx.getDate("skssqq");
            Date skssqz = nsrxx.getDate("skssqz");
            customParams.put("sbbid", nsrxx.getString("id"));
            customParams.put("billno", nsrxx.getString("billno"));
            customParams.put("type", type);
            customParams.put("templatetype", type);
            customParams.put("taxPayerType", type);
            // A taxlimit of "month" maps to "aysb"; any other value, null included, maps to
            // "ajsb".
            customParams.put("deadLine", "month".equals(nsrxx.getString("taxlimit")) ? "aysb" : "ajsb");
            customParams.put("tcrettype", nsrxx.getString("tcrettype"));
            customParams.put("apanage", nsrxx.getString("apanage"));
            String startDate = DateUtils.format(skssqq, "yyyy-MM-dd");
            customParams.put("skssqq", startDate);
            customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
            customParams.put("taxlimit", DateUtils.getTaxLimit(skssqq, skssqz));
            // Keeps the yyyy-MM part of the yyyy-MM-dd start date.
            customParams.put("taxperiod", startDate.substring(0, 7));
            customParams.put("readonly", Boolean.TRUE);
            customParams.put("from", "history");
            customParams.put("modifytime", nsrxx.getDate("modifytime"));
            String billstatus = nsrxx.getString("billstatus");
            String declarestatus = nsrxx.getString("declarestatus");
            String dataType = nsrxx.getString("datatype");
            customParams.put("datatype", dataType);
            customParams.put("draftpurpose", "nssb");
            // trimToEmpty turns a null type into an empty string before the page is chosen.
            TaxStatisticsRptHelper.showDeclarePage(StringUtils.trimToEmpty(type), param, customParams, billstatus, declarestatus, this.getView());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("dimension".equals(name)) {
            // 切换了显示维度，报表列信息要改变
            getPageCache().put(IS_CHANGE_DIMENSION, "true");
            getView().refresh();
        }
    }

    /**
     * 格式化过滤条件语句
     */
    @Override
    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
        super.formatDisplayFilterField(evt);
        IDataModel iDataModel = getView().getModel();
        ReportFilter reportFilter = (ReportFilter) this.getView().getControl(REPORTFILTERAP);
        // The shown filter fields are a JSON list of field keys. When it is blank, the text
        // formatted by the superclass call stays in place.
        String showFields = reportFilter.getShowFilterFields();
        if (org.apache.commons.lang.StringUtils.isNotBlank(showFields)) {
            List<String> showFieldList = (List<String>) JsonUtil.fromJson(showFields, List.class);
            String msg = TaxStatisticsRptHelper.formatShowFilterString(showFieldList, iDataModel, getView());
            evt.setFormatedFilterString(msg);
        }
    }

    /**
     * 查询前修改查询参数增加查询条件
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        this.getView().setVisible(true, "flexpanelap31");
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        //移除旧的维度条件
        itemInfos.removeIf(item -> item.getPropName().equals("dimension") || item.getPropName().equals("isChangeDimension"));
        //添加过滤字段（显示维度）
        FilterItemInfo dimensionInfo = new FilterItemInfo();
        dimensionInfo.setPropName("dimension");
        dimensionInfo.setValue(this.getModel().getValue("dimension"));
        queryParam.getFilter().getFilterItems().add(dimensionInfo);
        // Permitted organizations are fetched again on every query. They feed both the initial
        // filter and empty org conditions.
        List<Long> orgIds = TaxStatisticsRptHelper.getOrgListHasPermission(getView());
        // Only the first query after opening with ids sees "true", because setInitQueryFilter
        // immediately stores "false".
        if (getPageCache().get("initsearch") != null && "true".equals(getPageCache().get("initsearch"))) {
            setInitQueryFilter(queryParam, orgIds);
        }
        for (FilterItemInfo items : itemInfos) {
            if ("org".equals(items.getPropName())) {
                //组织条件为空时，限定为所有有权限的组织
                if (items.getValue() == null) {
                    // A null org value is widened to every permitted org, so a query never runs
                    // with no org limit. An org item added by setInitQueryFilter already holds
                    // this list.
                    items.setValue(orgIds);
                }
            }
        }
        if ("true".equals(getPageCache().get(IS_CHANGE_DIMENSION))) {
            // 切换了显示维度增加一个字段补齐
            FilterItemInfo info = new FilterItemInfo();
            info.setPropName("isChangeDimension");
            info.setValue("true");
            queryParam.getFilter().getFilterItems().add(info);
            // Resetting to "false" means the marker reaches only one query per dimension change.
            getPageCache().put(IS_CHANGE_DIMENSION, "false");
        }
    }

    /**
     * 校验过滤条件是否通过
     *
     * @return
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        Date startdate = filterInfo.getDate("startdate");
        Date enddate = filterInfo.getDate("enddate");
        List<FilterItemInfo> itemInfos = filterInfo.getFilterItems();
        List<FilterItemInfo> dimensions = itemInfos.stream().filter(r -> "dimension".equals(r.getPropName())).collect(Collectors.toList());
        // The check passes in two cases. The first is when initsearch exists and is not "false",
        // or exists and a dimension item is present. The second is when both dates are set.
        // Example: after the initial query initsearch is "false", so a later query with a
        // dimension item still passes, even without dates.
        if (((getPageCache().get("initsearch") != null && (!("false".equals(getPageCache().get("initsearch"))) || dimensions.size() != 0)) ||(startdate != null && enddate != null) )) {
            return true;
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("\u67e5\u8be2\u8303\u56f4\u4e0d\u80fd\u4e3a\u7a7a\u3002", "TaxStatisticsRptPlugin_1", "taxc-tctsa-formplugin", new Object[0]));
            return false;
        }
    }

    public void setInitQueryFilter(ReportQueryParam queryParam, List<Long> orgIds) {
        // The marker is set first so this runs for only one query. The org item added here holds
        // the permitted ids, and the ids item is cast unchecked from the custom params.
        getPageCache().put("initsearch", "false");
        //查询报表时添加有权限的组织
        FilterItemInfo orgfilter = new FilterItemInfo();
        orgfilter.setPropName("org");
        orgfilter.setValue(orgIds);
        queryParam.getFilter().getFilterItems().add(orgfilter);

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List<Long> ids = (List<Long>) customParams.get("ids");
        FilterItemInfo idfilter = new FilterItemInfo();
        idfilter.setPropName("ids");
        idfilter.setValue(ids);
        queryParam.getFilter().getFilterItems().add(idfilter);
    }

    /**
     * 处理切换显示维度
     *
     * @param event
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        String dimension = (String) this.getModel().getValue("dimension");

        // The helper gives, for the current dimension, the field keys to show and the keys to
        // hide.
        Set<String> visibleFields = TaxStatisticsRptHelper.getVisibleFields(dimension);
        Set<String> unVisbleField = TaxStatisticsRptHelper.getUnVisibleFields(dimension);

        List<AbstractReportColumn> list = event.getColumns();

        for (Iterator<AbstractReportColumn> abstractReportColumnIterator = list.iterator(); abstractReportColumnIterator.hasNext(); ) {
            AbstractReportColumn abstractReportColumn = abstractReportColumnIterator.next();
            // Only top-level ReportColumn entries are handled. Other column kinds, such as groups,
            // are left untouched and not searched inside.
            if (abstractReportColumn instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) abstractReportColumn;

                String field = reportColumn.getFieldKey();
                // remove both tests and consumes a key, so each key affects at most one column. A
                // key present in both sets is shown, and columns in neither set keep their current
                // state.
                if (visibleFields.remove(field)) {
                    reportColumn.setHide(false);
                    continue;
                }
                if (unVisbleField.remove(field)) {
                    reportColumn.setHide(true);
                }
            }
        }
    }

    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        // The same value is put into both custom params, one via setCustomParam and one directly
        // into the map.
        formShowParameter.setCustomParam("orgViewSchemeNumber", "40");
        formShowParameter.getCustomParams().put("orgFuncId", "40");
        formShowParameter.setCaption(ResManager.loadKDString("\u7a0e\u52a1\u7ec4\u7ec7", "TaxKanbanPlugin_17", "taxc-tctsa-formplugin", new Object[0]));
        List<Long> orgIds = TaxStatisticsRptHelper.getDefaultOrgIds(getView());
        if (CollectionUtils.isEmpty(orgIds)) {
            // With no default orgs, no id filter is added, and the picker list is not narrowed by
            // this listener.
            return;
        }
        QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
        // Limits the org picker list to the ids returned by getDefaultOrgIds.
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
    }

    private void beforeManageareasSelect(BeforeF7SelectEvent event) {
        setListParams(event, "org-attribute001.regulated_areas");
    }

    private void beforeBizSegmentSelect(BeforeF7SelectEvent event) {
        setListParams(event, "org-attribute001.biz-segment001");
    }

    private void setListParams(BeforeF7SelectEvent event, String longNumber) {
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        TreeFilterParameter treeFilterParameter = new TreeFilterParameter();
        // The tree and the list are both limited to the same long number, so the picker's tree and
        // rows show the same group.
        treeFilterParameter.getQFilters().add(new QFilter("longnumber", "=", longNumber));
        formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("group.longnumber", "=", longNumber));
        formShowParameter.setTreeFilterParameter(treeFilterParameter);
    }


}
