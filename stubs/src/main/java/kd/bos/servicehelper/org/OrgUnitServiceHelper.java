// Stand-in of the host platform: org structure lookups on bos_org_structure rows.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class OrgUnitServiceHelper {
    /** All orgs below the given ones (every level) in the view; with onlyEnabled only the enabled ones. */
    public static List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean onlyEnabled) {
        Set<Long> result = new LinkedHashSet<>();
        List<Long> parents = new ArrayList<>(orgIds);
        Set<Long> seen = new LinkedHashSet<>(orgIds);
        while (!parents.isEmpty()) {
            List<Long> children = new ArrayList<>();
            for (DynamicObject row : DataStore.rows("bos_org_structure")) {
                long org = row.getLong("org.id");
                if (viewId != null && viewId == row.getLong("view.id") && parents.contains(row.getLong("parent.id"))
                    && (!onlyEnabled || "1".equals(row.getString("enable"))) && seen.add(org)) {
                    children.add(org);
                }
            }
            result.addAll(children);
            parents = children;
        }
        return new ArrayList<>(result);
    }
}
