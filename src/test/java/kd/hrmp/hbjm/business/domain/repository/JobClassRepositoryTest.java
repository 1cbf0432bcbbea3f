/*
 * Tests JobClassRepository on fixtures that setUp saves: two families in orgs 10 and 20, current
 * classes that each differ in org, enable, initstatus, family or parent, and one history version
 * of class1. The first test covers lookups by org, ids, family, parent and boid. The second sets
 * user 7's permitted orgs through PermissionServiceHelper and checks that the class, family and
 * job-id queries keep to them. tearDown resets that permission and the request user so that other
 * tests do not inherit them.
 */
package kd.hrmp.hbjm.business.domain.repository;

import static kd.hrmp.hbjm.Rows.ids;
import static kd.hrmp.hbjm.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class JobClassRepositoryTest {
    private final JobClassRepository repository = JobClassRepository.getInstance();
    private DynamicObject family1;
    private DynamicObject family2;
    private DynamicObject class1;
    private DynamicObject class2;
    private DynamicObject class3;
    private DynamicObject disabled;
    private DynamicObject uninitialised;
    private DynamicObject history;

    @Before
    public void setUp() {
        ORM.clear();
        family1 = save("hbjm_jobfamilyhr", "createorg", 10L, "enable", "1");
        family2 = save("hbjm_jobfamilyhr", "createorg", 20L, "enable", "1");
        // class1 is numbered C2 and its child class2 C1, so the by-org result shows ordering by
        // number and not by insertion.
        class1 = jobClass("C2", 10L, "1", "2", family1, null);
        class2 = jobClass("C1", 10L, "1", "2", family1, class1);
        class3 = jobClass("C3", 20L, "1", "2", family2, null);
        // Disabled, in family2, and a child of class1, so it tests enable filtering in the family,
        // parent and id lookups.
        disabled = jobClass("C4", 10L, "0", "2", family2, class1);
        uninitialised = jobClass("C5", 10L, "1", "1", family1, null);
        // A history version of class1 with the same number; current-only lookups must skip it.
        history = save("hbjm_jobclasshr", "number", "C2", "createorg", 10L, "enable", "1", "initstatus", "2",
                "iscurrentversion", "0", "boid", class1.getLong("id"), "datastatus", "1", "jobfamily", family1);
    }

    @After
    public void tearDown() {
        // With no permitted orgs set, the second test shows that user 7 sees every row.
        PermissionServiceHelper.setPermOrgs(7L, null);
        RequestContext.get().setUserId(0L);
    }

    private static DynamicObject jobClass(String number, long org, String enable, String initstatus,
                                          DynamicObject family, DynamicObject parent) {
        return save("hbjm_jobclasshr", "number", number, "createorg", org, "enable", enable, "initstatus", initstatus,
                "iscurrentversion", "1", "jobfamily", family, "parent", parent);
    }

    @Test
    public void classesAreFoundByOrgIdsFamilyParentAndBoid() {
        // Org 10 gives class2 (C1), then class1 (C2). disabled, uninitialised and history are left
        // out.
        DynamicObject[] byOrg = repository.queryJobClassByOrgId(10L);
        assertEquals(Arrays.asList(class2.getLong("id"), class1.getLong("id")),
                Arrays.asList(byOrg[0].getLong("id"), byOrg[1].getLong("id")));
        assertEquals(2, byOrg.length);
        List<Long> someIds = Arrays.asList(class1.getLong("id"), disabled.getLong("id"), history.getLong("id"));
        assertEquals(ids(class1), ids(repository.queryJobClassByIds(someIds)));
        // Ignoring enable adds disabled but still leaves out the history row.
        assertEquals(ids(class1, disabled), ids(repository.queryJobClassByIdsIgnoreEnable(someIds)));
        DynamicObject[] families = repository.queryJobFamilyByIds(Collections.singletonList(family2.getLong("id")));
        assertEquals(1, families.length);
        // A single row is returned, read through its jobfamily field, although family2 holds both
        // class3 and the disabled class.
        assertEquals(family2.getLong("id"), families[0].getLong("jobfamily"));
        assertEquals(ids(class2), ids(repository.querySubJobClassByIds(Collections.singletonList(class1.getLong("id")))));
        assertEquals(ids(history), ids(repository.getJobClassHisByBoId(new Long[]{class1.getLong("id")})));
        // uninitialised is also in family1 but is not returned, and neither is the history row.
        assertEquals(ids(class1, class2), ids(repository.getJobClassHisByFamilyBoId(
                Collections.singletonList(family1.getLong("id")), "id,number")));
    }

    @Test
    public void classesAndFamiliesAreKeptToTheUsersPermittedOrgs() {
        // Without a permission setting, every class row is returned, including the disabled,
        // uninitialised and history ones.
        assertEquals(ids(class1, class2, class3, disabled, uninitialised, history), ids(repository.queryJobClass(7L, true)));
        assertEquals(ids(family1, family2), ids(repository.queryJobFamily(7L, false)));

        PermissionServiceHelper.setPermOrgs(7L, Collections.singletonList(20L));
        DynamicObject disabledFamily = save("hbjm_jobfamilyhr", "createorg", 20L, "enable", "0");
        // Its enable "10" is neither "0" nor "1", and it is left out of both family queries below.
        save("hbjm_jobfamilyhr", "createorg", 20L, "enable", "10");
        assertEquals(ids(class3), ids(repository.queryJobClass(7L, true)));
        // With true the disabled family is included; with false only enable "1" families are.
        assertEquals(ids(family2, disabledFamily), ids(repository.queryJobFamily(7L, true)));
        assertEquals(ids(family2), ids(repository.queryJobFamily(7L, false)));
        // queryJobId is passed 0L as its first argument; the org limit still holds once user 7 is
        // the request user.
        RequestContext.get().setUserId(7L);
        // Of the classes in both families, only class3 is in the permitted org 20.
        assertEquals(Collections.singletonList(class3.getLong("id")), repository.queryJobId(0L,
                Arrays.asList(family1.getLong("id"), family2.getLong("id")), "jobfamily", true));
        assertTrue(repository.queryJobId(0L, Collections.singletonList(family1.getLong("id")), "jobfamily", true).isEmpty());

        // An empty permitted list gives different empty results: null families, an empty class
        // array and an empty id list.
        PermissionServiceHelper.setPermOrgs(7L, Collections.emptyList());
        assertNull(repository.queryJobFamily(7L, true));
        assertEquals(0, repository.queryJobClass(7L, true).length);
        assertTrue(repository.queryJobId(0L, Collections.singletonList(family1.getLong("id")), "jobfamily", true).isEmpty());
    }
}
