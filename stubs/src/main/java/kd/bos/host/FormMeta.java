// Stand-in of the host platform: the metadata of a form or entity, read from metadata/<id>.json on the classpath.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public final class FormMeta {
    private static final Map<String, FormMeta> CACHE = new HashMap<>();

    public final String id;
    public final String name;
    public final String kind;
    public final List<String> plugins;
    public final String queryPlugin;
    public final List<Field> fields = new ArrayList<>();
    public final Map<String, String> controls = new LinkedHashMap<>();
    public final List<String> columns;
    private final JSONObject operations;

    /** A field of the form: key, type (text, date, datetime, combo, boolean, basedata, mulbasedata, ...). */
    public static final class Field {
        public final String key;
        public final String type;
        public final String entity;
        public final Object defaultValue;

        Field(JSONObject json) {
            key = json.getString("key");
            type = String.valueOf(json.getString("type"));
            entity = json.getString("entity");
            defaultValue = json.get("default");
        }
    }

    private FormMeta(String id, JSONObject json) {
        this.id = id;
        name = json.getString("name");
        kind = json.getString("kind");
        plugins = strings(json.getJSONArray("plugins"));
        queryPlugin = json.getString("queryPlugin");
        JSONArray given = json.getJSONArray("fields");
        for (int i = 0; given != null && i < given.size(); i++) {
            fields.add(new Field(given.getJSONObject(i)));
        }
        JSONObject ctrls = json.getJSONObject("controls");
        if (ctrls != null) {
            ctrls.forEach((k, v) -> controls.put(k, String.valueOf(v)));
        }
        columns = strings(json.getJSONArray("columns"));
        operations = json.getJSONObject("operations");
    }

    /** The metadata of the id, or null when there is no file. */
    public static synchronized FormMeta find(String id) {
        if (!CACHE.containsKey(id)) {
            CACHE.put(id, read(id));
        }
        return CACHE.get(id);
    }

    public static FormMeta get(String id) {
        FormMeta meta = find(id);
        if (meta == null) {
            throw new IllegalArgumentException("no metadata/" + id + ".json on the classpath");
        }
        return meta;
    }

    public boolean isReport() {
        return "report".equals(kind);
    }

    public Field field(String key) {
        for (Field field : fields) {
            if (field.key.equals(key)) {
                return field;
            }
        }
        return null;
    }

    /** The plug-in classes of an operation (e.g. "save"). */
    public List<String> operationPlugins(String operation) {
        return strings(operations == null ? null : operations.getJSONArray(operation));
    }

    /** A value as the field keeps it: dates as Date, booleans as Boolean, references as ids (or records). */
    public Object convert(String key, Object value) {
        Field field = field(key);
        if (field == null || value == null) {
            return value;
        }
        switch (field.type) {
            case "date":
            case "datetime":
                return DynamicObject.toDate(value);
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
            case "basedata":
                return id(value);
            case "mulbasedata":
                Collection<?> items = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
                List<Object> ids = new ArrayList<>();
                for (Object item : items) {
                    ids.add(id(item));
                }
                return ids;
            default:
                return value;
        }
    }

    private static Object id(Object value) {
        if (value instanceof Map) {
            value = ((Map<?, ?>) value).get("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("-?\\d+")) {
            return Long.valueOf((String) value);
        }
        return value;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private static FormMeta read(String id) {
        String resource = "metadata/" + id + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : FormMeta.class.getClassLoader()).getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return new FormMeta(id, JSON.parseObject(scanner.hasNext() ? scanner.next() : "{}"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
