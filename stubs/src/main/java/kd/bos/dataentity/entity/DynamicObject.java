// Stand-in of the host platform: a data record, its values kept by name in insertion order.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A free-form record (query rows). */
    public DynamicObject() {
        this(null);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The live values by name. */
    public Map<String, Object> values() {
        return values;
    }

    /** A dotted path follows references (unless it is a key itself); through a collection it reads the first element. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0 && values.containsKey(path)) {
            return values.get(path);
        }
        String head = dot < 0 ? path : path.substring(0, dot);
        IDataEntityProperty prop = type == null ? null : type.findProperty(head);
        Object value = prop != null ? prop.getValue(this) : values.get(head);
        if (dot < 0) {
            return value;
        }
        String rest = path.substring(dot + 1);
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            value = rows.isEmpty() ? null : rows.get(0);
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get(rest);
        }
        return "id".equals(rest) ? value : null;
    }

    public void set(String name, Object value) {
        IDataEntityProperty prop = type == null ? null : type.findProperty(name);
        if (prop != null) {
            prop.setValue(this, value);
        } else {
            values.put(name, value);
        }
    }

    /**
     * The index counts values in the order they were first set, whereas the platform indexes by
     * the type's property list.
     */
    public Object get(int index) {
        return new ArrayList<>(values.values()).get(index);
    }

    /**
     * Here this is always the value named "id", whereas the platform reads the type's primary-key
     * property.
     */
    public Object getPkValue() {
        return get("id");
    }

    public long getLong(String path) {
        return toLong(get(path));
    }

    public String getString(String path) {
        return toText(get(path));
    }

    public Date getDate(String path) {
        return toDate(get(path));
    }

    public BigDecimal getBigDecimal(String path) {
        return toDecimal(get(path));
    }

    public BigDecimal getBigDecimal(int index) {
        return toDecimal(get(index));
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** Creates (and keeps) an empty collection when the value is absent. */
    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = get(path);
        if (value == null && path.indexOf('.') < 0) {
            value = new DynamicObjectCollection();
            values.put(path, value);
        }
        return (DynamicObjectCollection) value;
    }

    public static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return 0L;
        }
        return new BigDecimal(value.toString().trim()).longValue();
    }

    public static String toText(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value.toString();
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public static BigDecimal toDecimal(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }
}
