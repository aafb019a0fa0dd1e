// Stand-in of the host platform: an open form (model, controls, page cache, plug-ins) and the record of what its plug-ins did.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.filter.ReportFilter;

public class FormView implements IReportView {
    private static int pages;

    public final FormMeta meta;
    private final FormShowParameter showParameter;
    private final FormView parent;
    private final FormModel model;
    private final String pageId = "page" + (++pages);
    private final Map<String, Control> controls = new HashMap<>();
    final List<AbstractFormPlugin> plugins = new ArrayList<>();

    // state kept for controls and plug-in bases
    public final List<AbstractFormPlugin> itemClickPlugins = new ArrayList<>();
    public final Map<String, List<BeforeF7SelectListener>> f7Listeners = new HashMap<>();
    public final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    public ReportQueryParam queryParam;
    List<DynamicObject> rows = new ArrayList<>();
    String filterText;

    // what the plug-ins did
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public final Map<String, String> texts = new LinkedHashMap<>();
    public final Map<String, Object> data = new LinkedHashMap<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final List<Map<String, Object>> shownForms = new ArrayList<>();
    private final List<Map<String, Object>> clientCalls = new ArrayList<>();
    private int refreshes;

    public final IPageCache pageCache = new IPageCache() {
        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public String get(String key) {
            return cache.get(key);
        }
    };

    FormView(FormMeta meta, FormShowParameter showParameter, FormView parent) {
        this.meta = meta;
        this.showParameter = showParameter;
        this.parent = parent;
        model = new FormModel(meta);
        for (FormMeta.Field field : meta.fields) {
            controls.put(field.key, "mulbasedata".equals(field.type) ? new MulBasedataEdit(field.key, this)
                : "basedata".equals(field.type) ? new BasedataEdit(field.key, this) : new FieldEdit(field.key, this));
        }
        meta.controls.forEach((key, type) -> controls.put(key, control(key, type)));
    }

    private Control control(String key, String type) {
        switch (type) {
            case "label":
                return new Label(key, this);
            case "custom":
                return new CustomControl(key, this);
            case "piechart":
                return new PieChart(key, this);
            case "histogramchart":
                return new HistogramChart(key, this);
            case "pointlinechart":
                return new PointLineChart(key, this);
            case "reportlist":
                return new ReportList(key, this);
            case "reportfilter":
                return new ReportFilter(key, this);
            default:
                return new Control(key, this);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // Only records a plain description of the parameter for the view's record and opens
        // nothing, whereas the platform's showForm opens the form on the client.
        shownForms.add(Host.describe(parameter));
    }

    @Override
    public Control getControl(String key) {
        Control control = controls.get(key);
        // A field edit hidden with setVisible(false) gives null here, unlike the platform, which
        // returns the control whatever its visibility.
        return control instanceof FieldEdit && Boolean.FALSE.equals(visible.get(key)) ? null : control;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void showErrorNotification(String text) {
        notify("error", text);
    }

    @Override
    public void showTipNotification(String text) {
        notify("tip", text);
    }

    /**
     * Notifications are only collected for the record and never shown, whereas the platform
     * displays them to the user.
     */
    private void notify(String type, String text) {
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("type", type);
        note.put("text", text);
        notifications.add(note);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    /** Counts the refresh; a report then runs its query again. */
    @Override
    public void refresh() {
        refreshes++;
        if (meta.isReport()) {
            Host.search(this);
        }
    }

    @Override
    public <T> T getService(Class<T> type) {
        if (type != IClientViewProxy.class) {
            return null;
        }
        // The proxy only records each key, method and argument list in the view's record, whereas
        // the platform's client view proxy sends the call to the client.
        IClientViewProxy proxy = (key, method, args) -> {
            Map<String, Object> call = new LinkedHashMap<>();
            call.put("key", key);
            call.put("method", method);
            call.put("args", args);
            clientCalls.add(call);
        };
        return type.cast(proxy);
    }

    @Override
    public String getEntityId() {
        return meta.id;
    }

    /** What the plug-ins did so far, as plain maps and lists. */
    public Map<String, Object> record() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("form", meta.id);
        r.put("values", Host.plain(model.getDataEntity()));
        r.put("visible", new LinkedHashMap<>(visible));
        r.put("texts", new LinkedHashMap<>(texts));
        r.put("data", Host.plain(data));
        r.put("pageCache", new LinkedHashMap<>(cache));
        r.put("notifications", Host.plain(notifications));
        r.put("forms", Host.plain(shownForms));
        r.put("clientCalls", Host.plain(clientCalls));
        r.put("refreshes", refreshes);
        if (meta.isReport()) {
            r.put("filterText", filterText);
            r.put("rows", Host.plain(rows));
        }
        return r;
    }
}
