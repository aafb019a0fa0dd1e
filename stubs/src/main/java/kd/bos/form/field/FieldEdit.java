// Stand-in of the host platform: the control of a field.
package kd.bos.form.field;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;
import kd.bos.host.FormView;

public class FieldEdit extends Control {
    public FieldEdit(String key, FormView view) {
        super(key, view);
    }

    public IDataEntityProperty getProperty() {
        return view.getModel().getDataEntity().getDynamicObjectType().findProperty(key);
    }

    /** A record gives {id, name}, a multi-reference a list of them, a date its yyyy-MM-dd text. */
    public Object getBindingValue(BindingContext context) {
        Object value = ((DynamicObject) context.getDataEntity()).get(key);
        if (value == null) {
            return null;
        }
        if (getProperty() instanceof MulBasedataProp) {
            List<Object[]> items = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                DynamicObject item = row.getDynamicObject("fbasedataid");
                if (item != null) {
                    items.add(new Object[]{item.getPkValue(), item.get("name")});
                }
            }
            return items;
        }
        if (value instanceof DynamicObject) {
            return new Object[]{((DynamicObject) value).getPkValue(), ((DynamicObject) value).get("name")};
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value;
    }
}
