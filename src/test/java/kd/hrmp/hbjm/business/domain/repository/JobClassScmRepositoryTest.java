/*
 * Tests the job-class mapping repository against the in-memory store. Each test starts from an
 * emptied store and builds one scheme, one family in sequence SEQ1 and four mappings that each
 * differ in one state. The mappings are M2 (mapping and class enabled, class initialised), M1 (its
 * class disabled), M3 (its class with initstatus 1) and M4 (the mapping itself disabled). Each
 * expected id list therefore shows which states a query lets through. The second test checks that
 * saving and deleting act per scheme.
 */
package kd.hrmp.hbjm.business.domain.repository;

import static kd.hrmp.hbjm.Rows.ids;
import static kd.hrmp.hbjm.Rows.save;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class JobClassScmRepositoryTest {
    private final JobClassScmRepository repository = JobClassScmRepository.getInstance();
    private DynamicObject scheme;
    private DynamicObject family;
    private DynamicObject enabledMapping;
    private DynamicObject disabledClassMapping;
    private DynamicObject uninitialisedClassMapping;
    private DynamicObject disabledMapping;

    @Before
    public void setUp() {
        // The store is static and shared, so it is emptied before each test. Its id counter is not
        // reset, so ids keep rising across tests and no assertion may rest on a fixed id.
        ORM.clear();
        scheme = save("hbjm_jobscmhr", "number", "SCM1");
        family = save("hbjm_jobfamilyhr", "jobseq", save("hbjm_jobseqhr", "number", "SEQ1"));
        // M2 is made before M1, so the number order expected later from queryJobClassScmByScmId is
        // not the order the rows went in.
        enabledMapping = mapping("M2", "1", jobClass("CLS1", "1", "2"), "L1", "L3");
        disabledClassMapping = mapping("M1", "1", jobClass("CLS2", "0", "2"), "L2", "L4");
        uninitialisedClassMapping = mapping("M3", "1", jobClass("CLS3", "1", "1"), "L1", "L2");
        disabledMapping = mapping("M4", "0", jobClass("CLS4", "1", "2"), "L1", "L2");
    }

    private static DynamicObject jobClass(String number, String enable, String initstatus) {
        return save("hbjm_jobclasshr", "number", number, "name", number, "enable", enable, "initstatus", initstatus);
    }

    private DynamicObject mapping(String number, String enable, DynamicObject jobClass, String low, String high) {
        return save("hbjm_jobclassscm", "number", number, "enable", enable, "jobscm", scheme, "jobfamily", family,
                "jobclass", jobClass, "lowjoblevel", low, "highjoblevel", high);
    }

    @Test
    public void mappingsAreQueriedByClassStateAndMappingState() {
        long scmId = scheme.getLong("id");
        long seqId = family.getLong("jobseq");
        long familyId = family.getLong("id");
        // With the flag false only M1, whose class has enable 0, is expected to drop out; the
        // disabled mapping M4 and the uninitialised class of M3 stay. With true all four come
        // back.
        assertEquals(ids(enabledMapping, uninitialisedClassMapping, disabledMapping),
                ids(repository.queryJobClassScm(scmId, seqId, familyId, false)));
        assertEquals(ids(enabledMapping, disabledClassMapping, uninitialisedClassMapping, disabledMapping),
                ids(repository.queryJobClassScm(scmId, seqId, familyId, true)));

        // The list overload is expected to leave out M3 even with the flag true. Sorted by class
        // name descending, the names run CLS4, CLS2, CLS1 with no CLS3, three rows in all.
        DynamicObject[] flat = repository.queryJobClassScm(Collections.singletonList(scmId), Collections.singletonList(seqId),
                Collections.singletonList(familyId), true, "jobclass.name desc");
        assertEquals(Arrays.asList("CLS4", "CLS2", "CLS1"), Arrays.asList(flat[0].get("jobclass.name"),
                flat[1].get("jobclass.name"), flat[2].get("jobclass.name")));
        assertEquals(3, flat.length);

        // M1, M2, M3 are expected in number order. The disabled mapping M4 drops out, while the
        // disabled and uninitialised classes of M1 and M3 do not.
        DynamicObject[] byScheme = repository.queryJobClassScmByScmId(scmId);
        assertEquals(Arrays.asList("M1", "M2", "M3"), Arrays.asList(byScheme[0].get("number"), byScheme[1].get("number"),
                byScheme[2].get("number")));
        // These are the class ids of M2 and M4, one mapping enabled and one not, so each query
        // below shows whether it filters on the mapping's own enable.
        List<Long> classIds = Arrays.asList(enabledMapping.getLong("jobclass"), disabledMapping.getLong("jobclass"));
        // This overload is expected to keep only the enabled M2, while the next three queries
        // return M4 too.
        assertEquals(ids(enabledMapping), ids(repository.queryJobClassScm(scmId, classIds)));
        DynamicObject[] ranges = repository.queryJobClassLevelGradeInfo(Collections.singletonList(scmId), classIds);
        assertEquals(ids(enabledMapping, disabledMapping), ids(ranges));
        assertEquals(ids(enabledMapping, disabledMapping), ids(repository.getJobClassScmDyobjsByJobScmIdsAndJobClassIds(
                Collections.singletonList(scmId), classIds)));
        assertEquals(ids(enabledMapping, disabledMapping), ids(repository.queryJobClassScmByScmIdsAndFamilyIds(
                Collections.singletonList(scmId), classIds)));
        assertEquals("L3", repository.queryJobClassScm(scmId, classIds)[0].get("highjoblevel"));
        // Of the four mappings of SCM1, only M2 has itself and its class enabled and its class
        // initialised. The lookup by scheme number is expected to give M2's class, CLS1.
        assertEquals("CLS1", repository.getJobClassScmdyn("SCM1").get("jobclass.number"));
    }

    @Test
    public void mappingsAreSavedAndDeletedBySchemes() {
        DynamicObject other = save("hbjm_jobscmhr", "number", "SCM2");
        DynamicObjectCollection collection = new DynamicObjectCollection();
        DynamicObject added = new DynamicObject(new DynamicObjectType("hbjm_jobclassscm"));
        added.set("jobscm", other);
        // Set to 1 because queryJobClassScmByScmId is expected to leave out disabled mappings, as
        // M4 shows in the first test.
        added.set("enable", "1");
        collection.add(added);
        repository.saveBatch(collection);
        assertEquals(ids(added), ids(repository.queryJobClassScmByScmId(other.getLong("id"))));

        repository.deleteByScmId(scheme.getLong("id"));
        // This query drops disabled mappings, so a zero count alone does not show that M4 was
        // deleted; it does show that M1, M2 and M3 were.
        assertEquals(0, repository.queryJobClassScmByScmId(scheme.getLong("id")).length);
        // The mapping of SCM2 survives the delete by SCM1's id.
        assertEquals(1, repository.queryJobClassScmByScmId(other.getLong("id")).length);
        repository.deleteByScmIds(Arrays.asList(scheme.getLong("id"), other.getLong("id")));
        assertEquals(0, repository.queryJobClassScmByScmId(other.getLong("id")).length);
    }
}
