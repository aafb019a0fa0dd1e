// Stand-in of the host platform: a column (or column group) of a report.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
