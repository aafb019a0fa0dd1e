// Stand-in of the host platform: base of report form plug-ins: the query cycle hooks.
package kd.bos.report.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.FormView;
import kd.bos.report.IReportView;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;

public class AbstractReportFormPlugin extends AbstractFormPlugin {
    @Override
    public IReportView getView() {
        return (IReportView) super.getView();
    }

    /** The parameter of the last query (before any, the one initDefaultQueryParam filled). */
    public ReportQueryParam getQueryParam() {
        return ((FormView) getView()).queryParam;
    }

    public void initDefaultQueryParam(ReportQueryParam queryParam) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }

    public void afterCreateColumn(CreateColumnEvent event) {
    }

    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
    }

    /** Called after a saved filter scheme was written into the model. */
    public void afterSetModelValue(DynamicObject scheme) {
    }
}
