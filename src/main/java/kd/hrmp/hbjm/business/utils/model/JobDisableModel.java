/*
 * Carries the inputs to disableJob. The test expects a null model to give changedesc 0, an empty
 * changedesc2 and today as the disable date.
 */
package kd.hrmp.hbjm.business.utils.model;

import java.util.Date;

/**
 * 岗位停用信息: the change reason, the other reason and the disable date.
 */
public class JobDisableModel {
    /**
     * Copied to the current job's changedesc; the test passes 7 and reads back 7.
     */
    private Long changedesc;
    private String changedesc2;
    /**
     * Becomes both the job's disabledate and the bsed of the new history version.
     */
    private Date hisDisableDate;

    public Long getChangedesc() {
        return changedesc;
    }

    public void setChangedesc(Long changedesc) {
        this.changedesc = changedesc;
    }

    public String getChangedesc2() {
        return changedesc2;
    }

    public void setChangedesc2(String changedesc2) {
        this.changedesc2 = changedesc2;
    }

    public Date getHisDisableDate() {
        return hisDisableDate;
    }

    public void setHisDisableDate(Date hisDisableDate) {
        this.hisDisableDate = hisDisableDate;
    }
}
