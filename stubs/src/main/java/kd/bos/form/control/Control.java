// Stand-in of the host platform: a control of a form, known by its key.
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.host.FormView;

public class Control {
    protected final String key;
    protected final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public IFormView getView() {
        return view;
    }
}
