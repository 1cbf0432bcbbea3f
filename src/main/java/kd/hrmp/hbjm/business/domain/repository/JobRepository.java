/*
 * Reads job records from the hbjm_jobhr entity, plus the job-family entity and any entity named by
 * the caller, for the job domain. Each method builds its own HRBaseServiceHelper and QFilter set,
 * so calls share no state beyond the lazily created singleton. The iscurrentversion flag splits
 * rows into the current version ("1") and history versions ("0") of a business object identified
 * by boid. History queries further narrow by datastatus, initstatus and the bsed/bsled start and
 * end dates. Some calls return fully loaded objects (loadDynamicObjectArray) and others only the
 * listed columns (query, queryOriginalArray).
 */
package kd.hrmp.hbjm.business.domain.repository;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbjm.common.util.HashMapUtil;
import kd.hrmp.hbjm.common.util.QFilterHelper;

/**
 * @desc 岗位仓储层
 **/
public class JobRepository {

    /**
     * Holder class whose static field is initialised the first time getInstance touches it, so
     * exactly one repository is created lazily without explicit locking.
     */
    private static class JobRepositoryInstance {
        private static JobRepository INSTANCE = new JobRepository();
    }

    public static JobRepository getInstance() {
        return JobRepositoryInstance.INSTANCE;
    }

    /**
     * Looks up a single job row by its primary id, whichever version it is.
     */
    public DynamicObject findById(Long id){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.queryOne(id);
    }

    /**
     * Returns only the jobclass column of current, enabled jobs, one row per matching job, so a
     * class shared by several jobs appears several times.
     */
    public DynamicObject[] queryByJobClassIds(Collection<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idsFilter = new QFilter("jobclass", "in", ids);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.queryOriginalArray("jobclass", new QFilter[]{currentFilter, idsFilter, enableFilter});
    }

    /**
     * Queries hbjm_jobfamilyhr rather than hbjm_jobhr, and returns the jobseq reference together
     * with its number.
     */
    public DynamicObject[] queryByJobSeqIds(Collection<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
        QFilter idsFilter = new QFilter("jobseq", "in", ids);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.queryOriginalArray("jobseq,jobseq.number", new QFilter[]{currentFilter, idsFilter, enableFilter});
    }

    /**
     * Returns id, name, number and jobscm of current, enabled jobs attached to any of the given
     * jobscm ids.
     */
    public DynamicObject[] queryByJobScmIds(Collection<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idsFilter = new QFilter("jobscm", "in", ids);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.query("id,name,number,jobscm", new QFilter[]{currentFilter, idsFilter, enableFilter});
    }

    //查询待生效岗位
    public DynamicObject[] findFurtherEffectJob() {
        // The bsed bound is today truncated to midnight, so a current row with enable "10"
        // qualifies once its start date is today or earlier.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.query(new QFilter[]{
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("enable", "=", "10"),
                new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(new Date()))
        });
    }

    /**
     * 查询岗位所有历史
     * */
    public DynamicObject[] findJobChangeHis(Long boid){
      // History rows only, newest start date first; rows with the same bsed are ordered by newest
      // createtime.
      return   BusinessDataServiceHelper.load("hbjm_jobhr",
                "id,name,bsed,changedesc,creator",
                new QFilter[]{
                        new QFilter("boid","=",boid),
                        new QFilter("iscurrentversion","=","0"),
                        new QFilter("datastatus","in",new String[]{"0","1","2","-2"})
                },
                "bsed desc,createtime desc");
    }

    /**
     * 根据岗位boid查询岗位历史
     */
    public DynamicObject[] findJobsChangeHis(Set<Long> boids){
        // Sorting by boid first keeps each job's history contiguous, and within a job the newest
        // bsed then newest modifytime comes first.
        return   BusinessDataServiceHelper.load("hbjm_jobhr",
                "id,name,bsed,creator,modifier,boid,createtime,modifytime",
                new QFilter[]{
                        new QFilter("boid","in",boids),
                        new QFilter("iscurrentversion","=","0"),
                        new QFilter("datastatus","in",new String[]{"0","1","2","-2"})
                },
                "boid asc,bsed desc,modifytime desc");
    }

    /**
     * 查询岗位最新历史id
     * */
    public long findLastChangeHisID(Long boid){
        // The row limit of 1 combined with "bsed desc" yields the history version with the latest
        // start date; no datastatus filter is applied here.
        DynamicObjectCollection collection = QueryServiceHelper.query("hbjm_jobhr",
                "id",new QFilter[]{new QFilter("boid","=",boid),
                        new QFilter("iscurrentversion","=","0")},"bsed desc",1);
        // An empty result returns 0 rather than null, so callers must treat 0 as "no history".
        if(collection.size()>0){
            return collection.get(0).getLong("id");
        }
        return 0;
    }
    /**
     * Derives the end date for a version starting at bsed. Rows are read in ascending bsed, so the
     * first one strictly later than bsed is the next version, and its previous day is returned.
     * Example: versions start on day 3, 10 and 20 and bsed is day 5, so day 10 is found and day 9
     * is returned. Returns null when no later version exists. Both current and history rows count,
     * but datastatus "-2" rows do not.
     */
    public Date getBlsedByBsed(Date bsed, long boid) {
        //取该boid开始时间晚于bsed的最早一条历史，其开始日期前一天即为结束日期
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("bsed",
                new QFilter[]{
                        new QFilter("datastatus", "in", new String[]{"0", "1", "2"}),
                        new QFilter("boid", "=", boid)
                },
                "bsed asc");
        for (DynamicObject b : dynamicObjects) {
            Date date = b.getDate("bsed");
            if (bsed.before(date)) {
                return HRDateTimeUtils.addDay(date, -1);
            }
        }
        return null;
    }
    /**
     * 获取变更点前生效的历史
     * */
    public Map<Long, DynamicObject> getChangeBeforeHisJob(Map<Long, Date> bomap,List<Long> newHisIdList) {
        //每个boid取开始时间不晚于变更点的最新一条历史
        Map<Long, DynamicObject> result = new HashMap<>(HashMapUtil.getInitCapacity(bomap.size()));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        // The descending sort on boid, bsed and id makes the first qualifying row per boid the
        // latest one; equal start dates are broken by the higher id.
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,boid,bsed",
                new QFilter[]{
                        new QFilter("boid", "in", bomap.keySet()),
                        new QFilter("id", "not in", newHisIdList),
                        new QFilter("iscurrentversion", "=", "0")
                },
                "boid desc,bsed desc,id desc");
        // Holds the boids already resolved, so later, older rows of the same boid are skipped.
        Set<Long> set=Sets.newHashSetWithExpectedSize(newHisIdList.size());
        for (DynamicObject his : dynamicObjects) {
            long boid = his.getLong("boid");
            if (!set.contains(boid)){
                Date bsed = bomap.get(boid);
                Date date = his.getDate("bsed");
                // Accepts a start date equal to or before the change point. Example: change point
                // day 15 and rows starting day 20, 12 and 3: day 20 is skipped, day 12 is stored,
                // day 3 is ignored because the boid is already resolved.
                if(!date.after(bsed)){
                    result.put(boid,his);
                    set.add(boid);
                }
            }
        }
        return result;
    }

    /**
     * Loads full history objects of the given boids with datastatus "1", enable "0" and initstatus
     * outside "0" and "1".
     */
    public DynamicObject[] getDisableHis(List<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter =  new QFilter("boid", "in", ids);
        QFilter currentversionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        QFilter enableFilter = new QFilter("enable", "=", "0");
        QFilter initStatusFilter =new QFilter("initstatus", "not in", new String[]{"0", "1"});
        return serviceHelper.loadDynamicObjectArray(
                new QFilter[]{idFilter, currentversionFilter,datastatusFilter,enableFilter,initStatusFilter});
    }

    /**
     * Same filter as getDisableHis but with enable "1".
     */
    public DynamicObject[] getEnableHis(Set<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter =  new QFilter("boid", "in", ids);
        QFilter currentversionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter initStatusFilter =new QFilter("initstatus", "not in", new String[]{"0", "1"});
        return serviceHelper.loadDynamicObjectArray(
                new QFilter[]{idFilter, currentversionFilter,datastatusFilter,enableFilter,initStatusFilter});
    }

    /**
     * Loads full objects by primary id with no version or status filtering.
     */
    public DynamicObject[] loadJobData(List<Long> ids) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "in", ids)
        });
    }

    /**
     * Loads every version of the given boids, narrowed only by the initstatus filter from
     * QFilterHelper.
     */
    public DynamicObject[] loadJobDataByBoid(List<Long> ids) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter =  new QFilter("boid", "in", ids);

        return serviceHelper.loadDynamicObjectArray(new QFilter[]{
                idFilter,
                QFilterHelper.getInitstatusQFilter()
        });
    }

    /**
     * Conditions are chained onto idFilter through and(): current version, initstatus not "0"/"1",
     * enable "1" or "0". The QFilterHelper filter is then passed as a second array element.
     */
    public DynamicObject[] loadCurrentJobDataByBoid(List<Long> ids) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter =  new QFilter("boid", "in", ids);
        idFilter.and(new QFilter("iscurrentversion", "=", "1"));
        idFilter.and(new QFilter("initstatus", "not in", new String[]{"0", "1"}));
        QFilter enableFilter = new QFilter("enable", "in", Arrays.asList("1","0"));
        idFilter.and(enableFilter);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{
                idFilter,
                QFilterHelper.getInitstatusQFilter()
        });
    }
    /**
     * Uses the same conditions as loadCurrentJobDataByBoid but without the QFilterHelper filter,
     * and returns only the listed columns instead of full objects.
     */
    public DynamicObject[] loadCurrentJobFieldDataByBoid(List<Long> ids) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter =  new QFilter("boid", "in", ids);
        idFilter.and(new QFilter("iscurrentversion", "=", "1"));
        idFilter.and(new QFilter("initstatus", "not in", new String[]{"0", "1"}));
        QFilter enableFilter = new QFilter("enable", "in", Arrays.asList("1","0"));
        idFilter.and(enableFilter);
        String cols = "id,number,name,status,enable," +
                "createorg,useorg,ctrlstrategy,initstatus,boid," +
                "iscurrentversion,datastatus,bsed,jobscm," +
                "lowjoblevel,highjoblevel,lowjobgrade,highjobgrade,jobseq,jobfamily,jobclass";
        return serviceHelper.query(cols, new QFilter[]{
                idFilter
        });
    }
    /**
     * Selects the history version of each boid in force on searchDate: bsed on or before it and
     * bsled on or after it, both bounds inclusive. The version must also be in the INVALIDED or
     * EFFECTING history status, have status "C" and an enable of "1" or "0".
     */
    public DynamicObject[] loadHisJobFieldDataByBoId(List<Long> ids, Date searchDate) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("boid", "in", ids);
        idFilter.and(new QFilter("iscurrentversion", "=", "0"));
        idFilter.and(new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.EFFECTING.getStatus()}));
        idFilter.and(new QFilter("bsed", "<=", searchDate));
        idFilter.and(new QFilter("bsled", ">=", searchDate));
        idFilter.and(new QFilter("status", "=", "C"));
        idFilter.and(new QFilter("initstatus", "not in", new String[]{"0", "1"}));
        QFilter enableFilter = new QFilter("enable", "in", Arrays.asList("1", "0"));
        idFilter.and(enableFilter);
        String cols = "id,number,name,status,enable," +
                "createorg,useorg,ctrlstrategy,initstatus,boid," +
                "iscurrentversion,datastatus,bsed,jobscm," +
                "lowjoblevel,highjoblevel,lowjobgrade,highjobgrade,jobseq,jobfamily,jobclass";
        return serviceHelper.query(cols, new QFilter[]{
                idFilter
        });
    }

    /**
     * Returns the same column list as the boid-based field queries, but matched by primary id with
     * no version filtering.
     */
    public DynamicObject[] loadFieldDataById(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("id", "in", ids);
        String cols = "id,number,name,status,enable," +
                "createorg,useorg,ctrlstrategy,initstatus,boid," +
                "iscurrentversion,datastatus,bsed,jobscm," +
                "lowjoblevel,highjoblevel,lowjobgrade,highjobgrade,jobseq,jobfamily,jobclass";
        return serviceHelper.query(cols, new QFilter[]{
                idFilter
        });
    }

    /**
     * Loads every version of the given boids except those whose enable is "10", further narrowed
     * by the QFilterHelper initstatus filter.
     */
    public DynamicObject[] loadUnEnablingJobDataByBoid(List<Long> ids) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter =  new QFilter("boid", "in", ids);
        QFilter enableFilter = new QFilter("enable","!=", "10");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{
                idFilter,
                enableFilter,
                QFilterHelper.getInitstatusQFilter()
        });
    }

    /**
     * Works on any entity named by the caller, loading full objects by id.
     */
    public DynamicObject[] loadBaseData(List<Object> ids, String entityName) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper(entityName);
        return serviceHelper.loadDynamicObjectArray(entityName,new QFilter[]{
                new QFilter("id", "in", ids)
        });
    }

    /**
     * Returns the job scheme, class and low/high level and grade references for the given job ids.
     */
    public DynamicObject[] queryJobLevelGradeInfo(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.query(
                "id,jobscm,jobclass,lowjoblevel,highjoblevel,lowjobgrade,highjobgrade",
                new QFilter[] { new QFilter("id", "in", ids) });
    }

    /**
     * Matches the passed list against the id field and also pulls the sequence values of the
     * referenced levels and grades, plus the scheme of the high level and high grade.
     */
    public DynamicObject[] queryJobLevelGrade(List<Long> jobboidlist) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter = new QFilter("id", "in", jobboidlist);
        return serviceHelper.query(
                "id,lowjoblevel,lowjobgrade,highjoblevel,highjobgrade," +
                        "lowjoblevel.joblevelseq,lowjobgrade.jobgradeseq," +
                        "highjoblevel.joblevelseq,highjobgrade.jobgradeseq,highjoblevel.joblevelscm," +
                        "highjobgrade.jobgradescm",
                new QFilter[] { idFilter });
    }

    /**
     * Maps boids to the ids of all their version rows, current and history alike.
     */
    public DynamicObject[] queryDataByBoids(List<Long> boids) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        QFilter idFilter =  new QFilter("boid", "in", boids);
        return serviceHelper.query("id,boid",new QFilter[]{
                idFilter
        });

    }

    /**
     * Runs the caller's single filter and returns id, boid, enable, name and number.
     */
    public DynamicObject[] queryOriginalArray(QFilter qFilter) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.queryOriginalArray("id, boid, enable, name, number",new QFilter[]{qFilter});
    }

    public DynamicObject[] queryJobHisInfos(Collection<Long> jobIdList, Date earliestDate, Date latestDate) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        QFilter[] hisVersionQFilter = jobHisVersionQFilter(jobIdList, earliestDate, latestDate);
        String field = "id, boid, enable, createorg, name, number, bsed, bsled";
        return serviceHelper.query(field, hisVersionQFilter);
    }

    /**
     * Always restricts to history versions of the given boids with datastatus "1" or "2" and
     * initstatus outside "0"/"1". The date window is added only when both dates are non-null, and
     * it keeps versions overlapping the window. Example: for a window of day 5 to day 10, a
     * version from day 8 to day 20 is kept, while one from day 1 to day 4 is dropped because its
     * bsled is before day 5.
     */
    private QFilter[] jobHisVersionQFilter(Collection<Long> jobIdList, Date earliestDate, Date latestDate) {
        QFilter boIdFilter = new QFilter("boid", "in", jobIdList);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"1", "2"});
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter initStatusFilter = new QFilter("initstatus", "not in", new String[]{"0", "1"});
        QFilter qFilter = boIdFilter
                .and(dataStatusFilter)
                .and(isCurrentVersionFilter)
                .and(initStatusFilter);
        if (earliestDate != null && latestDate != null) {
            QFilter earliestDateFilter = new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(earliestDate));
            QFilter latestDateFilter = new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(latestDate));
            earliestDateFilter.and(latestDateFilter);
            qFilter.and(earliestDateFilter);
        }
        return new QFilter[]{qFilter};
    }

    public DynamicObject[] loadDynamicArrayByFilters(QFilter[] filterArray) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        return serviceHelper.loadDynamicObjectArray(filterArray);
    }

    /**
     * Works in two steps. First it collects the ids of current, enabled rows with datastatus "1"
     * and initstatus "2" that also pass permFilter. Those ids are then matched against boid to
     * fetch all rows with datastatus "1" or "2", enable "1" and initstatus "2", so the result
     * lists row ids rather than boids.
     */
    public DynamicObject[] getJobIdByPermFilter(QFilter permFilter) {
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobhr");
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion","=","1");
        QFilter datastatusQFilter = new QFilter("datastatus","=","1");
        QFilter initStatusFilter= new QFilter("initstatus","=","2");
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter qFilter = enableFilter.and(datastatusQFilter).and(iscurrentversionQfilter).and(initStatusFilter).and(permFilter);
        DynamicObject[] jobs = serviceHelper.query("id", new QFilter[]{qFilter});
        List<Long> boids = Arrays.stream(jobs).map(dyn -> dyn.getLong("id"))
                .collect(Collectors.toList());
        //查询历史版本
        QFilter hisDatastatusQFilter = new QFilter("datastatus","in",new String[]{"1","2"});
        QFilter enableFilterNew = new QFilter("enable","=","1");
        QFilter initStatusFilterNew= new QFilter("initstatus","=","2");
        QFilter boIdQFilter = new QFilter("boid", "in", boids);
        return serviceHelper.query("id", new QFilter[]{boIdQFilter.and(hisDatastatusQFilter).and(initStatusFilterNew).and(enableFilterNew)});
    }

}
