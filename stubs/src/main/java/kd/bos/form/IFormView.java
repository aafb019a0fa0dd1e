// Stand-in of the host platform: the view of an open form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    void showForm(FormShowParameter parameter);

    /** The control of the key; null for an unknown key or a hidden field. */
    Control getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showErrorNotification(String text);

    void showTipNotification(String text);

    String getPageId();

    IFormView getParentView();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    void refresh();

    <T> T getService(Class<T> type);

    String getEntityId();
}
