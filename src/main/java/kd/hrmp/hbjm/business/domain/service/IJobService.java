package kd.hrmp.hbjm.business.domain.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 岗位领域服务
 */
public interface IJobService {

    /**
     * Saves the changed current versions and records each change as a new history version from
     * its bsed. Returns the saved current versions.
     */
    DynamicObject[] batchHisVersionChange(DynamicObject[] jobs);
}
