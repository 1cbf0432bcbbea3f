/*
 * Tests the job scheme repository: queries that keep schemes to given orgs or to the orgs a user
 * may use, and lookups by id, number, name and org, plus save and update. setUp builds org 10 with
 * enabled S2, org 20 with enabled S1, disabled S3 and S4 with enable 10, and org 30 with enabled
 * S5. The first test sets the orgs of user 7 through PermissionServiceHelper, and tearDown resets
 * them.
 */
package kd.hrmp.hbjm.business.domain.repository;

import static kd.hrmp.hbjm.Rows.ids;
import static kd.hrmp.hbjm.Rows.save;
import static kd.hrmp.hbjm.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class JobScmRepositoryTest {
    private final JobScmRepository repository = JobScmRepository.getInstance();
    private DynamicObject org10;
    private DynamicObject org20;
    private DynamicObject scheme10;
    private DynamicObject scheme20;
    private DynamicObject disabled20;
    private DynamicObject scheme30;

    @Before
    public void setUp() {
        ORM.clear();
        org10 = save("bos_org", "id", 10L);
        org20 = save("bos_org", "id", 20L);
        scheme10 = scheme("S2", "一", org10, "1");
        scheme20 = scheme("S1", "二", org20, "1");
        disabled20 = scheme("S3", "三", org20, "0");
        scheme("S4", "四", org20, "10");
        scheme30 = scheme("S5", "五", save("bos_org", "id", 30L), "1");
    }

    @After
    public void tearDown() {
        // Resets the org list that the first test sets for user 7, so it does not carry into other
        // tests.
        PermissionServiceHelper.setPermOrgs(7L, null);
    }

    private static DynamicObject scheme(String number, String name, DynamicObject org, String enable) {
        return save("hbjm_jobscmhr", "number", number, "name", text(name, number), "org", org, "enable", enable);
    }

    @Test
    public void schemesAreKeptToTheGivenOrgsOrElseTheUsersOrgs() {
        PermissionServiceHelper.setPermOrgs(7L, Collections.singletonList(20L));
        // A given org list takes precedence over user 7's org 20, so only S2 of org 10 is
        // expected.
        assertEquals(ids(scheme10), ids(repository.queryJobScm(7L, Collections.singletonList(10L), false, "number asc")));
        // An empty list falls back to user 7's org 20. With the flag true, disabled S3 joins S1,
        // but S4 with enable 10 does not. Ordered by number descending, S3 comes before S1.
        DynamicObject[] usersOrgs = repository.queryJobScm(7L, Collections.emptyList(), true, "number desc");
        assertEquals(Arrays.asList(disabled20.getLong("id"), scheme20.getLong("id")),
                Arrays.asList(usersOrgs[0].getLong("id"), usersOrgs[1].getLong("id")));
        assertEquals(2, usersOrgs.length);
        // User 0 is expected to get every enabled scheme, S2, S1 and S5, even with org 10 given.
        assertEquals(ids(scheme10, scheme20, scheme30), ids(repository.queryJobScm(0L, Collections.singletonList(10L), false, null)));
        // This test sets no orgs for user 8, and with an empty list all three enabled schemes are
        // expected.
        assertEquals(ids(scheme10, scheme20, scheme30), ids(repository.queryJobScm(8L, Collections.emptyList(), false, null)));
    }

    @Test
    public void schemesAreFoundByIdNumberNameAndOrgAndSaved() {
        assertEquals("S2", repository.queryBaseInfoById(scheme10.getLong("id")).get("number"));
        assertEquals(ids(scheme10, scheme30), ids(repository.queryJobScmByIds(
                Arrays.asList(scheme10.getLong("id"), scheme30.getLong("id")))));
        assertEquals(ids(scheme20), ids(repository.queryBaseInfoByNumber("S1")));
        // The permission filter applies on top of the number: org 20 keeps S1, and org 10 gives
        // null.
        assertEquals(ids(scheme20), ids(repository.queryBaseInfoByNumberAndPerm("S1", new QFilter("org", "in", Arrays.asList(20L)))));
        assertNull(repository.queryBaseInfoByNumberAndPerm("S1", new QFilter("org", "=", 10L)));
        assertEquals(ids(scheme10), ids(repository.queryBaseInfoByName("一")));
        // The lookup by name and org finds the disabled S3, so enable is not expected to matter
        // here.
        assertEquals(ids(disabled20), ids(repository.queryBaseInfoByNameAndOrg("三", 20L)));
        assertNull(repository.queryBaseInfoByNameAndOrg("三", 10L));

        DynamicObject added = new DynamicObject(new DynamicObjectType("hbjm_jobscmhr"));
        added.set("number", "S1");
        added.set("org", org10);
        repository.saveBaseInfo(added);
        // S1 now exists in both org 10 and org 20, and the org chooses between them.
        assertEquals(ids(added), ids(repository.queryBaseInfoByNumberAndOrg("S1", 10L)));
        assertEquals(ids(scheme20), ids(repository.queryBaseInfoByNumberAndOrg("S1", 20L)));
        added.set("name", text("新", "New"));
        // The name changes after saveBaseInfo, so finding the row by its new name rests on
        // updateBaseInfo writing the row.
        repository.updateBaseInfo(added);
        assertEquals(ids(added), ids(repository.queryBaseInfoByName("新")));
    }
}
