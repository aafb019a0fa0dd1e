// Stand-in of the host platform: the summary text of a report's filter.
package kd.bos.report.events;

public class FormatShowFilterEvent {
    private String formatedFilterString;

    public String getFormatedFilterString() {
        return formatedFilterString;
    }

    public void setFormatedFilterString(String formatedFilterString) {
        this.formatedFilterString = formatedFilterString;
    }
}
