/*
 * Loads the scenario into Host, then runs each step in order and prints one output line per step.
 * Before a step, run takes a store snapshot and the current view's record; perform dispatches on
 * the step's key; afterwards both are diffed. The view field is the state shared by all steps: an
 * open step replaces it, a child open passes the previous view as parent, and every other step
 * acts on it.
 */
package kd.taxc.tctsa.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.business.reportitems.EnterpriseFillQueryImportHelper;
import kd.taxc.tctsa.common.threadpools.ThreadPoolsService;
import kd.taxc.tctsa.formplugin.eventcenter.threadPools.TjsjbWriteBackThreadTaskService;

/**
 * Runs a scenario file {"data": {...}, "user": {...}, "steps": [...]} the way the host would, printing one
 * JSON line per step: the step, what the view recorded that changed, and the store rows the step changed.
 * Steps act on the form opened last.
 */
public class Runner {
    /**
     * Entities that importCheck reads in full to build its lookup maps.
     */
    private static final String REPORT_ITEMS = "tctsa_report_items";
    private static final String ASSIGNS = "tctsa_fixed_assign";
    /**
     * Null until the first open step.
     */
    private FormView view;

    public static void main(String[] args) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        // OrderedField keeps the keys in file order, so the step echoed in each output line reads
        // as written.
        JSONObject scenario = JSON.parseObject(text, Feature.OrderedField);
        Host.loadScenario(scenario);
        Runner runner = new Runner();
        for (Object step : scenario.getJSONArray("steps")) {
            System.out.println(runner.run((JSONObject) step));
        }
    }

    String run(JSONObject step) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("step", step);
        // The snapshot is taken before perform, so the store diff holds only this step's changes.
        Object snapshot = DataStore.snapshot();
        // The view is kept before the step runs, so run can tell whether the step replaced it by
        // opening another form.
        FormView acted = view;
        Map<String, Object> before = view == null ? new LinkedHashMap<>() : view.record();
        try {
            Object result = perform(step);
            if (result != null) {
                out.put("result", Host.plain(result));
            }
        } catch (RuntimeException e) {
            out.put("error", e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        if (view != null) {
            // After an open, the new form is compared against an empty record, so every non-empty
            // entry of it is printed.
            Map<String, Object> changed = changes(view == acted ? before : new LinkedHashMap<>(), view.record());
            if (step.containsKey("search")) {
                // The view's rows entry is left out for search steps; their result holds what
                // Host.search returned.
                changed.remove("rows");
            }
            out.put("view", changed);
        }
        out.put("store", Host.plain(DataStore.diff(snapshot)));
        // Dates print as yyyy-MM-dd, null map values stay in the output, and with
        // circular-reference detection off a repeated object prints in full rather than as a
        // fastjson reference.
        return JSON.toJSONStringWithDateFormat(out, "yyyy-MM-dd", SerializerFeature.WriteMapNullValue,
            SerializerFeature.DisableCircularReferenceDetect);
    }

    @SuppressWarnings("unchecked")
    private Object perform(JSONObject step) {
        // The first matching key in this order wins, so a step with both open and set only opens.
        if (step.containsKey("open")) {
            view = Host.open(step.getString("open"), (Map<String, Object>) value(step.get("params")),
                step.getBooleanValue("child") ? view : null);
        } else if (step.containsKey("set")) {
            Host.setValue(view, step.getString("set"), value(step.get("value")));
        } else if (step.containsKey("itemClick")) {
            Host.itemClick(view, step.getString("itemClick"));
        } else if (step.containsKey("customEvent")) {
            Host.customEvent(view, step.getString("customEvent"), step.getString("eventName"), step.getString("args"));
        } else if (step.containsKey("afterDoOperation")) {
            Host.afterDoOperation(view, step.getString("afterDoOperation"));
        } else if (step.containsKey("f7")) {
            return Host.describe(Host.f7(view, step.getString("f7")));
        } else if (step.containsKey("hyperlink")) {
            Host.hyperLinkClick(view, step.getIntValue("hyperlink"), step.getString("field"));
        } else if (step.containsKey("search")) {
            return Host.search(view);
        } else if (step.containsKey("columns")) {
            List<Map<String, Object>> columns = new ArrayList<>();
            for (ReportColumn column : Host.columns(view)) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("fieldKey", column.getFieldKey());
                c.put("hide", column.isHide());
                columns.add(c);
            }
            return columns;
        } else if (step.containsKey("applyScheme")) {
            // The scheme object is built for the entity of the current view.
            Host.applyScheme(view, Host.newObject(view.getEntityId(), (Map<String, Object>) value(step.get("applyScheme"))));
        } else if (step.containsKey("save")) {
            String entity = step.getString("save");
            List<DynamicObject> objs = new ArrayList<>();
            for (Object row : step.getJSONArray("rows")) {
                objs.add(Host.newObject(entity, (Map<String, Object>) value(row)));
            }
            OperationResult result = Host.save(entity, objs);
            return result.isSuccess();
        } else if (step.containsKey("upgrade")) {
            IUpgradeService service = (IUpgradeService) newInstance(step.getString("upgrade"));
            // Runs the upgrade for the step's version; the other three arguments are null.
            UpgradeResult result = service.beforeExecuteSqlWithResult(step.getString("ver"), null, null, null);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("success", result.isSuccess());
            r.put("log", result.getLog());
            return r;
        } else if (step.containsKey("writeBack")) {
            TjsjbWriteBackThreadTaskService.executorTjsjbWriteBack(step.getString("writeBack"));
            // Waits for the pool so the rows the background task writes fall inside this step's
            // store diff.
            ThreadPoolsService.getInstance().awaitIdle();
        } else if (step.containsKey("importCheck")) {
            return importCheck(step);
        } else {
            // Reported by run as an error line; later steps still run.
            throw new IllegalArgumentException("unknown step " + step.keySet());
        }
        // Steps that only change state return null, and run then writes no result key.
        return null;
    }

    /**
     * The import checks as an import plug-in runs them on each row: org and assignment, item and period,
     * then the amount. The item map is keyed by item number, the assignment map by item number + "_" + org number.
     */
    private Object importCheck(JSONObject step) {
        Map<String, List<DynamicObject>> items = QueryServiceHelper.query(REPORT_ITEMS,
            "number, name, enable, period, fillingtype, taxtype.number, taxtype.name, description", null)
            .stream().collect(Collectors.groupingBy(r -> r.getString("number")));
        // Keys join item number and org number, e.g. item "A1" at org "O2" gives "A1_O2", to match
        // the org check's lookup.
        Map<String, List<DynamicObject>> assigns = QueryServiceHelper.query(ASSIGNS,
            "number, org.number, planentity.status", null)
            .stream().collect(Collectors.groupingBy(r -> r.getString("number") + "_" + r.getString("org.number")));
        List<Object> results = new ArrayList<>();
        JSONArray rows = step.getJSONArray("importCheck");
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Each row gets its position in the list as its index, the same i the field error is
            // logged under.
            ImportBillData data = new ImportBillData(i);
            ImportLogger logger = new ImportLogger();
            // The && short-circuits: the period and item check runs only when the org check
            // passed.
            boolean passed = EnterpriseFillQueryImportHelper.checkOrgAndExist(row, data, logger, assigns)
                && EnterpriseFillQueryImportHelper.checkPeriodAndItem(row, data, logger, items);
            // The field check runs only for rows that passed both checks; it returns a message, or
            // null when the row is fine.
            String fieldError = passed ? EnterpriseFillQueryImportHelper.checkField(row) : null;
            if (fieldError != null) {
                logger.log(i, fieldError).fail();
                passed = false;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("passed", passed);
            result.put("log", logger.getEntries());
            result.put("row", row);
            results.add(result);
        }
        return results;
    }

    /** JSON values as plain Java: integral numbers as Long, objects as maps, arrays as lists. */
    private static Object value(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) json).forEach((k, v) -> map.put(k, value(v)));
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (Object item : (JSONArray) json) {
                list.add(value(item));
            }
            return list;
        }
        // fastjson reads small integers as Integer; both Integer and Short become Long, e.g. 5
        // becomes 5L, while Long, BigDecimal and strings pass through unchanged.
        if (json instanceof Integer || json instanceof Short) {
            return ((Number) json).longValue();
        }
        return json;
    }

    /** The entries of the record that changed: changed map entries, list elements added, other new values. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> changes(Map<String, Object> before, Map<String, Object> after) {
        Map<String, Object> out = new LinkedHashMap<>();
        after.forEach((key, now) -> {
            Object old = before.get(key);
            // && binds before ||: an entry is skipped when it is unchanged, or when it is new and
            // holds an empty map or list.
            if (Objects.equals(old, now) || old == null && (now instanceof Map && ((Map<?, ?>) now).isEmpty()
                || now instanceof List && ((List<?>) now).isEmpty())) {
                return;
            }
            // Inside a map only added or changed keys are reported; a removed key is not, so a
            // change made only of removals prints an empty map.
            if (old instanceof Map && now instanceof Map) {
                Map<String, Object> was = (Map<String, Object>) old;
                Map<String, Object> changed = new LinkedHashMap<>();
                ((Map<String, Object>) now).forEach((k, v) -> {
                    if (!was.containsKey(k) || !Objects.equals(was.get(k), v)) {
                        changed.put(k, v);
                    }
                });
                out.put(key, changed);
            } else if (old instanceof List && now instanceof List && ((List<?>) now).size() >= ((List<?>) old).size()
                && ((List<?>) now).subList(0, ((List<?>) old).size()).equals(old)) {
                out.put(key, ((List<?>) now).subList(((List<?>) old).size(), ((List<?>) now).size()));
            } else {
                // Covers scalars, type changes and values that became null.
                out.put(key, now);
            }
        });
        return out;
    }

    private static Object newInstance(String className) {
        try {
            // Needs a public no-argument constructor; reflective failures surface as
            // IllegalStateException, which run reports as an error.
            return Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
