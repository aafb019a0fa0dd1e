// Stand-in of the host platform: a chart control (HistogramChart).
package kd.bos.form.chart;

import kd.bos.host.FormView;

public class HistogramChart extends Chart {
    public HistogramChart(String key, FormView view) {
        super(key, view);
    }
}
