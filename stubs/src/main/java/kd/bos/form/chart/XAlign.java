// Stand-in of the host platform: horizontal alignment of a chart title.
package kd.bos.form.chart;

public enum XAlign {
    left
}
