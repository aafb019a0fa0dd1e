// Stand-in of the host platform: the context of the current request (user and org of the session).
package kd.bos.context;

import kd.bos.host.Session;

public class RequestContext {
    public static RequestContext get() {
        return new RequestContext();
    }

    public long getOrgId() {
        return Session.orgId();
    }

    public long getCurrUserId() {
        return Session.userId();
    }
}
