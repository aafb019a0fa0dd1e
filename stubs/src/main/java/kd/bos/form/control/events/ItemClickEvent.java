// Stand-in of the host platform: a click on a toolbar item.
package kd.bos.form.control.events;

public class ItemClickEvent {
    private final String itemKey;

    public ItemClickEvent(String itemKey) {
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
