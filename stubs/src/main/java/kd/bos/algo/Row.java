// Stand-in of the host platform: one row of a data set.
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }

    public String getString(String field) {
        return DynamicObject.toText(get(field));
    }

    public BigDecimal getBigDecimal(String field) {
        return DynamicObject.toDecimal(get(field));
    }
}
