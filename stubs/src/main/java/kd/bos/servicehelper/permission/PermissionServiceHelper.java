// Stand-in of the host platform: the orgs the user may use (from the session, the same for every form).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.host.Session;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        return Session.permOrgs() == null ? new HasPermOrgResult(true, new ArrayList<>())
            : new HasPermOrgResult(false, new ArrayList<>(Session.permOrgs()));
    }
}
