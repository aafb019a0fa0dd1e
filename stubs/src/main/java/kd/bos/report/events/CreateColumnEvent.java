// Stand-in of the host platform: the columns of a report, open to changes by plug-ins.
package kd.bos.report.events;

import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;

public class CreateColumnEvent {
    private final List<AbstractReportColumn> columns;

    public CreateColumnEvent(List<AbstractReportColumn> columns) {
        this.columns = columns;
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }
}
