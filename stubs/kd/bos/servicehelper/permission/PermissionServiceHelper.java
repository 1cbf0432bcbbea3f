// Stand-in for the host platform's permission service: the orgs each user may see, as the
// example or a test sets them; a user with none set has all orgs.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    private static final Map<Long, List<Long>> PERM_ORGS = new ConcurrentHashMap<>();

    /** Null gives the user all orgs again. */
    public static void setPermOrgs(long userId, List<Long> orgIds) {
        if (orgIds == null) {
            PERM_ORGS.remove(userId);
        } else {
            PERM_ORGS.put(userId, new ArrayList<>(orgIds));
        }
    }

    /**
     * This stub ignores appId, entityNum and permItemId, on which the platform's answer depends.
     */
    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgIds = PERM_ORGS.get(userId);
        return new HasPermOrgResult(orgIds == null, orgIds == null ? new ArrayList<>() : orgIds);
    }
}
