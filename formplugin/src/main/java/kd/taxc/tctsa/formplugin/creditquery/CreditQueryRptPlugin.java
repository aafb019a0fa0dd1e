/*
 * Backs a credit-level query report with charts. The multi-value org field's F7 list is limited to
 * permitted orgs, and changes to it, as well as a loaded query scheme, go to CreditQueryRptHelper
 * to adjust visibility. Ticking "demotequery" hides and clears the credit-level filter and hides
 * matching report columns, and changing the year recomputes a comparison year. Before a query an
 * empty org filter is filled with every permitted org. After the query, and after a scheme is
 * applied, showVisualizationTable reads the filter values and draws either a single-org trend line
 * or multi-org pie and histogram charts.
 */
package kd.taxc.tctsa.formplugin.creditquery;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.events.SelectRowsEventListener;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.taxc.tctsa.business.creditquery.CreditQueryRptHelper;
import kd.taxc.tctsa.business.statistics.TaxStatisticsRptHelper;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.formplugin.helper.PieChartHelper;
import kd.taxc.tctsa.formplugin.helper.PointLineChartHelper;

public class CreditQueryRptPlugin extends AbstractReportFormPlugin
        implements SelectRowsEventListener {
    private static final String ORGS = "orgs";

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
    }

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[] {"toolbarap"});
        MulBasedataEdit org = (MulBasedataEdit) this.getView().getControl(ORGS);
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
    }

    public void afterSetModelValue(DynamicObject scheme) {
        // Runs after a saved scheme is applied, so visibility and charts follow the scheme's orgs
        // without waiting for a query.
        DynamicObjectCollection schemeCollection = scheme.getDynamicObjectCollection(ORGS);
        CreditQueryRptHelper.handlerOrgCollectionVisible(schemeCollection, getView(), getModel());
        showVisualizationTable();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Initial layout: the "yearfield" picker is shown and "yearfield1" hidden, and the chart
        // area "splitcontainerap" stays hidden until beforeQuery shows it.
        this.getView().setVisible(Boolean.TRUE, new String[] {"yearfield"});
        this.getView().setVisible(Boolean.FALSE, new String[] {"yearfield1"});
        this.getView().setVisible(Boolean.TRUE, new String[] {"demotequery"});
        this.getView().setVisible(Boolean.TRUE, new String[] {"creditlevel1"});
        this.getView().setVisible(Boolean.FALSE, new String[] {"splitcontainerap"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        if ("orgs".equals(name)) {
            Object org = getModel().getValue(ORGS);
            CreditQueryRptHelper.handlerOrgCollectionVisible(org, getView(), getModel());
        }
        // Both fields share one branch because compareyear depends on the year and the
        // credit-level field's visibility depends on the demote flag.
        if ("demotequery".equals(name) || "yearfield".equals(name)) {
            if ((Boolean) this.getModel().getValue("demotequery")) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"creditlevel1"});
                // Clearing the value as well as hiding the field leaves no credit level in the
                // model while demote mode is on.
                this.getModel().setValue("creditlevel1", null);
            } else {
                this.getView().setVisible(Boolean.TRUE, new String[] {"creditlevel1"});
            }
            if (this.getView().getModel().getValue("yearfield") != null) {
                // compareyear is set to whatever addYear returns for yearfield and -1; when
                // yearfield is empty, compareyear keeps its previous value.
                this.getModel().setValue("compareyear",
                        DateUtils.addYear((Date) this.getView().getModel().getValue("yearfield"), -1));
            }
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // Reveals the chart container that afterCreateNewData hid.
        this.getView().setVisible(Boolean.TRUE, new String[] {"splitcontainerap"});
        List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
        // An orgs filter item with no value is filled with the permitted org id list, so an
        // unrestricted query still covers only orgs the user may see; an item that already has a
        // value is left as chosen.
        List<Long> orgIds = TaxStatisticsRptHelper.getOrgListHasPermission(getView());
        for (FilterItemInfo items : itemInfos) {
            if (ORGS.equals(items.getPropName())) {
                if (items.getValue() == null) {
                    items.setValue(orgIds);
                }
            }
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        Date yearfield = filterInfo.getDate("yearfield");
        String org = filterInfo.getString(ORGS);
        // The tip appears only when both orgs and the year are missing; either one alone lets the
        // query run.
        if (null == org && null == yearfield) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("查询年度不能为空", "CreditQueryRptPlugin_1", "taxc-tctsa-formplugin",
                            new Object[0]));
            return false;
        }
        return true;
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        Map<String, Object> map = queryParam.getCustomParam();
        // A missing custom-parameter map counts as "1". Only the exact string "0" hides
        // "splitpanelap"; any other value shows it, including null from a map that lacks the key.
        String isVisble = (map != null) ? (String) map.get("isVisble") : "1";
        this.getView().setVisible(!"0".equals(isVisble), new String[] {"splitpanelap"});
        showVisualizationTable();
    }

    // 根据查询维度隐藏相关列
    public void afterCreateColumn(CreateColumnEvent event) {
        Boolean demoteQuery = (Boolean) getModel().getValue("demotequery");
        // Each ReportColumn whose field key is in the helper's set is hidden. Because remove takes
        // the key out of the set, a key matches at most once, so a second column with the same
        // field key stays visible.
        Set<String> unVisbleField = CreditQueryRptHelper.getUnVisibleFields(demoteQuery);
        List<AbstractReportColumn> list = event.getColumns();
        for (Iterator<AbstractReportColumn> abstractReportColumnIterator =
                list.iterator(); abstractReportColumnIterator.hasNext();) {
            AbstractReportColumn abstractReportColumn = abstractReportColumnIterator.next();
            if (abstractReportColumn instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) abstractReportColumn;
                String field = reportColumn.getFieldKey();
                if (unVisbleField.remove(field)) {
                    reportColumn.setHide(true);
                }
            }
        }
    }

    private void showVisualizationTable() {
        // Starts from the model's current values and lets each filter item with a non-null value
        // override them. The charts therefore reflect the query filter where it has a value and
        // the form fields otherwise.
        List<Long> orgIds = new ArrayList<>();
        FilterInfo filterInfo = this.getQueryParam().getFilter();
        List<FilterItemInfo> list = filterInfo.getFilterItems();
        String yearfieldDate1 = (String) this.getView().getModel().getValue("yearfield1");// 年度维度用户选择
        Date yearfieldDate = (Date) this.getView().getModel().getValue("yearfield");// 当前年度
        String creditlevel1 = (String) this.getView().getModel().getValue("creditlevel1");// 信用级别维度用户选择
        Boolean demoteQuery = (Boolean) this.getView().getModel().getValue("demotequery");// 是否降级组织查询
        Date compareYear = (Date) this.getView().getModel().getValue("compareyear");// 可比年度
        String demoteRange = (String) this.getView().getModel().getValue("demoterange");// 降级范围
        for (FilterItemInfo filterItemInfo : list) {
            if (null != filterItemInfo && null != filterItemInfo.getValue()) {
                String name = filterItemInfo.getPropName();
                switch (name) {
                    case "yearfield1":
                        yearfieldDate1 = filterItemInfo.getValue().toString();
                        break;
                    case "yearfield":
                        yearfieldDate = (Date) filterItemInfo.getValue();
                        break;
                    case "creditlevel1":
                        creditlevel1 = filterItemInfo.getValue().toString();
                        break;
                    case "demotequery":
                        demoteQuery = (Boolean) filterItemInfo.getValue();
                        break;
                    case "compareyear":
                        compareYear = (Date) filterItemInfo.getValue();
                        break;
                    case "demoterange":
                        demoteRange = filterItemInfo.getValue().toString();
                        break;
                    case ORGS:
                        Object value = filterItemInfo.getValue();
                        if (value instanceof DynamicObjectCollection) {
                            // Grouping by id collapses duplicate rows, so a collection adds each
                            // id once; a plain List, such as the one beforeQuery sets, is added as
                            // is, duplicates included.
                            Map<Long, List<DynamicObject>> groups = ((DynamicObjectCollection) value).stream()
                                    .collect(Collectors.groupingBy(s -> s.getLong("id")));
                            orgIds.addAll(groups.keySet());
                        } else if (value instanceof List && ((List<Long>) value).size() != 0) {
                            orgIds.addAll((List<Long>) value);
                        }
                }
            }
        }

        String type;
        // Exactly one org id selects the single-org trend view; zero or several ids select the
        // multi-org view. Example: a collection holding id 3 twice yields one id and the trend
        // view.
        if (orgIds.size() == 1) {
            type = "1";
        } else {
            type = "2";
        }
        if ("1".equals(type)) {
            // 单个组织
            this.getView().setVisible(Boolean.TRUE, new String[] {"singeorgflex"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"moreorgflex", "degradeflex"});
            PointLineChart pointLineChart = getControl("pointlinechartap");
            // The yearfield1 value is matched against the localized text loaded from the same
            // resource key, so the check depends on that entry; creditlevel1 is passed as read,
            // null included.
            PointLineChartHelper pointLineChartHelper = new PointLineChartHelper();
            // 用户选择全部年度不能作为参数传入
            pointLineChartHelper.drawChart(pointLineChart, orgIds,
                    ResManager.loadKDString("全部年度", "PointLineChartFormPlugin_0", "taxc-tctsa-formplugin",
                            new Object[0])
                            .equals(yearfieldDate1) ? null : yearfieldDate,
                    creditlevel1);
            pointLineChart
                    .setName(new LocaleString(ResManager.loadKDString("信用级别趋势图", "MultiPieChartFormPlugin_4",
                            "taxc-tctsa-formplugin", new Object[0])));
            // Title style for the single-org chart is font size 18 and weight 500, aligned
            // top-left, with tooltips off.
            Map<String, Object> textStyle = Maps.newHashMap();
            textStyle.put("fontSize", 18);
            textStyle.put("fontWeight", 500);
            pointLineChart.setTitlePropValue("textStyle", textStyle);
            pointLineChart.setTitleAlign(XAlign.left, YAlign.top);
            pointLineChart.setShowTooltip(false);
            pointLineChart.refresh();
        } else {
            // 多个组织
            this.getView().setVisible(Boolean.TRUE, new String[] {"moreorgflex"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"singeorgflex", "degradeflex"});
            PieChart chart = getControl("piechartap");

            PieChartHelper pieChartHelper = new PieChartHelper();
            HistogramChart histogramChart =
                    (HistogramChart) this.getView().getControl("histogramchartap");
            // The demote flag, comparison year and demote range reach only the multi-org charts;
            // the single-org trend call does not take them.
            pieChartHelper.drawChart(chart, histogramChart, orgIds, yearfieldDate,
                    creditlevel1, demoteQuery, compareYear, demoteRange, "labelap");
            // Both chart titles switch to the demote wording when demoteQuery is true; a single
            // style map (size 16, weight 500) is then shared by the pie and histogram charts.
            chart.setName(new LocaleString(!demoteQuery
                    ? ResManager.loadKDString("信用级别占比图", "MultiPieChartFormPlugin_0", "taxc-tctsa-formplugin",
                            new Object[0])
                    : ResManager.loadKDString("降级组织占比图", "MultiPieChartFormPlugin_2", "taxc-tctsa-formplugin",
                            new Object[0])));
            histogramChart
                    .setName(new LocaleString(
                            !demoteQuery ? ResManager.loadKDString("信用级别竖状图", "MultiPieChartFormPlugin_1",
                                    "taxc-tctsa-formplugin", new Object[0])
                                    : ResManager.loadKDString("降级组织竖状图",
                                            "MultiPieChartFormPlugin_3",
                                            "taxc-tctsa-formplugin", new Object[0])));
            Map<String, Object> textStyle = Maps.newHashMap();
            textStyle.put("fontSize", 16);
            textStyle.put("fontWeight", 500);
            chart.setTitlePropValue("textStyle", textStyle);
            chart.setTitleAlign(XAlign.left, YAlign.top);
            chart.setShowTooltip(true);
            chart.refresh();
            histogramChart.setTitlePropValue("textStyle", textStyle);
            histogramChart.setTitleAlign(XAlign.left, YAlign.top);
            histogramChart.setShowTooltip(true);
            histogramChart.refresh();

        }
    }

    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
        // Sends "orgViewSchemeNumber" and "orgFuncId" custom parameters to the picker and sets its
        // caption. It restricts ids only when getDefaultOrgIds returns a non-empty list.
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        formShowParameter.setCustomParam("orgViewSchemeNumber", "40"); // 增加组织引入渠道道参数，区分公司主体引入税务组织，税务组织引用税务组织
        formShowParameter.getCustomParams().put("orgFuncId", "40");
        formShowParameter.setCaption(
                ResManager.loadKDString("税务组织", "TaxKanbanPlugin_17", "taxc-tctsa-formplugin", new Object[0]));
        List<Long> orgIds = getDefaultOrgIds();
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
    }

    // 查看所有权
    public List<Long> getDefaultOrgIds() {
        // Returns null for users with permission on every org, which the F7 listener treats as no
        // id restriction.
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView());
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            return hasPermOrgResult.getHasPermOrgs();
        }
        return null;
    }
}
