// Stand-in of the host platform: the control of a reference field, with its picker (F7) listeners.
package kd.bos.form.field;

import java.util.ArrayList;

import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.FormView;

public class BasedataEdit extends FieldEdit {
    public BasedataEdit(String key, FormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        view.f7Listeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }
}
