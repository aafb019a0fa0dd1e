// Stand-in of the host platform: the current user of the session.
package kd.bos.host;

import java.util.List;

public final class Session {
    private static long userId;
    private static long orgId;
    private static List<Long> permOrgs;

    private Session() {
    }

    /** permOrgs null = all orgs. */
    public static void set(long userId, long orgId, List<Long> permOrgs) {
        Session.userId = userId;
        Session.orgId = orgId;
        Session.permOrgs = permOrgs;
    }

    public static long userId() {
        return userId;
    }

    public static long orgId() {
        return orgId;
    }

    public static List<Long> permOrgs() {
        return permOrgs;
    }
}
