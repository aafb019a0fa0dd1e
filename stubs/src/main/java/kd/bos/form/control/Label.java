// Stand-in of the host platform: a label; its text is recorded by the view.
package kd.bos.form.control;

import kd.bos.host.FormView;

public class Label extends Control {
    public Label(String key, FormView view) {
        super(key, view);
    }

    public void setText(String text) {
        view.texts.put(key, text);
    }
}
