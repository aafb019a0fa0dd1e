// Stand-in of the host platform: the parameter of a report query: filter and custom parameters.
package kd.bos.entity.report;

import java.util.Map;

public class ReportQueryParam {
    private final FilterInfo filter;
    private final Map<String, Object> customParam;

    public ReportQueryParam(FilterInfo filter, Map<String, Object> customParam) {
        this.filter = filter;
        this.customParam = customParam;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }
}
