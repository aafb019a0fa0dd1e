// Stand-in of the host platform: a custom control; its data is recorded by the view.
package kd.bos.ext.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.host.FormView;

public class CustomControl extends Control {
    public CustomControl(String key, FormView view) {
        super(key, view);
    }

    public void setData(Map<String, Object> data) {
        view.data.put(key, data);
    }

    public void release() {
        view.data.remove(key);
    }
}
