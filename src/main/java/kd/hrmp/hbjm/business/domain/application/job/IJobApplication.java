/*
 * Declares the job operations: turning imported empty cells into explicit values, grouping change
 * history by boid, and disabling or enabling jobs in batches.
 */
package kd.hrmp.hbjm.business.domain.application.job;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hbjm.business.model.JobChangeInfoModel;
import kd.hrmp.hbjm.business.utils.model.JobDisableModel;

/**
 * 岗位应用服务
 */
public interface IJobApplication {

    DynamicObject dealGradeOrLevelImportToNull(Map<String, Object> sourceData, DynamicObject viewData);

    DynamicObject dealChangeReasonImportToNull(Map<String, Object> sourceData, DynamicObject viewData);

    /**
     * The tests expect null for a set with no known boid, and otherwise one list per boid, newest
     * version first.
     */
    Map<Long, List<JobChangeInfoModel>> getAllChangeInfoByBoids(Set<Long> boids);

    DynamicObject[] disableJob(DynamicObject[] jobs, JobDisableModel models);

    DynamicObject[] enableJob(DynamicObject[] jobs);
}
