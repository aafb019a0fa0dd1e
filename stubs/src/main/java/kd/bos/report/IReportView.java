// Stand-in of the host platform: the view of a report form.
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
}
