// Stand-in of the host platform: the conditions of a report query.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public Date getDate(String propName) {
        return DynamicObject.toDate(value(propName));
    }

    public String getString(String propName) {
        return DynamicObject.toText(value(propName));
    }

    /** The value of the first item of that name. */
    private Object value(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (propName.equals(item.getPropName())) {
                return item.getValue();
            }
        }
        return null;
    }
}
