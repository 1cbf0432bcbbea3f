package kd.hrmp.hbjm.common.util;

import java.util.List;

import kd.bos.basedata.service.BaseDataServiceImpl;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermOrgQFilterUtil {

    /**
     * The base-data filters of the orgs joined by or, or null when no org is given.
     */
    public static QFilter assembleFilterByOr(String entity, List<Long> orgIds) {
        // Stays null when orgIds is null or empty.
        QFilter result = null;
        if (orgIds != null) {
            for (Long orgId : orgIds) {
                QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter(entity, orgId);
                // Or-joined, so a row that passes for any one org passes.
                result = result == null ? orgFilter : result.or(orgFilter);
            }
        }
        return result;
    }

    /**
     * Null when the user has all orgs, else the base-data filter of the orgs the user may see.
     */
    public static QFilter getPermOrgs(Long userId, String appId, String entity) {
        HasPermOrgResult orgPerm = PermissionServiceHelper.getAllPermOrgs(userId, appId, entity, "47150e89000000ac");
        // A null permission result is treated like all orgs: no filter.
        if (orgPerm == null || orgPerm.hasAllOrgPerm()) {
            return null;
        }
        return new BaseDataServiceImpl().getBaseDataFilter(entity, orgPerm.getHasPermOrgs(), true);
    }
}
