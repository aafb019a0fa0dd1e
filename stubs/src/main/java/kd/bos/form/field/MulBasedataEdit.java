// Stand-in of the host platform: the control of a multi-reference field.
package kd.bos.form.field;

import kd.bos.host.FormView;

public class MulBasedataEdit extends BasedataEdit {
    public MulBasedataEdit(String key, FormView view) {
        super(key, view);
    }
}
