/*
 * Looks up job levels, job grades and their schemes through ORM queries. The level and grade
 * lookups filter by scheme id and by name in a given language, keeping only current-version
 * schemes whose enable is "1" or "0" and whose initstatus is neither "0" nor "1". The scheme
 * lookup matches current versions by number or name and picks its entry fields by entity name.
 */
package kd.hrmp.hbjm.business.domain.application.impl.job;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.domain.application.job.IJobLevelAndGradeApplication;

public class JobLevelAndGradeApplicationImpl implements IJobLevelAndGradeApplication {
    @Override
    public DynamicObjectCollection getJobLevelByScmIdAndLangName(List<Long> scmIds, List<String> names, Lang lang) {
        // A new ORM is created for each call, so the language hint stays confined to this query.
        ORM orm = ORM.create();
        orm.hint().setLang(lang);
        QFilter qfilter = new QFilter("joblevelscm", "in", scmIds);
        qfilter.and(new QFilter("name", "in", names));
        // Excludes levels whose scheme has an initstatus of "0" or "1".
        qfilter.and(new QFilter("joblevelscm.initstatus", "not in", new String[]{"0", "1"}));
        QFilter enableFilter = new QFilter("joblevelscm.enable", "in", Arrays.asList("1", "0"));
        qfilter.and(enableFilter);
        qfilter.and(new QFilter("joblevelscm.initstatus", "not in", new String[]{"0", "1"}));
        // Only rows whose scheme is the current version are returned.
        qfilter.and(new QFilter("joblevelscm.iscurrentversion", "=", "1"));
        return orm.query("hbjm_joblevelhr", "id,number,name,joblevelseq,enable,joblevelscm.id,joblevelscm.name", new QFilter[]{qfilter});
    }

    @Override
    public DynamicObjectCollection getJobGradeByScmIdAndLangName(List<Long> scmIds, List<String> names, Lang lang) {
        ORM orm = ORM.create();
        orm.hint().setLang(lang);
        // Uses the same filter chain as the level lookup, applied to grade schemes.
        QFilter qfilter = new QFilter("jobgradescm", "in", scmIds);
        qfilter.and(new QFilter("name", "in", names));
        qfilter.and(new QFilter("jobgradescm.initstatus", "not in", new String[]{"0", "1"}));
        QFilter enableFilter = new QFilter("jobgradescm.enable", "in", Arrays.asList("1", "0"));
        qfilter.and(enableFilter);
        qfilter.and(new QFilter("jobgradescm.iscurrentversion", "=", "1"));
        return orm.query("hbjm_jobgradehr", "id,number,name,jobgradeseq,enable,jobgradescm.id,jobgradescm.name", new QFilter[]{qfilter});
    }

    @Override
    public DynamicObject[] getScmByNumberOrName(Set<String> scmNumber, Set<String> scmName, String entityName){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        QFilter qfilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        // The combined filter is current version AND (number in scmNumber OR name in scmName). For
        // example, numbers {"A"} and names {"B"} return current schemes numbered A or named B.
        QFilter nfilter = new QFilter("number","in",scmNumber).or(new QFilter("name","in",scmName));
        qfilter.and(nfilter);
        String selectFields = "";
        // Only the grade scheme entity gets grade entry fields. Any other entity name is queried
        // with level entry fields.
        if (HRStringUtils.equals(entityName,"hbjm_jobgradescmhr")){
            selectFields= "id, boid, name, number, entryentity, entryentity.jobgrade_number, entryentity.jobgrade_name ";
        }else{
            selectFields = "id, boid, name, number, entryentity, entryentity.joblevel_number, entryentity.joblevel_name ";
        }

        return serviceHelper.query(selectFields, new QFilter[]{qfilter});
    }
}
