// Stand-in of the host platform: the filter panel of a report.
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;
import kd.bos.host.FormMeta;
import kd.bos.host.FormView;
import kd.bos.host.Host;

public class ReportFilter extends Control {
    public ReportFilter(String key, FormView view) {
        super(key, view);
    }

    /** Runs the query cycle. */
    public void search() {
        Host.search(view);
    }

    /** JSON array of the filter field keys shown, in metadata order. */
    public String getShowFilterFields() {
        List<String> keys = new ArrayList<>();
        for (FormMeta.Field field : view.meta.fields) {
            if (!Boolean.FALSE.equals(view.visible.get(field.key))) {
                keys.add(field.key);
            }
        }
        return JSON.toJSONString(keys);
    }
}
