// Stand-in of the host platform: the data a field control reads its value from.
package kd.bos.form;

public class BindingContext {
    private final Object dataEntity;

    public BindingContext(Object dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getDataEntity() {
        return dataEntity;
    }
}
