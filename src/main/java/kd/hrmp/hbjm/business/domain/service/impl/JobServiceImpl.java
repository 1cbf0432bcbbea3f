package kd.hrmp.hbjm.business.domain.service.impl;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;
import kd.hrmp.hbjm.business.domain.service.IJobService;
import kd.hrmp.hbjm.common.util.HashMapUtil;

/**
 * Keeps a job's history as dated versions. Each change adds a version from its bsed and ends the
 * one in force before it.
 */
public class JobServiceImpl implements IJobService {

    /** The end date of a version that no later version ends. */
    private static final Date MAX_END_DATE = new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();

    /**
     * The jobs are current versions (id = boid) of one entity, changed in memory, with bsed the
     * date from which the change holds.
     */
    @Override
    public DynamicObject[] batchHisVersionChange(DynamicObject[] jobs) {
        // Null or empty input is returned as given, with nothing saved.
        if (ObjectUtils.isEmpty(jobs)) {
            return jobs;
        }
        // Every job is saved through the first job's entity, so all must share one entity.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(jobs[0].getDataEntityType().getName());
        JobRepository jobRepository = JobRepository.getInstance();
        // Sized so the map never grows for jobs.length entries.
        Map<Long, Date> boMap = new HashMap<>(HashMapUtil.getInitCapacity(jobs.length));
        DynamicObject[] newHisJobs = new DynamicObject[jobs.length];
        for (int i = 0; i < jobs.length; i++) {
            long boid = jobs[i].getLong("id");
            Date bsed = jobs[i].getDate("bsed");
            // The new version ends the day before the next later version, if there is one.
            Date bsled = jobRepository.getBlsedByBsed(bsed, boid);
            DynamicObject his = jobs[i].copy();
            // Id 0 makes the save give the copy a new id, so it is stored as a new row beside the
            // current version.
            his.set("id", 0L);
            his.set("boid", boid);
            his.set("iscurrentversion", "0");
            his.set("datastatus", EnumHisDataVersionStatus.EFFECTING.getStatus());
            // With no later version the new one stays open to 2999-12-31.
            his.set("bsled", bsled == null ? MAX_END_DATE : bsled);
            newHisJobs[i] = his;
            // A boid given twice keeps only its last bsed.
            boMap.put(boid, bsed);
        }
        // Saved before the lookup so the new rows have ids. The lookup excludes those ids, which
        // keeps a new version from being taken as the one before.
        serviceHelper.save(newHisJobs);
        List<Long> newHisIdList = Arrays.stream(newHisJobs).map(his -> his.getLong("id")).collect(Collectors.toList());
        // The version in force before the change point ends the day before it.
        Map<Long, DynamicObject> beforeHisMap = jobRepository.getChangeBeforeHisJob(boMap, newHisIdList);
        if (!beforeHisMap.isEmpty()) {
            List<Long> beforeIds = beforeHisMap.values().stream().map(his -> his.getLong("id")).collect(Collectors.toList());
            DynamicObject[] beforeHisJobs = serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", beforeIds)});
            for (DynamicObject beforeHis : beforeHisJobs) {
                // Example: a change from 2026-06-01 ends the earlier version on 2026-05-31.
                beforeHis.set("bsled", HRDateTimeUtils.addDay(boMap.get(beforeHis.getLong("boid")), -1));
                beforeHis.set("datastatus", EnumHisDataVersionStatus.INVALIDED.getStatus());
            }
            serviceHelper.save(beforeHisJobs);
        }
        serviceHelper.save(jobs);
        return jobs;
    }
}
