// Stand-in of the host platform: a chart control (PointLineChart).
package kd.bos.form.chart;

import kd.bos.host.FormView;

public class PointLineChart extends Chart {
    public PointLineChart(String key, FormView view) {
        super(key, view);
    }
}
