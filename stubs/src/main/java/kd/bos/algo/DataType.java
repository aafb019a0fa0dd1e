// Stand-in of the host platform: a column type of a data set.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class DataType {
    /** Text columns: values are kept as their text (a BigDecimal as its plain text). */
    public static final DataType StringType = new DataType();

    public Object convert(Object value) {
        return DynamicObject.toText(value);
    }
}
