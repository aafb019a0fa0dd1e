// Stand-in of the host platform: rows of typed columns.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row> {
    private final RowMeta rowMeta;
    private final List<Object[]> rows;

    DataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    /** The rows of both sets; the other set's values are taken by column name. */
    public DataSet union(DataSet other) {
        List<Object[]> all = new ArrayList<>(rows);
        String[] names = rowMeta.getFieldNames();
        for (Object[] row : other.rows) {
            Object[] copy = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                copy[i] = row[other.rowMeta.getFieldIndex(names[i])];
            }
            all.add(copy);
        }
        return new DataSet(rowMeta, all);
    }

    public DataSet copy() {
        return new DataSet(rowMeta, new ArrayList<>(rows));
    }

    /** Stable sort by the columns' text, nulls first. */
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String field : fields) {
            // A field with a direction, such as "name desc", is looked up whole as a column name
            // and throws here, whereas the platform's orderBy accepts such a suffix.
            int index = rowMeta.getFieldIndex(field.trim());
            order = order.thenComparing(r -> DynamicObject.toText(r[index]),
                Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(rowMeta, sorted);
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<Object[]> it = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                return new Row(rowMeta, it.next());
            }
        };
    }
}
