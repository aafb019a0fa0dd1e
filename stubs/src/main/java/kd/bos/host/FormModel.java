// Stand-in of the host platform: the model of a form: a record of the form's type, with defaults applied.
package kd.bos.host;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

public class FormModel implements IDataModel {
    private final FormMeta meta;
    private final DynamicObject entity;

    public FormModel(FormMeta meta) {
        this.meta = meta;
        entity = new DynamicObject(DataStore.type(meta.id));
        for (FormMeta.Field field : meta.fields) {
            if (field.defaultValue != null) {
                setValue(field.key, field.defaultValue);
            } else if ("boolean".equals(field.type)) {
                setValue(field.key, Boolean.FALSE);
            } else if ("mulbasedata".equals(field.type)) {
                setValue(field.key, null);
            }
        }
    }

    @Override
    public Object getValue(String key) {
        return entity.get(key);
    }

    /** Sets the value without events (the host fires propertyChanged for user input). */
    @Override
    public void setValue(String key, Object value) {
        entity.set(key, meta.convert(key, value));
    }

    @Override
    public DynamicObject getDataEntity() {
        return entity;
    }
}
