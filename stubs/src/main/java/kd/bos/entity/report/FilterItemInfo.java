// Stand-in of the host platform: one condition of a report filter (name and value).
package kd.bos.entity.report;

public class FilterItemInfo {
    private String propName;
    private Object value;

    public FilterItemInfo() {
    }

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
