// Stand-in of the host platform: a chart control (PieChart).
package kd.bos.form.chart;

import kd.bos.host.FormView;

public class PieChart extends Chart {
    public PieChart(String key, FormView view) {
        super(key, view);
    }
}
