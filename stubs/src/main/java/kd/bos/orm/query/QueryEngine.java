// Stand-in of the host platform: runs queries on the in-memory data store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;

public final class QueryEngine {
    private static final Pattern SUM = Pattern.compile("(?i)sum\\((.+)\\)");

    private QueryEngine() {
    }

    /** A stored row with one element chosen for each collection the query walks through. */
    static final class Context {
        private final DynamicObject row;
        private final Map<String, DynamicObject> bound;

        Context(DynamicObject row, Map<String, DynamicObject> bound) {
            this.row = row;
            this.bound = bound;
        }

        Object value(String path) {
            Object current = row;
            String prefix = "";
            String[] segments = path.split("\\.");
            for (int i = 0; i < segments.length && current != null; i++) {
                String seg = segments[i];
                if (current instanceof DynamicObject) {
                    current = ((DynamicObject) current).get(seg);
                } else if (!"id".equals(seg)) {
                    current = null;
                }
                prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
                if (current instanceof DynamicObjectCollection) {
                    List<DynamicObject> rows = (DynamicObjectCollection) current;
                    current = bound.containsKey(prefix) ? bound.get(prefix) : rows.isEmpty() ? null : rows.get(0);
                }
            }
            return current;
        }
    }

    /** The stored rows of which some element combination passes all filters. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : DataStore.rows(entity)) {
            if (!matches(row, filters, fieldsOf(filters)).isEmpty()) {
                result.add(row);
            }
        }
        return result;
    }

    /** Flat rows keyed by alias (or path); one row per collection element walked; sum(x) aggregates. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> columns = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("(?i)\\s+as\\s+");
            Matcher sum = SUM.matcher(parts[0].trim());
            String path = sum.matches() ? sum.group(1).trim() : parts[0].trim();
            columns.add(new String[] {path, parts.length > 1 ? parts[1].trim() : parts[0].trim(), sum.matches() ? "sum" : null});
        }
        List<String[]> orders = new ArrayList<>();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String order : orderBy.split(",")) {
                orders.add(order.trim().split("\\s+"));
            }
        }
        List<String> paths = fieldsOf(filters);
        columns.forEach(c -> paths.add(c[0]));
        orders.forEach(o -> paths.add(o[0]));
        List<Context> kept = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(DataStore.rows(entity))) {
            kept.addAll(matches(row, filters, paths));
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i);
            boolean desc = order.length > 1 && "desc".equalsIgnoreCase(order[1]);
            kept.sort((a, b) -> (desc ? -1 : 1) * QFilter.compare(a.value(order[0]), b.value(order[0])));
        }
        boolean aggregate = columns.stream().anyMatch(c -> c[2] != null);
        Map<List<Object>, DynamicObject> groups = new LinkedHashMap<>();
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Context ctx : kept) {
            List<Object> key = new ArrayList<>();
            DynamicObject out = new DynamicObject();
            for (String[] column : columns) {
                Object value = ctx.value(column[0]);
                value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
                out.set(column[1], value);
                if (column[2] == null) {
                    key.add(value);
                }
            }
            if (!aggregate) {
                result.add(out);
                continue;
            }
            DynamicObject group = groups.putIfAbsent(key, out);
            if (group != null) {
                for (String[] column : columns) {
                    if (column[2] != null) {
                        group.set(column[1], add(group.getBigDecimal(column[1]), out.getBigDecimal(column[1])));
                    }
                }
            } else {
                columns.stream().filter(c -> c[2] != null)
                    .forEach(c -> out.set(c[1], add(null, out.getBigDecimal(c[1]))));
            }
        }
        if (aggregate) {
            if (groups.isEmpty() && columns.stream().allMatch(c -> c[2] != null)) {
                DynamicObject empty = new DynamicObject();
                columns.forEach(c -> empty.set(c[1], null));
                groups.put(Collections.emptyList(), empty);
            }
            result.addAll(groups.values());
        }
        return result;
    }

    private static BigDecimal add(BigDecimal a, BigDecimal b) {
        return a == null ? b : b == null ? a : a.add(b);
    }

    private static List<String> fieldsOf(QFilter[] filters) {
        List<String> fields = new ArrayList<>();
        if (filters != null) {
            Arrays.stream(filters).filter(f -> f != null).forEach(f -> fields.addAll(f.fields()));
        }
        return fields;
    }

    /** The element combinations of the row (over the collections the paths walk) passing all filters. */
    private static List<Context> matches(DynamicObject row, QFilter[] filters, List<String> paths) {
        Set<String> prefixes = new LinkedHashSet<>();
        for (String path : paths) {
            String[] segments = path.split("\\.");
            for (int i = 1; i <= segments.length; i++) {
                String prefix = String.join(".", Arrays.copyOf(segments, i));
                if (collectionAt(row, prefix) != null) {
                    prefixes.add(prefix);
                    break;
                }
            }
        }
        List<Map<String, DynamicObject>> combos = new ArrayList<>();
        combos.add(new HashMap<>());
        for (String prefix : prefixes) {
            List<DynamicObject> elements = new ArrayList<>(collectionAt(row, prefix));
            if (elements.isEmpty()) {
                elements.add(null);
            }
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> combo : combos) {
                for (DynamicObject element : elements) {
                    Map<String, DynamicObject> bound = new HashMap<>(combo);
                    bound.put(prefix, element);
                    next.add(bound);
                }
            }
            combos = next;
        }
        List<Context> passed = new ArrayList<>();
        for (Map<String, DynamicObject> bound : combos) {
            Context ctx = new Context(row, bound);
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(ctx))) {
                passed.add(ctx);
            }
        }
        return passed;
    }

    private static DynamicObjectCollection collectionAt(DynamicObject row, String prefix) {
        Object value = row;
        for (String seg : prefix.split("\\.")) {
            value = value instanceof DynamicObject ? ((DynamicObject) value).get(seg) : null;
        }
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }
}
