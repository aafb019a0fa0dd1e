package kd.taxc.tctsa.formplugin.statistics;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.taxc.tctsa.business.statistics.TaxStatisticsRptQueryHelper;

/**
 * @desc 报表查询数据插件
 */
public class TaxStatisticsRptQueryPlugin extends AbstractReportListDataPlugin {
    /**
     * 查询数据
     * @param reportQueryParam 查询条件
     * @param o 参数对象
     * @return DataSet
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) {
        // The current user's helper turns the report filter into its own query filter; the plugin
        // class name is passed along with it.
        FilterInfo filterInfo = reportQueryParam.getFilter();
        TaxStatisticsRptQueryHelper helper = TaxStatisticsRptQueryHelper.getInstance();
        //按过滤条件查询数据
        return helper.collectDataSet(helper.getFilter(filterInfo), this.getClass().getName());
    }
}
