// Stand-in of the host platform: the members the charts share; the view records name, title, tooltip and data.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.host.FormView;

public class Chart extends Control {
    public Chart(String key, FormView view) {
        super(key, view);
    }

    public void setName(LocaleString name) {
        state().put("name", name == null ? null : name.toString());
    }

    @SuppressWarnings("unchecked")
    public void setTitlePropValue(String prop, Object value) {
        ((Map<String, Object>) state().computeIfAbsent("title", k -> new LinkedHashMap<>())).put(prop, value);
    }

    public void setTitleAlign(XAlign x, YAlign y) {
        state().put("titleAlign", x + " " + y);
    }

    public void setShowTooltip(boolean show) {
        state().put("showTooltip", show);
    }

    public void setData(Map<String, Object> data) {
        state().put("data", data);
    }

    public void refresh() {
        state().merge("refreshes", 1, (a, b) -> (Integer) a + 1);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> state() {
        return (Map<String, Object>) view.data.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }
}
