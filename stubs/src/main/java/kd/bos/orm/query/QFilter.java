// Stand-in of the host platform: a query condition "field cp value", combinable with and/or.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Conditions joined left to right: {"AND"|"OR", QFilter}. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"AND", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"OR", filter});
        return this;
    }

    /** The fields this filter reads. */
    List<String> fields() {
        List<String> fields = new ArrayList<>();
        fields.add(property);
        nests.forEach(n -> fields.addAll(((QFilter) n[1]).fields()));
        return fields;
    }

    boolean test(QueryEngine.Context ctx) {
        boolean result = testSelf(ctx.value(property));
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(ctx);
            result = "AND".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(Object fieldValue) {
        switch (cp) {
            case "=":
                return compare(fieldValue, value) == 0;
            case ">=":
                return fieldValue != null && value != null && compare(fieldValue, value) >= 0;
            case "<=":
                return fieldValue != null && value != null && compare(fieldValue, value) <= 0;
            case "in":
                Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return items != null && items.stream().anyMatch(item -> compare(fieldValue, item) == 0);
            case "like":
                String text = DynamicObject.toText(fieldValue);
                // Only % works as a wildcard in this stub, and the whole text must match; the
                // platform's QFilter becomes an SQL like, where _ also stands for any one
                // character.
                String regex = Arrays.stream(String.valueOf(value).split("%", -1)).map(Pattern::quote)
                    .collect(Collectors.joining(".*"));
                return text != null && text.matches(regex);
            default:
                // This stub evaluates only =, >=, <=, in and like, and any other operator (such as
                // !=, >, < or not in) throws here, unlike the platform's QFilter, which accepts
                // them.
                throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    /** Numbers compare by value; anything else (dates, references by id) by its text; null first. */
    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return DynamicObject.toDecimal(a.toString()).compareTo(DynamicObject.toDecimal(b.toString()));
        }
        return DynamicObject.toText(a).compareTo(DynamicObject.toText(b));
    }

    @Override
    public String toString() {
        boolean hasOr = nests.stream().anyMatch(n -> "OR".equals(n[0]));
        StringBuilder sb = new StringBuilder(hasOr ? "(" + self() + ")" : self());
        for (Object[] nest : nests) {
            QFilter f = (QFilter) nest[1];
            String part = f.toString();
            sb.append(' ').append(nest[0]).append(' ')
                .append(hasOr || !f.nests.isEmpty() ? "(" + part + ")" : part);
        }
        return sb.toString();
    }

    private String self() {
        String text;
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            text = items.stream().map(DynamicObject::toText).collect(Collectors.joining(",", "(", ")"));
        } else {
            text = DynamicObject.toText(value);
        }
        return property + " " + cp + " " + text;
    }

    /** Reads back what toString writes. */
    public static QFilter parse(String text) {
        int[] pos = {0};
        return parseExpr(text, pos);
    }

    private static QFilter parseExpr(String s, int[] pos) {
        QFilter result = parseTerm(s, pos);
        while (pos[0] < s.length() && s.charAt(pos[0]) != ')') {
            if (s.startsWith(" AND ", pos[0])) {
                pos[0] += 5;
                result.and(parseTerm(s, pos));
            } else if (s.startsWith(" OR ", pos[0])) {
                pos[0] += 4;
                result.or(parseTerm(s, pos));
            } else {
                throw new IllegalArgumentException("cannot parse filter: " + s);
            }
        }
        return result;
    }

    private static QFilter parseTerm(String s, int[] pos) {
        if (s.charAt(pos[0]) == '(') {
            pos[0]++;
            QFilter inner = parseExpr(s, pos);
            pos[0]++;
            return inner;
        }
        int end1 = s.indexOf(' ', pos[0]);
        int end2 = s.indexOf(' ', end1 + 1);
        String property = s.substring(pos[0], end1);
        String cp = s.substring(end1 + 1, end2);
        pos[0] = end2 + 1;
        if ("in".equals(cp)) {
            int close = s.indexOf(')', pos[0]);
            String list = s.substring(pos[0] + 1, close);
            pos[0] = close + 1;
            List<Object> items = new ArrayList<>();
            for (String item : list.isEmpty() ? new String[0] : list.split(",")) {
                items.add(parseValue(item));
            }
            return new QFilter(property, cp, items);
        }
        int end = s.length();
        for (String stop : new String[] {" AND ", " OR ", ")"}) {
            int at = s.indexOf(stop, pos[0]);
            if (at >= 0 && at < end) {
                end = at;
            }
        }
        String value = s.substring(pos[0], end);
        pos[0] = end;
        return new QFilter(property, cp, parseValue(value));
    }

    private static Object parseValue(String text) {
        if ("null".equals(text)) {
            return null;
        }
        if (text.matches("-?\\d{1,18}")) {
            return Long.valueOf(text);
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(text);
        }
        if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return DynamicObject.toDate(text);
        }
        return text;
    }
}
