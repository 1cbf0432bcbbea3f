/*
 * Tests level, grade and scheme lookups on rows saved after the store is cleared. Besides the
 * usable scheme there are level schemes that differ from it in one field each, so each missing
 * result pins one exclusion: initstatus, non-current version, name, or language. The scheme lookup
 * is checked for matching on number or name, dropping non-current versions, and returning the
 * entry collection with the scheme.
 */
package kd.hrmp.hbjm.business.domain.application.impl.job;

import static kd.hrmp.hbjm.Rows.ids;
import static kd.hrmp.hbjm.Rows.save;
import static kd.hrmp.hbjm.Rows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;

public class JobLevelAndGradeApplicationImplTest {
    private final JobLevelAndGradeApplicationImpl application = new JobLevelAndGradeApplicationImpl();

    @Before
    public void setUp() {
        ORM.clear();
    }

    /**
     * All schemes share one two-language name; only initstatus and iscurrentversion vary.
     */
    private static DynamicObject scheme(String entity, String initstatus, String current) {
        return save(entity, "name", text("方案", "Scheme"), "enable", "1", "initstatus", initstatus,
                "iscurrentversion", current);
    }

    @Test
    public void levelsAndGradesAreFoundByNameInTheGivenLanguageInUsableSchemes() {
        DynamicObject usable = scheme("hbjm_joblevelscmhr", "2", "1");
        DynamicObject uninitialised = scheme("hbjm_joblevelscmhr", "1", "1");
        DynamicObject history = scheme("hbjm_joblevelscmhr", "2", "0");
        // L1 is the one expected hit. L2 fails on name, and L3 and L4 have the right name but sit
        // in excluded schemes.
        DynamicObject level = save("hbjm_joblevelhr", "number", "L1", "name", text("高级", "Senior"), "joblevelscm", usable);
        save("hbjm_joblevelhr", "number", "L2", "name", text("初级", "Junior"), "joblevelscm", usable);
        save("hbjm_joblevelhr", "number", "L3", "name", text("高级", "Senior"), "joblevelscm", uninitialised);
        save("hbjm_joblevelhr", "number", "L4", "name", text("高级", "Senior"), "joblevelscm", history);
        List<Long> schemeIds = Arrays.asList(usable.getLong("id"), uninitialised.getLong("id"), history.getLong("id"));
        List<String> names = Collections.singletonList("Senior");

        DynamicObjectCollection levels = application.getJobLevelByScmIdAndLangName(schemeIds, names, Lang.en_US);
        assertEquals(1, levels.size());
        assertEquals(level.getLong("id"), levels.get(0).getLong("id"));
        // The returned name is the plain text in the requested language, not the two-language
        // value.
        assertEquals("Senior", levels.get(0).get("name"));
        assertEquals(usable.getLong("id"), levels.get(0).getLong("joblevelscm.id"));
        // The same English name asked for in zh_CN matches nothing, because only the requested
        // language's text is compared.
        assertTrue(application.getJobLevelByScmIdAndLangName(schemeIds, names, Lang.zh_CN).isEmpty());

        DynamicObject gradeScheme = scheme("hbjm_jobgradescmhr", "2", "1");
        DynamicObject grade = save("hbjm_jobgradehr", "number", "G1", "name", text("一等", "First"), "jobgradescm", gradeScheme);
        // G2's scheme has initstatus "0", so G2 is left out whether or not its scheme id is in the
        // list passed below.
        save("hbjm_jobgradehr", "number", "G2", "name", text("一等", "First"), "jobgradescm", scheme("hbjm_jobgradescmhr", "0", "1"));
        DynamicObjectCollection grades = application.getJobGradeByScmIdAndLangName(
                Arrays.asList(gradeScheme.getLong("id"), gradeScheme.getLong("id") + 1), Collections.singletonList("一等"), Lang.zh_CN);
        assertEquals(1, grades.size());
        assertEquals(grade.getLong("id"), grades.get(0).getLong("id"));
    }

    @Test
    public void schemesAreFoundByNumberOrNameWithTheirEntries() {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        // The entry must come back inside the S1 scheme's entryentity.
        entries.add(save("hbjm_jobgradescmentry", "jobgrade_number", "G1"));
        DynamicObject byNumber = save("hbjm_jobgradescmhr", "number", "S1", "name", text("方案一", "One"),
                "iscurrentversion", "1", "entryentity", entries);
        DynamicObject byName = save("hbjm_jobgradescmhr", "number", "S2", "name", text("方案二", "Two"), "iscurrentversion", "1");
        // A non-current S1 version that matches by number but must not be returned.
        save("hbjm_jobgradescmhr", "number", "S1", "name", text("方案一", "One"), "iscurrentversion", "0");
        // S3 matches neither the number nor the name.
        save("hbjm_jobgradescmhr", "number", "S3", "name", text("方案三", "Three"), "iscurrentversion", "1");

        // Matches S1 by number and S2 by its zh_CN name, so both numbers and names are searched.
        DynamicObject[] schemes = application.getScmByNumberOrName(Collections.singleton("S1"),
                Collections.singleton("方案二"), "hbjm_jobgradescmhr");
        assertEquals(ids(byNumber, byName), ids(schemes));
        // The result order is not fixed, so the S1 scheme is picked out by id.
        DynamicObject found = schemes[0].getLong("id") == byNumber.getLong("id") ? schemes[0] : schemes[1];
        assertEquals("G1", ((DynamicObjectCollection) found.get("entryentity")).get(0).get("jobgrade_number"));
    }
}
