// Stand-in of the host platform: makes data sets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class Algo {
    private final String name;

    private Algo(String name) {
        this.name = name;
    }

    public static Algo create(String name) {
        return new Algo(name);
    }

    /** Copies the input's rows, each value converted to its column's declared type. */
    public DataSet createDataSet(Input input) {
        RowMeta meta = input.getRowMeta();
        DataType[] types = meta.getDataTypes();
        List<Object[]> rows = new ArrayList<>();
        if (input.getRows() != null) {
            for (Object[] given : input.getRows()) {
                Object[] row = new Object[types.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = i < given.length ? types[i].convert(given[i]) : null;
                }
                rows.add(row);
            }
        }
        return new DataSet(meta, rows);
    }
}
