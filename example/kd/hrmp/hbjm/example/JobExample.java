/*
 * Seeds a job the way the rest of the application would leave it, with a current row and one
 * history row sharing its boid, then disables it and prints every history version as stored. It
 * then seeds a level scheme with two levels and looks one up by its English name. The user id is
 * set first because the tests expect disableJob to record the request user as disabler. The local
 * row, text and date helpers mirror those the tests use.
 */
package kd.hrmp.hbjm.example;

import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.lang.Lang;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.business.domain.application.impl.job.JobApplicationImpl;
import kd.hrmp.hbjm.business.domain.application.impl.job.JobLevelAndGradeApplicationImpl;
import kd.hrmp.hbjm.business.model.JobChangeInfoModel;
import kd.hrmp.hbjm.business.utils.model.JobDisableModel;

/**
 * Does the host's part: puts a job and a level scheme into the stand-in's store, then disables the
 * job, reads its change history and finds a level by its English name.
 */
public class JobExample {

    public static void main(String[] args) {
        RequestContext.get().setUserId(1001L);
        DynamicObject job = row("hbjm_jobhr", "number", "J001", "name", "Engineer", "enable", "1",
                "iscurrentversion", "1", "datastatus", "1", "initstatus", "2", "bsed", date(2026, 1, 1));
        // The current version is its own business object, so boid equals the id that the first
        // saveOne just gave it; the second save stores that boid.
        job.set("boid", job.getLong("id"));
        new HRBaseServiceHelper("hbjm_jobhr").saveOne(job);
        // The first history version covers the job from its bsed to 2999-12-31. disableJob ends it
        // the day before the disable date, so it runs up to May 31.
        row("hbjm_jobhr", "number", "J001", "name", "Engineer", "enable", "1", "boid", job.getLong("id"),
                "iscurrentversion", "0", "datastatus", "1", "initstatus", "2",
                "bsed", date(2026, 1, 1), "bsled", date(2999, 12, 31));

        JobApplicationImpl jobApplication = new JobApplicationImpl();
        JobDisableModel model = new JobDisableModel();
        model.setChangedesc2("Reorganised");
        model.setHisDisableDate(date(2026, 6, 1));
        // Per the tests, this leaves two history versions: the new one from June 1 with enable
        // "0", and the original one cut short before it.
        jobApplication.disableJob(new DynamicObject[]{job}, model);
        Map<Long, List<JobChangeInfoModel>> history =
                jobApplication.getAllChangeInfoByBoids(Collections.singleton(job.getLong("id")));
        // The list holds this boid's versions, newest first, so the disabled version prints before
        // the original.
        for (JobChangeInfoModel version : history.get(job.getLong("id"))) {
            DynamicObject his = version.getJobHis();
            // The row is read back by id so that the printed enable, datastatus and dates are the
            // ones the store holds.
            DynamicObject stored = new HRBaseServiceHelper("hbjm_jobhr").queryOne(his.getLong("id"));
            // Each %tF takes its own argument and prints year-month-day.
            System.out.printf("job %d version %d: enable %s, datastatus %s, %tF to %tF%n", version.getBoid(),
                    version.getDataId(), stored.getString("enable"), stored.getString("datastatus"),
                    stored.getDate("bsed"), stored.getDate("bsled"));
        }

        // initstatus "2" and iscurrentversion "1" matter: the tests show that schemes with
        // initstatus "0" or "1", or with iscurrentversion "0", give no levels.
        DynamicObject scheme = row("hbjm_joblevelscmhr", "number", "S1", "name", text("职级方案", "Level scheme"),
                "enable", "1", "initstatus", "2", "iscurrentversion", "1");
        row("hbjm_joblevelhr", "number", "L1", "name", text("初级", "Junior"), "joblevelseq", 1,
                "enable", "1", "joblevelscm", scheme);
        row("hbjm_joblevelhr", "number", "L2", "name", text("高级", "Senior"), "joblevelseq", 2,
                "enable", "1", "joblevelscm", scheme);
        // The name is matched in en_US only, so "Senior" finds L2. The same string with Lang.zh_CN
        // would find nothing.
        for (DynamicObject level : new JobLevelAndGradeApplicationImpl().getJobLevelByScmIdAndLangName(
                Collections.singletonList(scheme.getLong("id")), Collections.singletonList("Senior"), Lang.en_US)) {
            System.out.printf("level found: %s %s in %s%n", level.getString("number"), level.getString("name"),
                    level.getString("joblevelscm.name"));
        }
    }

    /**
     * The arguments alternate field name and value. An odd count throws at fieldsAndValues[i + 1].
     * saveOne gives the row the id that callers read next.
     */
    private static DynamicObject row(String entity, Object... fieldsAndValues) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }

    /**
     * The keys are the Lang constant names, the same keys Rows.text writes as literals.
     */
    private static LocaleString text(String chinese, String english) {
        LocaleString text = new LocaleString();
        text.setItem(Lang.zh_CN.name(), chinese);
        text.setItem(Lang.en_US.name(), english);
        return text;
    }

    /**
     * GregorianCalendar months start at 0, so date(2026, 6, 1) passes month 5, which is June, at
     * midnight in the default time zone.
     */
    private static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }
}
