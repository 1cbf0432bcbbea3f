/*
 * Prepares imported job views, builds per-job change history, and disables or enables jobs. The
 * two import helpers turn blank fields into the text "NULL" or null, and each returns the view
 * unchanged when the source map is empty. dealGradeOrLevelImportToNull fills a per-thread cache of
 * property maps keyed by entity name, and changeViewData applies each cached entry to the view.
 * getAllChangeInfoByBoids joins history rows to operation details and then to event details.
 * disableJob and enableJob reload jobs by id, stamp status fields, and pass them to the job
 * service's batchHisVersionChange.
 */
package kd.hrmp.hbjm.business.domain.application.impl.job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbjm.business.domain.application.job.IJobApplication;
import kd.hrmp.hbjm.business.domain.repository.HBJMEventRepository;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;
import kd.hrmp.hbjm.business.domain.service.IJobService;
import kd.hrmp.hbjm.business.domain.service.impl.JobServiceImpl;
import kd.hrmp.hbjm.business.model.JobChangeInfoModel;
import kd.hrmp.hbjm.business.utils.JobDynamicObjectUtils;
import kd.hrmp.hbjm.business.utils.model.JobDisableModel;

public class JobApplicationImpl implements IJobApplication {
    private static final Log LOGGER = LogFactory.getLog(JobApplicationImpl.class);
    /**
     * Per-thread cache from entity name to the property map built by
     * JobDynamicObjectUtils.getNoDbCol. Nothing shown removes entries, so a thread keeps reusing
     * the first map built for each entity.
     */
    protected static ThreadLocal<Map<String, Map<String, IDataEntityProperty>>> dynamicObjectContainer = ThreadLocal.withInitial(() -> {
        return new HashMap<>();});

    @Override
    public DynamicObject dealGradeOrLevelImportToNull(Map<String,Object> sourceData, DynamicObject viewData) {
        if (ObjectUtils.isEmpty(sourceData)){
        return viewData;
    }
//        回填NULL
//        如果有数据 判断是不是多语 如果是多语
        String entityCode = viewData.getDataEntityType().getName();
        // On a cache miss the map is built and stored. An empty map is cached too, so later calls
        // for that entity return early without rebuilding it.
        Map<String, IDataEntityProperty> props = Optional.ofNullable(dynamicObjectContainer.get().get(entityCode)).orElseGet(() -> {
            Map<String, IDataEntityProperty> infos = JobDynamicObjectUtils.getNoDbCol(viewData);
            dynamicObjectContainer.get().put(entityCode,infos);
            return infos;
        });
        if(ObjectUtils.isEmpty(props)){
            return viewData;
        }
        Iterator<Map.Entry<String, IDataEntityProperty>> iterator = props.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = iterator.next();
            String key = entry.getKey();
            Object data = sourceData.get(key);
            // Only keys present in the source map are processed, even when their value is null.
            // Keys absent from the import leave the view untouched.
            if (sourceData.containsKey(key)){
                changeViewData(key,entry.getValue(),data, viewData);
            }
        }
        return viewData;
    }

    @Override
    public DynamicObject dealChangeReasonImportToNull(Map<String, Object> sourceData, DynamicObject viewData) {
        if (ObjectUtils.isEmpty(sourceData)){
            return viewData;
        }
        // A change field missing from the import is cleared to null. A field that is present keeps
        // whatever the view already holds.
        if (!sourceData.containsKey("changedesc")){
            viewData.set("changedesc",null);
        }
        if (!sourceData.containsKey("changedesc2")){
            viewData.set("changedesc2",null);
        }
        return viewData;
    }

    @Override
    public Map<Long, List<JobChangeInfoModel>> getAllChangeInfoByBoids(Set<Long> boids) {
        // Returns null rather than an empty map when no ids are given or no history rows are
        // found.
        if (ObjectUtils.isEmpty(boids)){
            return null;
        }
        //所有的变动历史
        DynamicObject[] jobhis = JobRepository.getInstance().findJobsChangeHis(boids);
        if (ObjectUtils.isEmpty(jobhis)){
            return null;
        }
        Map<Long, DynamicObject> opsMap = new HashMap<>();
        Map<Long, DynamicObject> eventsMap = new HashMap<>();
        DynamicObject[] ops = HBJMEventRepository.getInstance().selectOpDetailByBoIds(boids);
        DynamicObject[] eventDetails = null;
        if (!ObjectUtils.isEmpty(ops)){
            // Operation details are keyed by afterjob so they can be matched to history row ids.
            // On a duplicate key the later record wins; event details below use the same rule.
            opsMap = Arrays.stream(ops).collect(Collectors.toMap(op -> op.getLong("afterjob"), vv -> vv, (v1, v2) -> v2));
            Set<Long> eventIds = Arrays.stream(ops).map(op -> op.getLong("event")).collect(Collectors.toSet());
            eventDetails = HBJMEventRepository.getInstance().selectEventDetails(eventIds);
            if (!ObjectUtils.isEmpty(eventDetails)){
                eventsMap = Arrays.stream(eventDetails).collect(Collectors.toMap(op -> op.getLong("event"), vv -> vv, (v1, v2) -> v2));
            }
        }
        List<JobChangeInfoModel> resultTmp = new ArrayList<>(jobhis.length);
        // Every history row yields one model, even without a matching operation. For example, a
        // row with id 10 gets an operation whose afterjob is 10, plus that operation's event
        // detail when one was loaded.
        for (DynamicObject his : jobhis){
            JobChangeInfoModel model = new JobChangeInfoModel();
            model.setBoid(his.getLong("boid"));
            model.setDataId(his.getLong("id"));
            model.setJobHis(his);
            if (!ObjectUtils.isEmpty(opsMap)){
                Long id = his.getLong("id");
                DynamicObject opDetail = opsMap.get(id);
                if (!ObjectUtils.isEmpty(opDetail)){
                    model.setOpDetail(opDetail);
                    Long eventId = opDetail.getLong("event");
                    if (!ObjectUtils.isEmpty(eventsMap)){
                        DynamicObject eventDetail = eventsMap.get(eventId);
                        if (eventDetail != null){
                            model.setEventDetail(eventDetail);
                        }
                    }
                }
            }
            resultTmp.add(model);
        }
        // Groups models by boid. Within each list, models keep the order in which the repository
        // returned the history rows.
        return resultTmp.stream().collect(Collectors.groupingBy(JobChangeInfoModel::getBoid));
    }

    /**
     * Multilingual properties expect the source to be a Map from language to value; only languages
     * mapped to null become "NULL" in the view's existing locale string. For plain text
     * properties, a null source becomes "NULL". Other property types are left unchanged.
     */
    private void changeViewData(String key,IDataEntityProperty prop,Object source,DynamicObject viewData){
        if (prop instanceof MuliLangTextProp){
            Map<String, Object> data = (Map<String, Object>) source;
            ILocaleString dataresult = viewData.getLocaleString(key);
            Iterator<Map.Entry<String, Object>> iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String language = entry.getKey();
                Object val = entry.getValue();
                if (val == null){
                    dataresult.setItem(language,"NULL");
                }
            }
            viewData.set(key,dataresult);
        }else if(prop instanceof TextProp){
            if (source == null){
                viewData.set(key,"NULL");
            }
        }
    }

    @Override
    public DynamicObject[] disableJob(DynamicObject[] jobs, JobDisableModel models) {
        // Nothing happens for a null or empty array, which is returned as given.
        if (!ObjectUtils.isEmpty(jobs)){
            List<Long> idList = Arrays.stream(jobs).map(job -> job.getLong("id")).collect(Collectors.toList());
            String entityNumber = jobs[0].getDataEntityType().getName();
            QFilter idFilter = new QFilter("id", "in", idList);
            HRBaseServiceHelper jobHepler = new HRBaseServiceHelper(entityNumber);
            // Jobs are reloaded from storage by id, using the first element's entity name, so
            // changes made in memory on the passed objects are discarded. Ids not found in storage
            // drop out.
            jobs = jobHepler.loadDynamicObjectArray(new QFilter[]{idFilter});
            if (!ObjectUtils.isEmpty(jobs)) {
                // With no model, changedesc is set to 0, changedesc2 to empty, and both
                // disabledate and bsed to today. Otherwise both dates come from getHisDisableDate.
                // Every job also gets enable "0" and the current user as disabler.
                for (DynamicObject job : jobs) {
                    // 变动说明
                    job.set("changedesc", models == null ? Long.valueOf(0L) : models.getChangedesc());
                    // 其它原因
                    job.set("changedesc2", models == null ? "" : models.getChangedesc2());
                    // 停用日期
                    job.set("disabledate", models == null ? HRDateTimeUtils.getNowDate() : models.getHisDisableDate());
                    // 启用状态
                    job.set("enable", "0");
                    // 停用人
                    job.set("disabler", RequestContext.get().getCurrUserId());
                    // 生效日期
                    job.set("bsed", models == null ? HRDateTimeUtils.getNowDate() : models.getHisDisableDate());
                }
            }
            IJobService jobService = new JobServiceImpl();
            // Returns the service's result, not the reloaded array. An empty reload is still
            // passed through.
            return jobService.batchHisVersionChange(jobs);
        }
        return jobs;
    }

    @Override
    public DynamicObject[] enableJob(DynamicObject[] jobs) {
        if (!ObjectUtils.isEmpty(jobs)){
            List<Long> idList = Arrays.stream(jobs).map(job -> job.getLong("id")).collect(Collectors.toList());
            String entityNumber = jobs[0].getDataEntityType().getName();
            QFilter idFilter = new QFilter("id", "in", idList);
            HRBaseServiceHelper jobHepler = new HRBaseServiceHelper(entityNumber);
            // Reloads jobs by id, the same way disableJob does, before stamping them.
            jobs = jobHepler.loadDynamicObjectArray(new QFilter[]{idFilter});
            if (!ObjectUtils.isEmpty(jobs)) {
                // Clears both change reason fields and sets enable to "1". disabledate, disabler
                // and bsed are left as stored.
                for (DynamicObject job : jobs) {
                    //将变动相关字段置为null
                    // 变动说明
                    job.set("changedesc", null);
                    // 其它原因
                    job.set("changedesc2", null);
                    // 启用状态
                    job.set("enable", "1");
                }
            }
            IJobService jobService = new JobServiceImpl();
            return jobService.batchHisVersionChange(jobs);
        }
        return jobs;
    }
}
