// Stand-in of the host platform: the row list of a report.
package kd.bos.report;

import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.FormView;

public class ReportList extends Control {
    public ReportList(String key, FormView view) {
        super(key, view);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        view.hyperLinkListeners.add(listener);
    }
}
