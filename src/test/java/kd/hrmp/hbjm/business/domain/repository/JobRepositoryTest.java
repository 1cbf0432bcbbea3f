/*
 * Tests the job repository on versioned job rows. In this data each job has one current row whose
 * boid is its own id, plus non-current versions sharing that boid, each with its own enable,
 * datastatus and bsed to bsled range. setUp builds job A with an ended and an in-force version,
 * disabled job D with one version, two jobs with enable 10 starting yesterday and tomorrow, and
 * uninitialised job U. Each test reads which of these rows a query returns, so the expected lists
 * trace how queries treat current rows, versions, states and dates.
 */
package kd.hrmp.hbjm.business.domain.repository;

import static kd.hrmp.hbjm.Rows.date;
import static kd.hrmp.hbjm.Rows.ids;
import static kd.hrmp.hbjm.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class JobRepositoryTest {
    private final JobRepository repository = JobRepository.getInstance();
    private DynamicObject jobClass;
    private DynamicObject scheme;
    private DynamicObject level;
    /** Enabled since 03-01, with versions from 01-01 (ended, invalided) and from 03-01. */
    private DynamicObject job;
    private DynamicObject ended;
    private DynamicObject effecting;
    /** Disabled since 02-01. */
    private DynamicObject disabled;
    private DynamicObject disabledVersion;
    private DynamicObject pending;
    private DynamicObject futurePending;
    private DynamicObject uninitialised;

    @Before
    public void setUp() {
        ORM.clear();
        jobClass = save("hbjm_jobclasshr", "number", "CLS1");
        scheme = save("hbjm_jobscmhr", "number", "SCM1");
        level = save("hbjm_joblevelhr", "number", "L1", "joblevelseq", 3, "joblevelscm", save("hbjm_joblevelscmhr"));
        job = job("number", "A", "createorg", 10L, "bsed", date(2026, 3, 1), "jobclass", jobClass, "jobscm", scheme,
                "lowjoblevel", level);
        ended = history(job, "1", "2", date(2026, 1, 1), date(2026, 2, 28));
        effecting = history(job, "1", "1", date(2026, 3, 1), date(2999, 12, 31));
        disabled = job("number", "D", "enable", "0", "createorg", 20L, "bsed", date(2026, 2, 1), "jobclass", jobClass,
                "jobscm", scheme);
        disabledVersion = history(disabled, "0", "1", date(2026, 2, 1), date(2999, 12, 31));
        // P and F take their dates from today, one day before and one day after. The pending-job
        // query therefore sees one past and one future start, whatever day the test runs.
        pending = job("number", "P", "enable", "10", "bsed", HRDateTimeUtils.addDay(HRDateTimeUtils.getNowDate(), -1));
        futurePending = job("number", "F", "enable", "10", "bsed", HRDateTimeUtils.addDay(HRDateTimeUtils.getNowDate(), 1));
        uninitialised = job("number", "U", "initstatus", "1", "jobclass", jobClass);
    }

    /** A current version (boid = id unless given), initialised, enabled, audited, unless overridden. */
    private static DynamicObject job(Object... fieldsAndValues) {
        // The first save with the defaults gives the row the id that boid falls back to below. The
        // overrides and boid are set afterwards, so the row is saved again at the end.
        DynamicObject job = save("hbjm_jobhr", "iscurrentversion", "1", "initstatus", "2", "datastatus", "1",
                "status", "C", "enable", "1");
        // Arguments go in name-value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a name that is not a String throws ClassCastException.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            job.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        if (job.get("boid") == null) {
            job.set("boid", job.getLong("id"));
        }
        new HRBaseServiceHelper("hbjm_jobhr").saveOne(job);
        return job;
    }

    private static DynamicObject history(DynamicObject current, String enable, String datastatus, Object bsed, Object bsled) {
        // A non-current version that shares the current row's boid and number. It sets no class,
        // scheme or createorg of its own.
        return job("boid", current.getLong("id"), "number", current.get("number"), "iscurrentversion", "0",
                "enable", enable, "datastatus", datastatus, "bsed", bsed, "bsled", bsled);
    }

    private List<Long> boids(DynamicObject... jobs) {
        // Each current row's boid equals its id, so the ids of current rows serve as boids. The
        // array step turns the result of ids into the List the repository takes.
        return Arrays.asList(ids(jobs).toArray(new Long[0]));
    }

    @Test
    public void jobsAreFoundByIdClassSequenceAndScheme() {
        assertEquals("A", repository.findById(job.getLong("id")).get("number"));
        // A, D and U all reference CLS1 as current rows. Two of the three are expected, and the
        // first is expected to hold the class as its id rather than as a row.
        DynamicObject[] byClass = repository.queryByJobClassIds(Collections.singletonList(jobClass.getLong("id")));
        assertEquals(2, byClass.length);
        assertEquals(jobClass.getLong("id"), byClass[0].get("jobclass"));
        DynamicObject seq = save("hbjm_jobseqhr", "number", "SEQ1");
        // SEQ1 gets three families: enabled and current, disabled, and not current. Only one is
        // expected back, so both of the others are expected to be filtered out.
        save("hbjm_jobfamilyhr", "jobseq", seq, "enable", "1", "iscurrentversion", "1");
        save("hbjm_jobfamilyhr", "jobseq", seq, "enable", "0", "iscurrentversion", "1");
        save("hbjm_jobfamilyhr", "jobseq", seq, "enable", "1", "iscurrentversion", "0");
        DynamicObject[] bySeq = repository.queryByJobSeqIds(Collections.singletonList(seq.getLong("id")));
        assertEquals(1, bySeq.length);
        assertEquals("SEQ1", bySeq[0].get("jobseq.number"));
        // D has the same scheme but is disabled, and only A is expected.
        assertEquals(ids(job), ids(repository.queryByJobScmIds(Collections.singletonList(scheme.getLong("id")))));
        // Both versions of A share its boid, so all three of A's rows come back, the current row
        // among them.
        assertEquals(ids(job, ended, effecting), ids(repository.queryDataByBoids(boids(job))));
        assertEquals(ids(disabled, disabledVersion), ids(repository.queryOriginalArray(new QFilter("number", "=", "D"))));
        assertEquals(ids(pending, futurePending),
                ids(repository.loadDynamicArrayByFilters(new QFilter[]{new QFilter("enable", "=", "10")})));
        assertEquals(ids(jobClass), ids(repository.loadBaseData(Collections.singletonList(jobClass.getLong("id")), "hbjm_jobclasshr")));
    }

    @Test
    public void versionsAreFoundByStateAndDate() {
        // P started yesterday and F starts tomorrow. Only P is expected, so pending jobs whose
        // start has not yet come are left out.
        assertEquals(ids(pending), ids(repository.findFurtherEffectJob()));
        // Only the two versions come back, latest start first: effecting from 03-01, then ended
        // from 01-01. The current row of A is not among them.
        DynamicObject[] history = repository.findJobChangeHis(job.getLong("id"));
        assertEquals(Arrays.asList(effecting.getLong("id"), ended.getLong("id")),
                Arrays.asList(history[0].getLong("id"), history[1].getLong("id")));
        assertEquals(effecting.getLong("id"), repository.findLastChangeHisID(job.getLong("id")));
        // P has no versions, and 0 is expected rather than null.
        assertEquals(0L, repository.findLastChangeHisID(pending.getLong("id")));

        // The version of A starting 01-01 ends 02-28. The version starting 03-01 is expected to
        // give null.
        assertEquals(date(2026, 2, 28), repository.getBlsedByBsed(date(2026, 1, 1), job.getLong("id")));
        assertNull(repository.getBlsedByBsed(date(2026, 3, 1), job.getLong("id")));
        Map<Long, Date> changePoints = new HashMap<>();
        changePoints.put(job.getLong("id"), date(2026, 3, 1));
        changePoints.put(disabled.getLong("id"), date(2026, 1, 15));
        // A's change on 03-01 is expected to map to effecting, which starts that day. D's change
        // on 01-15 falls before its only version, which starts 02-01, so D is absent from the map.
        assertEquals(Collections.singletonMap(job.getLong("id"), effecting.getLong("id")), idsByBoid(
                repository.getChangeBeforeHisJob(changePoints, Collections.emptyList())));
        // Listing effecting in the second argument leaves ended, from 01-01, as A's row.
        assertEquals(ended.getLong("id"), repository.getChangeBeforeHisJob(changePoints,
                Collections.singletonList(effecting.getLong("id"))).get(job.getLong("id")).getLong("id"));

        // The four boids are A, D, P and U: one enabled job with versions, one disabled job with a
        // version, one pending job and one uninitialised job. P and U have no versions.
        List<Long> boids = boids(job, disabled, pending, uninitialised);
        assertEquals(ids(disabledVersion), ids(repository.getDisableHis(boids)));
        // Both versions of A are enabled, but only effecting, with datastatus 1, is expected;
        // ended has datastatus 2.
        assertEquals(ids(effecting), ids(repository.getEnableHis(new HashSet<>(boids))));
        assertEquals(ids(job, disabled), ids(repository.loadJobData(boids(job, disabled))));
        // U is current but uninitialised, and it is expected to add no row.
        assertEquals(ids(job, ended, effecting), ids(repository.loadJobDataByBoid(boids(job, uninitialised))));
        // P, with enable 10, and U, with initstatus 1, are expected to drop out, leaving the
        // current rows of A and D.
        assertEquals(ids(job, disabled), ids(repository.loadCurrentJobDataByBoid(boids)));
        assertEquals(ids(job, disabled), ids(repository.loadCurrentJobFieldDataByBoid(boids)));
        // The versions covering 02-28 are ended, whose bsled is that day (so the end is
        // inclusive), and disabledVersion from 02-01. Effecting starts 03-01 and is left out.
        assertEquals(ids(ended, disabledVersion), ids(repository.loadHisJobFieldDataByBoId(boids, date(2026, 2, 28))));
        assertEquals(ids(ended), ids(repository.loadFieldDataById(boids(ended))));
        assertEquals(ids(job, ended, effecting), ids(repository.loadUnEnablingJobDataByBoid(boids(job, pending))));
        // With null dates every version of the four boids is expected, but no current row. The
        // window 01-10 to 01-20 falls inside ended's range alone.
        assertEquals(ids(ended, effecting, disabledVersion), ids(repository.queryJobHisInfos(boids, null, null)));
        assertEquals(ids(ended), ids(repository.queryJobHisInfos(boids, date(2026, 1, 10), date(2026, 1, 20))));
    }

    private static Map<Long, Long> idsByBoid(Map<Long, DynamicObject> rows) {
        // Maps each boid to its row's id so the result can be compared with assertEquals.
        // DynamicObject defines no equals, so rows would compare by identity.
        Map<Long, Long> result = new HashMap<>();
        rows.forEach((boid, row) -> result.put(boid, row.getLong("id")));
        return result;
    }

    @Test
    public void levelAndGradeRangesAndPermittedJobIds() {
        // getLong reads the level reference as its id, so the row is expected to hold A's low
        // level L1.
        assertEquals(level.getLong("id"), repository.queryJobLevelGradeInfo(boids(job))[0].getLong("lowjoblevel"));
        DynamicObject[] ranges = repository.queryJobLevelGrade(boids(job, disabled));
        assertEquals(ids(job, disabled), ids(ranges));
        // The test does not fix the order of the two rows, so A's row is picked by id.
        DynamicObject range = ranges[0].getLong("id") == job.getLong("id") ? ranges[0] : ranges[1];
        // The dotted name reads through the level reference to its joblevelseq, which setUp saved
        // as 3.
        assertEquals(3, range.get("lowjoblevel.joblevelseq"));

        // All three rows of A are expected, although only the current row sets createorg 10.
        assertEquals(ids(job, ended, effecting), ids(repository.getJobIdByPermFilter(new QFilter("createorg", "=", 10L))));
        // D alone has createorg 20 and is disabled; no ids are expected.
        assertEquals(0, repository.getJobIdByPermFilter(new QFilter("createorg", "=", 20L)).length);
    }
}
