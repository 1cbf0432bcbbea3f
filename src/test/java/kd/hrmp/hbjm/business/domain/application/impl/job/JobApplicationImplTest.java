/*
 * Tests JobApplicationImpl against the ORM store, which setUp empties before each test while
 * making user 42 the request user. Jobs are seeded through job() and read back through
 * JobRepository, not through the objects passed in. Disabling is checked both on the current row
 * and on how the history is split into two versions, and enabling on the cleared reasons. Change
 * info is checked for grouping, ordering and the attached operation and event. The import helpers
 * are checked for which cells become "NULL" or null.
 */
package kd.hrmp.hbjm.business.domain.application.impl.job;

import static kd.hrmp.hbjm.Rows.date;
import static kd.hrmp.hbjm.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hrmp.hbjm.Rows;
import kd.hrmp.hbjm.business.domain.repository.JobRepository;
import kd.hrmp.hbjm.business.model.JobChangeInfoModel;
import kd.hrmp.hbjm.business.utils.model.JobDisableModel;

public class JobApplicationImplTest {
    /**
     * JUnit builds a new test instance for each test method, so this field is never shared between
     * tests.
     */
    private final JobApplicationImpl application = new JobApplicationImpl();

    @Before
    public void setUp() {
        // Without clearing, rows from earlier tests would add to the history counts asserted
        // below.
        ORM.clear();
        // This is where the disabler value of 42 checked after disabling comes from.
        RequestContext.get().setUserId(42L);
    }

    /** A current version with its first history version, from 2026-01-01. */
    private static DynamicObject job(String number) {
        DynamicObject job = save("hbjm_jobhr", "number", number, "enable", "1", "iscurrentversion", "1",
                "datastatus", "1", "initstatus", "2", "bsed", date(2026, 1, 1));
        // The history row links to the current row through boid, which is the current row's own
        // id.
        job.set("boid", job.getLong("id"));
        save("hbjm_jobhr", "number", number, "enable", "1", "iscurrentversion", "0", "boid", job.getLong("id"),
                "datastatus", "1", "initstatus", "2", "bsed", date(2026, 1, 1), "bsled", date(2999, 12, 31));
        // Returns the row as the repository reads it, not the object built above.
        return JobRepository.getInstance().findById(job.getLong("id"));
    }

    @Test
    public void disableThenEnableMakesNewHistoryVersions() {
        DynamicObject first = job("J1");
        DynamicObject second = job("J2");
        JobDisableModel model = new JobDisableModel();
        model.setChangedesc(7L);
        model.setChangedesc2("Reorganised");
        model.setHisDisableDate(date(2026, 6, 1));
        // Both jobs are disabled in one batch, to show that each gets its own new version and its
        // own cut-off.
        application.disableJob(new DynamicObject[]{first, second}, model);

        for (DynamicObject job : new DynamicObject[]{first, second}) {
            DynamicObject current = JobRepository.getInstance().findById(job.getLong("id"));
            assertEquals("0", current.get("enable"));
            assertEquals(7L, current.getLong("changedesc"));
            assertEquals("Reorganised", current.get("changedesc2"));
            assertEquals(date(2026, 6, 1), current.getDate("disabledate"));
            assertEquals(42L, current.getLong("disabler"));
            assertEquals(date(2026, 6, 1), current.getDate("bsed"));
            // Index 0 is the newest version.
            DynamicObject[] history = JobRepository.getInstance().findJobChangeHis(job.getLong("id"));
            assertEquals(2, history.length);
            // The new version runs from the disable date to 2999-12-31, with datastatus "1" and
            // enable "0".
            assertEquals(Arrays.asList(date(2026, 6, 1), date(2999, 12, 31), "1", "0"), Arrays.asList(
                    history[0].get("bsed"), history[0].get("bsled"), history[0].get("datastatus"), history[0].get("enable")));
            // The original version now ends the day before the disable date, so June 1 gives May
            // 31. Its datastatus becomes "2" while its enable stays "1".
            assertEquals(Arrays.asList(date(2026, 1, 1), date(2026, 5, 31), "2", "1"), Arrays.asList(
                    history[1].get("bsed"), history[1].get("bsled"), history[1].get("datastatus"), history[1].get("enable")));
        }

        // Only the first job is enabled; the second must stay disabled.
        application.enableJob(new DynamicObject[]{first});
        DynamicObject current = JobRepository.getInstance().findById(first.getLong("id"));
        assertEquals("1", current.get("enable"));
        // Enabling clears both reason fields that disabling had set.
        assertNull(current.get("changedesc"));
        assertNull(current.get("changedesc2"));
        // The single version starts at the bsed that disabling left on the current row, and it
        // carries no reason.
        DynamicObject[] enabled = JobRepository.getInstance().getEnableHis(Collections.singleton(first.getLong("id")));
        assertEquals(1, enabled.length);
        assertEquals(date(2026, 6, 1), enabled[0].getDate("bsed"));
        assertNull(enabled[0].get("changedesc2"));
        assertEquals("0", JobRepository.getInstance().findById(second.getLong("id")).get("enable"));
    }

    @Test
    public void disableWithoutModelTakesNoReasonAndToday() {
        DynamicObject job = job("J1");
        application.disableJob(new DynamicObject[]{job}, null);
        DynamicObject current = JobRepository.getInstance().findById(job.getLong("id"));
        // A null model must still produce values: changedesc 0, an empty changedesc2, and today
        // for both disabledate and bsed.
        assertEquals(0L, current.getLong("changedesc"));
        assertEquals("", current.get("changedesc2"));
        assertEquals(HRDateTimeUtils.getNowDate(), current.getDate("disabledate"));
        assertEquals(HRDateTimeUtils.getNowDate(), current.getDate("bsed"));
    }

    @Test
    public void changeInfoGroupsVersionsByBoidWithTheirOperationAndEvent() {
        DynamicObject first = job("J1");
        DynamicObject second = job("J2");
        // A later history version from March 1, saved directly without going through the
        // application.
        DynamicObject later = save("hbjm_jobhr", "boid", first.getLong("id"), "iscurrentversion", "0",
                "datastatus", "1", "bsed", date(2026, 3, 1));
        // Index 1 is the seeded first version, because the March row sorts ahead of it.
        long older = JobRepository.getInstance().findJobChangeHis(first.getLong("id"))[1].getLong("id");
        // Links the later version to event 900 through afterjob.
        DynamicObject op = save("hbjm_eventopdetail", "boid", first.getLong("id"), "event", 900L, "afterjob", later);
        DynamicObject event = save("hbjm_eventdetail", "event", 900L);
        // No operation points at event 901, so this detail must not appear in the result.
        save("hbjm_eventdetail", "event", 901L);

        Map<Long, List<JobChangeInfoModel>> result = application.getAllChangeInfoByBoids(
                new HashSet<>(Arrays.asList(first.getLong("id"), second.getLong("id"))));

        // The second job appears as a key although it has no operation.
        assertEquals(new HashSet<>(Arrays.asList(first.getLong("id"), second.getLong("id"))), result.keySet());
        List<JobChangeInfoModel> models = result.get(first.getLong("id"));
        // Newest first: the March version, then the seeded one.
        assertEquals(Arrays.asList(later.getLong("id"), older), Arrays.asList(models.get(0).getDataId(), models.get(1).getDataId()));
        assertEquals(op.getLong("id"), models.get(0).getOpDetail().getLong("id"));
        assertEquals(event.getLong("id"), models.get(0).getEventDetail().getLong("id"));
        assertNull(models.get(1).getOpDetail());
        assertNull(result.get(second.getLong("id")).get(0).getEventDetail());
        // An unknown boid gives null, not an empty map.
        assertNull(application.getAllChangeInfoByBoids(Collections.singleton(-1L)));
    }

    @Test
    public void importedEmptyCellsWithoutDbColumnBecomeNull() {
        // number is built with true, and note and title with false. Although number's cell is null
        // too, only note and title change.
        DynamicObject view = new DynamicObject(new DynamicObjectType("hbjm_jobimport", new TextProp("note", false),
                new MuliLangTextProp("title", false), new TextProp("number", true)));
        view.set("title", Rows.text("标题", "Title"));
        view.set("number", "J1");
        Map<String, Object> titleCell = new HashMap<>();
        titleCell.put("zh_CN", null);
        // A non-null cell is not copied: en_US keeps "Title" rather than "x", while the null zh_CN
        // cell becomes "NULL".
        titleCell.put("en_US", "x");
        Map<String, Object> source = new HashMap<>();
        source.put("note", null);
        source.put("title", titleCell);
        source.put("number", null);

        // The view is filled in place and returned.
        assertSame(view, application.dealGradeOrLevelImportToNull(source, view));
        assertEquals("NULL", view.get("note"));
        assertEquals("NULL", view.getLocaleString("title").get("zh_CN"));
        assertEquals("Title", view.getLocaleString("title").get("en_US"));
        assertEquals("J1", view.get("number"));

        DynamicObject untouched = new DynamicObject(view.getDataEntityType());
        // With an empty source no key is present, so nothing is set and note stays null.
        application.dealGradeOrLevelImportToNull(new HashMap<>(), untouched);
        assertNull(untouched.get("note"));
    }

    @Test
    public void missingChangeReasonColumnClearsIt() {
        DynamicObject view = new DynamicObject(new DynamicObjectType("hbjm_jobhr"));
        view.set("changedesc", 7L);
        view.set("changedesc2", "Reorganised");
        // changedesc2 is absent from the source, so it is cleared. changedesc is present and keeps
        // 7.
        application.dealChangeReasonImportToNull(Collections.singletonMap("changedesc", 7L), view);
        assertEquals(7L, view.getLong("changedesc"));
        assertNull(view.get("changedesc2"));
    }
}
