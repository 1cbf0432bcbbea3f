/*
 * Filled by getAllChangeInfoByBoids, one per history version. It pairs the version's row with the
 * operation detail whose afterjob is that version and with that operation's event detail.
 */
package kd.hrmp.hbjm.business.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One history version of a job with the operation and event behind it.
 */
public class JobChangeInfoModel {
    private Long boid;
    /**
     * The id of the history row itself, not the boid; the example uses it to read the row back.
     */
    private Long dataId;
    private DynamicObject jobHis;
    /**
     * Null when no operation produced this version, as the test expects for a job's seeded first
     * version.
     */
    private DynamicObject opDetail;
    /**
     * Null when there is no operation, or when its event has no detail row.
     */
    private DynamicObject eventDetail;

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public DynamicObject getJobHis() {
        return jobHis;
    }

    public void setJobHis(DynamicObject jobHis) {
        this.jobHis = jobHis;
    }

    public DynamicObject getOpDetail() {
        return opDetail;
    }

    public void setOpDetail(DynamicObject opDetail) {
        this.opDetail = opDetail;
    }

    public DynamicObject getEventDetail() {
        return eventDetail;
    }

    public void setEventDetail(DynamicObject eventDetail) {
        this.eventDetail = eventDetail;
    }
}
