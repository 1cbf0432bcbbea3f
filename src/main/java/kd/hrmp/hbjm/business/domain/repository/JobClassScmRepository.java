/*
 * Reads, saves and deletes rows of hbjm_jobclassscm, each of which carries a jobscm, a jobclass, a
 * jobfamily and bounds on job grade and job level. Every call builds a new HRBaseServiceHelper
 * behind a lazily created singleton. Queries combine conditions on jobscm, jobclass, jobfamily and
 * jobfamily.jobseq. The queryJobClassScm overloads differ in taking single ids or lists, in which
 * enable field they test, and in loading whole objects or selected columns. Deletions remove every
 * row tied to the given jobscm values at once.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class JobClassScmRepository {

    private static class JobClassScmInstance {
        private static JobClassScmRepository INSTANCE = new JobClassScmRepository();
    }

    public static JobClassScmRepository getInstance() {
        return JobClassScmInstance.INSTANCE;
    }

    public DynamicObject[] queryJobClassScm(Long jobScmId, Long jobSeqId, Long jobFamilyId, Boolean isShowDisable) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        QFilter enableFilter;
        // With isShowDisable true, jobclass.enable may be "1" or "0"; with false, only "1". The
        // condition is on the referenced job class, not on this row.
        if (isShowDisable) {
            enableFilter = new QFilter("jobclass.enable", "in", Arrays.asList("1","0"));
        } else {
            enableFilter = new QFilter("jobclass.enable", "=", "1");
        }
        QFilter scmFilter = new QFilter("jobscm","=",jobScmId);
        QFilter seqFilter = new QFilter("jobfamily.jobseq","=",jobSeqId);
        QFilter familyFilter = new QFilter("jobfamily","=",jobFamilyId);
        // All four conditions are ANDed and whole objects are loaded, without any sort order.
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{scmFilter,enableFilter,seqFilter,familyFilter});
    }

    public DynamicObject[] queryJobClassScm(List<Long> jobScmIds,List<Long> jobSeqIds,List<Long> jobFamilyIds,
                                                   Boolean isShowDisable,String orderCondition) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        QFilter enableFilter;
        if (isShowDisable) {
            enableFilter = new QFilter("jobclass.enable", "in", Arrays.asList("1","0"));
        } else {
            enableFilter = new QFilter("jobclass.enable", "=", "1");
        }
        QFilter scmFilter = new QFilter("jobscm","in",jobScmIds);
        QFilter seqFilter = new QFilter("jobfamily.jobseq","in",jobSeqIds);
        QFilter familyFilter = new QFilter("jobfamily","in",jobFamilyIds);
        // The list form also excludes job classes whose initstatus is "0" or "1". It returns only
        // the listed columns, sorted by the caller's orderCondition.
        QFilter initstatusFilter = new QFilter("jobclass.initstatus", "not in", new String[]{"0", "1"});
        return serviceHelper.queryOriginalArray(
                "jobclass.name,jobscm,jobfamily.jobseq,jobfamily,jobclass,jobclass.enable,jobclass.parent",
                new QFilter[]{scmFilter,enableFilter,seqFilter,familyFilter,initstatusFilter},orderCondition);
    }

    public DynamicObject[] queryJobClassScmByScmId(Long jobScmId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        // This tests the row's own enable field, not jobclass.enable as the queryJobClassScm forms
        // with isShowDisable do.
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter scmFilter = new QFilter("jobscm", "=", jobScmId);

        return serviceHelper.query("id,name,number,jobfamily,jobclass,createorg,highjobgrade,lowjobgrade,highjoblevel,lowjoblevel",
                new QFilter[]{scmFilter,enableFilter},"number asc,id desc");
    }

    public DynamicObject[] queryJobClassScm(Long jobScmId, List<Long> classIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter scmFilter = new QFilter("jobscm", "=", jobScmId);
        // Same query as queryJobClassScmByScmId, narrowed to the given jobclass ids, with the same
        // number ascending, id descending order.
        QFilter classFilter = new QFilter("jobclass", "in", classIds);

        return serviceHelper.query("id,name,number,jobfamily,jobclass,createorg,highjobgrade,lowjobgrade,highjoblevel,lowjoblevel",
                new QFilter[]{scmFilter,enableFilter,classFilter},"number asc,id desc");
    }

    public void saveBatch(DynamicObjectCollection jobClassCollection){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        // The whole collection is saved in one helper call.
        serviceHelper.save(jobClassCollection);
    }

    /**
     * 根据ID删除
     */
    public void deleteByScmId(Long scmId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        QFilter scmFilter = new QFilter("jobscm", "=", scmId);
        // Removes every row of the given jobscm whatever its enable value; the count that
        // deleteByFilter returns is dropped.
        serviceHelper.deleteByFilter(new QFilter[]{scmFilter});
    }

    /**
     * 根据ID删除
     */
    public void deleteByScmIds(List<Long> scmIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        QFilter scmFilter = new QFilter("jobscm", "in", scmIds);
        // List form of deleteByScmId: one delete for all given jobscm ids.
        serviceHelper.deleteByFilter(new QFilter[]{scmFilter});
    }


    /**
     * 查询职级职等范围信息
     */
    public DynamicObject[] queryJobClassLevelGradeInfo(List<Long> jobScmIds,List<Long> jobClassIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        // No enable or status condition, so the level and grade bounds come back for every row
        // matching both id lists.
        return serviceHelper.query("jobscm,jobclass,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade",
                new QFilter[]{new QFilter("jobclass.id","in",jobClassIds),
                        new QFilter("jobscm.id","in",jobScmIds)});
    }

    public DynamicObject[]  getJobClassScmDyobjsByJobScmIdsAndJobClassIds(List<Long> jobScmIds,List<Long> jobClassIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        QFilter qFilter = new QFilter("jobscm.id","in",jobScmIds);
        // Both conditions are ANDed into the one QFilter, which is then passed as the only filter.
        qFilter.and(new QFilter("jobclass.id","in",jobClassIds));
        return serviceHelper.query("id,name,number,jobscm,jobfamily,jobclass,createorg,highjobgrade,lowjobgrade,highjoblevel,lowjoblevel",
                new QFilter[]{qFilter});
    }

    public DynamicObject getJobClassScmdyn(String scmnumber){
        HRBaseServiceHelper classcmserviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        // Looks up by the jobscm's number instead of its id, and reads the job class number and
        // name through the jobclass reference.
        return classcmserviceHelper.queryOne("jobclass,jobclass.number,jobclass.name,jobfamily",
                new QFilter("jobscm.number", "=", scmnumber));
    }

    public DynamicObject[] queryJobClassScmByScmIdsAndFamilyIds(List<Long> jobScmIds,List<Long> classIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclassscm");
        // The second list is matched against jobclass. No enable or status condition is applied,
        // and whole objects are loaded.
        QFilter scmFilter = new QFilter("jobscm","in", jobScmIds);
        QFilter jobclassFilter = new QFilter("jobclass","in",classIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{scmFilter,jobclassFilter});
    }

}
