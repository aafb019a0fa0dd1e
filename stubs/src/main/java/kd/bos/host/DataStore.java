// Stand-in of the host platform: the in-memory data store (entity -> rows) and the entity types.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.SimpleProp;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

public final class DataStore {
    private static final Map<String, List<DynamicObject>> ROWS = new LinkedHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static long lastId;

    private DataStore() {
    }

    public static void clear() {
        ROWS.clear();
        lastId = 0L;
    }

    /** Loads scenario data: entity -> array of rows. */
    public static void load(JSONObject data) {
        for (String entity : data.keySet()) {
            MainEntityType type = type(entity);
            List<DynamicObject> rows = rows(entity);
            for (Object row : data.getJSONArray(entity)) {
                DynamicObject obj = toObject(type, (JSONObject) row);
                rows.add(obj);
                if (obj.getPkValue() instanceof Long) {
                    lastId = Math.max(lastId, (Long) obj.getPkValue());
                }
            }
        }
        for (String entity : data.keySet()) {
            for (DynamicObject row : rows(entity)) {
                link(row);
            }
        }
    }

    /** The live rows of an entity. */
    public static List<DynamicObject> rows(String entity) {
        return ROWS.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static DynamicObject find(String entity, Object id) {
        for (DynamicObject row : ROWS.getOrDefault(entity, new ArrayList<>())) {
            if (sameId(row.getPkValue(), id)) {
                return row;
            }
        }
        return null;
    }

    /** Inserts or replaces by id; a new id is given when absent. */
    public static void save(String entity, DynamicObject obj) {
        Object id = obj.getPkValue();
        if (id == null || "".equals(id) || id instanceof Number && ((Number) id).longValue() == 0L) {
            obj.set("id", newId());
        }
        List<DynamicObject> rows = rows(entity);
        for (int i = 0; i < rows.size(); i++) {
            if (sameId(rows.get(i).getPkValue(), obj.getPkValue())) {
                rows.set(i, obj);
                return;
            }
        }
        rows.add(obj);
    }

    public static void delete(String entity, Object id) {
        rows(entity).removeIf(row -> sameId(row.getPkValue(), id));
    }

    public static long newId() {
        return ++lastId;
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /** The declared type (from metadata/<entity>.json on the classpath), or a plain one. */
    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, DataStore::readType);
    }

    /** The rows as they are now, to restore or compare later. */
    public static Object snapshot() {
        Map<String, Map<DynamicObject, Map<String, Object>>> snap = new LinkedHashMap<>();
        ROWS.forEach((entity, rows) -> {
            Map<DynamicObject, Map<String, Object>> copies = new IdentityHashMap<>();
            rows.forEach(row -> copies.put(row, copy(row.values())));
            snap.put(entity, copies);
        });
        return snap;
    }

    /** Puts the store back as it was at the snapshot (same row objects, old values). */
    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        Map<String, Map<DynamicObject, Map<String, Object>>> snap =
            (Map<String, Map<DynamicObject, Map<String, Object>>>) snapshot;
        ROWS.keySet().retainAll(snap.keySet());
        snap.forEach((entity, copies) -> {
            List<DynamicObject> rows = rows(entity);
            rows.clear();
            copies.forEach((row, values) -> {
                row.values().clear();
                row.values().putAll(copy(values));
                rows.add(row);
            });
        });
    }

    /** Rows added or changed since the snapshot, per entity. */
    @SuppressWarnings("unchecked")
    public static Map<String, List<DynamicObject>> diff(Object snapshot) {
        Map<String, Map<DynamicObject, Map<String, Object>>> snap =
            (Map<String, Map<DynamicObject, Map<String, Object>>>) snapshot;
        Map<String, List<DynamicObject>> changed = new LinkedHashMap<>();
        ROWS.forEach((entity, rows) -> {
            Map<DynamicObject, Map<String, Object>> copies = snap.getOrDefault(entity, new IdentityHashMap<>());
            for (DynamicObject row : rows) {
                if (!copies.containsKey(row) || !same(copies.get(row), row.values())) {
                    changed.computeIfAbsent(entity, k -> new ArrayList<>()).add(row);
                }
            }
        });
        return changed;
    }

    private static Map<String, Object> copy(Map<String, Object> values) {
        Map<String, Object> copy = new LinkedHashMap<>();
        values.forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject c = new DynamicObject(row.getDynamicObjectType());
                    c.values().putAll(copy(row.values()));
                    rows.add(c);
                }
                v = rows;
            }
            copy.put(k, v);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static boolean same(Map<String, Object> a, Map<String, Object> b) {
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> e : a.entrySet()) {
            Object x = e.getValue();
            Object y = b.get(e.getKey());
            if (x instanceof DynamicObjectCollection && y instanceof DynamicObjectCollection) {
                List<DynamicObject> xs = (List<DynamicObject>) x;
                List<DynamicObject> ys = (List<DynamicObject>) y;
                if (xs.size() != ys.size()) {
                    return false;
                }
                for (int i = 0; i < xs.size(); i++) {
                    if (!same(xs.get(i).values(), ys.get(i).values())) {
                        return false;
                    }
                }
            } else if (!Objects.equals(x, y)) {
                return false;
            }
        }
        return true;
    }

    /** Ids are equal by value when both are numbers, else by their text. */
    public static boolean sameId(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a.toString().equals(b.toString());
    }

    private static DynamicObject toObject(DynamicObjectType type, JSONObject json) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            IDataEntityProperty prop = type == null ? null : type.findProperty(e.getKey());
            Object value = e.getValue();
            if (prop instanceof BasedataProp && value instanceof JSONObject) {
                value = toObject(((BasedataProp) prop).getDynamicComplexPropertyType(), (JSONObject) value);
            } else if (prop instanceof MulBasedataProp && value instanceof JSONArray) {
                value = toRows((MulBasedataProp) prop, (JSONArray) value);
            } else if (!(prop instanceof TextProp || prop instanceof ComboProp) || !(value instanceof String)) {
                value = convert(e.getKey(), value);
            }
            obj.values().put(e.getKey(), value);
        }
        return obj;
    }

    private static DynamicObjectCollection toRows(MulBasedataProp prop, JSONArray items) {
        DynamicObjectType itemType = prop.getDynamicCollectionItemPropertyType();
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object item : items) {
            DynamicObject row;
            if (item instanceof JSONObject && ((JSONObject) item).containsKey("fbasedataid")) {
                row = toObject(itemType, (JSONObject) item);
            } else {
                row = new DynamicObject(itemType);
                row.values().put("fbasedataid", item instanceof JSONObject
                    ? toObject(DataStore.type(prop.getRefEntity()), (JSONObject) item) : convert("id", item));
            }
            rows.add(row);
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String key, Object value) {
        if (value instanceof JSONObject) {
            return toObject(new DynamicObjectType(key), (JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List list = array.isEmpty() || array.get(0) instanceof JSONObject
                ? new DynamicObjectCollection() : new ArrayList<>();
            for (Object item : array) {
                list.add(convert(key, item));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            return DynamicObject.toDate(value);
        }
        return value;
    }

    /** Links references of declared basedata properties to the stored records. */
    private static void link(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        if (type != null) {
            for (IDataEntityProperty prop : type.getProperties()) {
                Object value = obj.values().get(prop.getName());
                if (prop instanceof BasedataProp && value != null) {
                    DynamicObject stored = find(((BasedataProp) prop).getRefEntity(), value);
                    prop.setValue(obj, stored != null ? stored : value);
                }
            }
        }
        for (Object value : obj.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    link(row);
                }
            }
        }
    }

    private static MainEntityType readType(String entity) {
        MainEntityType type = new MainEntityType(entity);
        JSONObject meta = readJson("metadata/" + entity + ".json");
        JSONArray fields = meta == null ? null : meta.getJSONArray("fields");
        if (fields == null) {
            return type;
        }
        for (Object f : fields) {
            JSONObject field = (JSONObject) f;
            String key = field.getString("key");
            String name = field.getString("name");
            String ref = field.getString("entity");
            String kind = String.valueOf(field.getString("type"));
            IDataEntityProperty prop;
            if ("text".equals(kind)) {
                prop = new TextProp(key, name);
            } else if ("date".equals(kind)) {
                prop = new DateProp(key, name);
            } else if ("datetime".equals(kind)) {
                prop = new DateTimeProp(key, name);
            } else if ("boolean".equals(kind)) {
                prop = new BooleanProp(key, name);
            } else if ("combo".equals(kind)) {
                LinkedHashMap<String, String> items = new LinkedHashMap<>();
                JSONObject given = field.getJSONObject("items");
                if (given != null) {
                    given.forEach((k, v) -> items.put(k, String.valueOf(v)));
                }
                prop = new ComboProp(key, name, items);
            } else if ("basedata".equals(kind)) {
                prop = new BasedataProp(key, name, ref);
            } else if ("mulbasedata".equals(kind)) {
                prop = new MulBasedataProp(key, name, ref);
            } else {
                prop = new SimpleProp(key, name);
            }
            type.addProperty(prop);
        }
        return type;
    }

    private static JSONObject readJson(String resource) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : DataStore.class.getClassLoader()).getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
