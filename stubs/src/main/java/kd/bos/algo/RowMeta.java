// Stand-in of the host platform: the columns of a data set.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final String[] fieldNames;
    private final DataType[] dataTypes;

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fieldNames = fieldNames;
        this.dataTypes = dataTypes;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public DataType[] getDataTypes() {
        return dataTypes;
    }

    public int getFieldIndex(String name) {
        int index = Arrays.asList(fieldNames).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("no field " + name + " in " + Arrays.toString(fieldNames));
        }
        return index;
    }
}
