// Stand-in of the host platform: the host core that opens forms, fires plug-in events, runs report queries and operations.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.SimpleProp;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public final class Host {
    private Host() {
    }

    /** Fills the store with the scenario's data and sets the current user. */
    public static void loadScenario(JSONObject scenario) {
        DataStore.clear();
        JSONObject data = scenario.getJSONObject("data");
        if (data != null) {
            DataStore.load(data);
        }
        JSONObject user = scenario.getJSONObject("user");
        if (user != null) {
            Object perm = user.get("permOrgs");
            List<Long> permOrgs = null;
            if (perm instanceof JSONArray) {
                permOrgs = new ArrayList<>();
                for (Object org : (JSONArray) perm) {
                    permOrgs.add(((Number) org).longValue());
                }
            }
            Session.set(user.getLongValue("id"), user.getLongValue("org"), permOrgs);
        }
    }

    /**
     * Opens a form: registerListener, afterCreateNewData, for a report initDefaultQueryParam (its items
     * written into the fields of the same name); a search asked for meanwhile runs at once, on the fields as they are.
     */
    public static FormView open(String formId, Map<String, Object> customParams, IFormView parent) {
        FormMeta meta = FormMeta.get(formId);
        FormShowParameter parameter = meta.isReport() ? new ReportShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(meta.name);
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
        }
        FormView view = new FormView(meta, parameter, (FormView) parent);
        for (String name : meta.plugins) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) newInstance(name);
            plugin.setView(view);
            view.plugins.add(plugin);
        }
        // Only registerListener and afterCreateNewData are fired when a form opens here, whereas
        // the platform also fires other lifecycle events such as initialize, beforeBindData and
        // afterBindData.
        EventObject event = new EventObject(view);
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.registerListener(event);
        }
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.afterCreateNewData(event);
        }
        if (meta.isReport()) {
            ReportQueryParam defaults = new ReportQueryParam(new FilterInfo(), parameter.getCustomParams());
            view.queryParam = defaults;
            for (AbstractReportFormPlugin plugin : reportPlugins(view)) {
                plugin.initDefaultQueryParam(defaults);
            }
            for (FilterItemInfo item : defaults.getFilter().getFilterItems()) {
                if (meta.field(item.getPropName()) != null) {
                    view.getModel().setValue(item.getPropName(), item.getValue());
                }
            }
        }
        return view;
    }

    /** User input: sets the value and fires propertyChanged when it changed. */
    public static void setValue(FormView view, String key, Object value) {
        Object old = view.getModel().getValue(key);
        Object oldPlain = plain(old);
        view.getModel().setValue(key, value);
        Object now = view.getModel().getValue(key);
        if (Objects.equals(oldPlain, plain(now))) {
            return;
        }
        IDataEntityProperty prop = view.getModel().getDataEntity().getDynamicObjectType().findProperty(key);
        PropertyChangedArgs args = new PropertyChangedArgs(prop != null ? prop : new SimpleProp(key, key), new ChangeData(old, now));
        for (AbstractFormPlugin plugin : new ArrayList<>(view.plugins)) {
            plugin.propertyChanged(args);
        }
    }

    /** A click on a toolbar item; it reaches the plug-ins that registered item click listeners. */
    public static void itemClick(FormView view, String key) {
        ItemClickEvent event = new ItemClickEvent(key);
        for (AbstractFormPlugin plugin : new ArrayList<>(view.itemClickPlugins)) {
            plugin.itemClick(event);
        }
    }

    public static void customEvent(FormView view, String key, String eventName, String args) {
        CustomEventArgs event = new CustomEventArgs(key, eventName, args);
        for (AbstractFormPlugin plugin : new ArrayList<>(view.plugins)) {
            plugin.customEvent(event);
        }
    }

    public static void afterDoOperation(FormView view, String opKey) {
        AfterDoOperationEventArgs event = new AfterDoOperationEventArgs(opKey);
        for (AbstractFormPlugin plugin : new ArrayList<>(view.plugins)) {
            plugin.afterDoOperation(event);
        }
    }

    /** Opens the picker of a reference field: its listeners adjust the list parameter, which is returned. */
    public static ListShowParameter f7(FormView view, String fieldKey) {
        FormMeta.Field field = view.meta.field(fieldKey);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(field == null ? fieldKey : field.entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(parameter);
        for (BeforeF7SelectListener listener : view.f7Listeners.getOrDefault(fieldKey, Collections.emptyList())) {
            listener.beforeF7Select(event);
        }
        return parameter;
    }

    /** A click on a hyperlink cell of a row of the last query. */
    public static void hyperLinkClick(FormView view, int rowIndex, String fieldName) {
        HyperLinkClickEvent event = new HyperLinkClickEvent(fieldName, rowIndex, view.rows.get(rowIndex));
        for (HyperLinkClickListener listener : new ArrayList<>(view.hyperLinkListeners)) {
            listener.hyperLinkClick(event);
        }
    }

    /**
     * The report query cycle: filter from the fields, verifyQuery (false stops), beforeQuery, the query
     * plug-in, afterQuery, then the filter summary.
     */
    public static List<DynamicObject> search(FormView view) {
        ReportQueryParam param = new ReportQueryParam(filter(view), view.getFormShowParameter().getCustomParams());
        view.queryParam = param;
        List<AbstractReportFormPlugin> plugins = reportPlugins(view);
        for (AbstractReportFormPlugin plugin : plugins) {
            if (!plugin.verifyQuery(param)) {
                return new ArrayList<>();
            }
        }
        for (AbstractReportFormPlugin plugin : plugins) {
            plugin.beforeQuery(param);
        }
        view.rows = view.meta.queryPlugin == null ? new ArrayList<>()
            : rows(((AbstractReportListDataPlugin) newInstance(view.meta.queryPlugin)).query(param, null));
        for (AbstractReportFormPlugin plugin : plugins) {
            plugin.afterQuery(param);
        }
        FormatShowFilterEvent event = new FormatShowFilterEvent();
        for (AbstractReportFormPlugin plugin : plugins) {
            plugin.formatDisplayFilterField(event);
        }
        view.filterText = event.getFormatedFilterString();
        return view.rows;
    }

    /** The metadata columns after the plug-ins' afterCreateColumn. */
    public static List<ReportColumn> columns(FormView view) {
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (String key : view.meta.columns) {
            columns.add(new ReportColumn(key));
        }
        CreateColumnEvent event = new CreateColumnEvent(columns);
        for (AbstractReportFormPlugin plugin : reportPlugins(view)) {
            plugin.afterCreateColumn(event);
        }
        List<ReportColumn> result = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn) {
                result.add((ReportColumn) column);
            }
        }
        return result;
    }

    /**
     * Writes a saved filter scheme's field values into the model and the report's filter, then calls
     * afterSetModelValue.
     */
    public static void applyScheme(FormView view, DynamicObject scheme) {
        for (Map.Entry<String, Object> e : scheme.values().entrySet()) {
            if (view.meta.field(e.getKey()) != null) {
                view.getModel().setValue(e.getKey(), e.getValue());
            }
        }
        view.queryParam = new ReportQueryParam(filter(view), view.getFormShowParameter().getCustomParams());
        for (AbstractReportFormPlugin plugin : reportPlugins(view)) {
            plugin.afterSetModelValue(scheme);
        }
    }

    /**
     * Saves records of an entity in a new transaction: the "save" operation plug-ins of its metadata
     * (beginOperationTransaction, store, endOperationTransaction); a plug-in failure rolls back and is rethrown.
     */
    public static OperationResult save(String entity, List<DynamicObject> objs) {
        FormMeta meta = FormMeta.find(entity);
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String name : meta == null ? Collections.<String>emptyList() : meta.operationPlugins("save")) {
            plugins.add((AbstractOperationServicePlugIn) newInstance(name));
        }
        DynamicObject[] records = objs.toArray(new DynamicObject[0]);
        try (TXHandle tx = TX.requiresNew()) {
            try {
                for (AbstractOperationServicePlugIn plugin : plugins) {
                    plugin.beginOperationTransaction(new BeginOperationTransactionArgs("save", records));
                }
                for (DynamicObject record : records) {
                    DataStore.save(entity, record);
                }
                for (AbstractOperationServicePlugIn plugin : plugins) {
                    plugin.endOperationTransaction(new EndOperationTransactionArgs("save", records));
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        // The result always reports success and no validators run, whereas the platform's save
        // operation can return a failed result when validation rejects the data.
        return new OperationResult(true, null);
    }

    /** A new record of the entity from plain values (field values converted as the field keeps them). */
    public static DynamicObject newObject(String entity, Map<String, Object> values) {
        FormMeta meta = FormMeta.find(entity);
        DynamicObject obj = new DynamicObject(DataStore.type(entity));
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = e.getValue();
            if (meta != null && meta.field(e.getKey()) != null) {
                value = meta.convert(e.getKey(), value);
            } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
                value = DynamicObject.toDate(value);
            }
            obj.set(e.getKey(), value);
        }
        return obj;
    }

    /** A show parameter as a plain map. */
    public static Map<String, Object> describe(FormShowParameter parameter) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("formId", parameter.getFormId());
        map.put("caption", parameter.getCaption());
        map.put("pageId", parameter.getPageId());
        map.put("showType", plain(parameter.getOpenStyle().getShowType()));
        map.put("targetKey", parameter.getOpenStyle().getTargetKey());
        map.put("customParams", plain(parameter.getCustomParams()));
        if (parameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) parameter;
            map.put("listFilters", plain(list.getListFilterParameter().getQFilters()));
            map.put("treeFilters", list.getTreeFilterParameter() == null ? null : plain(list.getTreeFilterParameter().getQFilters()));
        }
        map.values().removeIf(Objects::isNull);
        return map;
    }

    /**
     * A plain copy for printing: a record becomes a map of its values (a record inside it becomes its id),
     * collections lists, enums and other host objects their text.
     */
    public static Object plain(Object value) {
        return plain(value, false);
    }

    private static Object plain(Object value, boolean inRecord) {
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            if (inRecord && obj.values().containsKey("id")) {
                return obj.getPkValue();
            }
            Map<String, Object> map = new LinkedHashMap<>();
            obj.values().forEach((k, v) -> map.put(k, plain(v, true)));
            return map;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v, false)));
            return map;
        }
        if (value instanceof Object[]) {
            value = Arrays.asList((Object[]) value);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(plain(item, false));
            }
            return list;
        }
        if (value instanceof Enum || value != null && value.getClass().getName().startsWith("kd.bos.")) {
            return value.toString();
        }
        return value;
    }

    private static FilterInfo filter(FormView view) {
        FilterInfo filter = new FilterInfo();
        for (FormMeta.Field field : view.meta.fields) {
            Object value = view.getModel().getValue(field.key);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection records = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject record = row.getDynamicObject("fbasedataid");
                    if (record != null) {
                        records.add(record);
                    }
                }
                value = records.isEmpty() ? null : records;
            } else if ("".equals(value)) {
                value = null;
            }
            filter.getFilterItems().add(new FilterItemInfo(field.key, value));
        }
        return filter;
    }

    private static List<DynamicObject> rows(DataSet dataSet) {
        List<DynamicObject> rows = new ArrayList<>();
        if (dataSet == null) {
            return rows;
        }
        String[] names = dataSet.getRowMeta().getFieldNames();
        for (Row row : dataSet) {
            DynamicObject obj = new DynamicObject();
            for (String name : names) {
                obj.set(name, row.get(name));
            }
            rows.add(obj);
        }
        return rows;
    }

    private static List<AbstractReportFormPlugin> reportPlugins(FormView view) {
        List<AbstractReportFormPlugin> plugins = new ArrayList<>();
        for (AbstractFormPlugin plugin : view.plugins) {
            if (plugin instanceof AbstractReportFormPlugin) {
                plugins.add((AbstractReportFormPlugin) plugin);
            }
        }
        return plugins;
    }

    private static Object newInstance(String className) {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return Class.forName(className, true, loader != null ? loader : Host.class.getClassLoader()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }
}
