/*
 * Asks the permission service which orgs the current user holds a permission item on, for an app
 * and an entity. The one-argument form fills in this app, the form's entity and the view item.
 */
package kd.taxc.tctsa.common.util;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * The orgs the current user may view.
 */
public class PermissionUtils {

    private static final String APP_ID = "tctsa";
    /**
     * Permission item for viewing.
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        return getAllPermOrgs(APP_ID, view.getEntityId(), VIEW_PERM_ITEM);
    }

    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNum, String permItemId) {
        // The user is taken from the current RequestContext, not passed in, so the result differs
        // per calling user.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, entityNum, permItemId);
    }
}
