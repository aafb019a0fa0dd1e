// Stand-in of the host platform: base of form plug-ins: the hooks the host fires and access to the view.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.host.FormView;

public class AbstractFormPlugin {
    private FormView view;

    /** Called by the host when it creates the plug-in for a view. */
    public void setView(FormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) view.getControl(key);
    }

    /** Item clicks reach only plug-ins that registered a toolbar. */
    public void addItemClickListeners(String... keys) {
        if (!view.itemClickPlugins.contains(this)) {
            view.itemClickPlugins.add(this);
        }
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void itemClick(ItemClickEvent evt) {
    }

    public void customEvent(CustomEventArgs e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs e) {
    }
}
