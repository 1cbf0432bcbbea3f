/*
 * Declares lookups of job levels and grades by scheme id and by name in one language, and a lookup
 * of schemes by number or name within a named scheme entity.
 */
package kd.hrmp.hbjm.business.domain.application.job;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;

/**
 * 职级职等应用服务
 */
public interface IJobLevelAndGradeApplication {

    DynamicObjectCollection getJobLevelByScmIdAndLangName(List<Long> scmIds, List<String> names, Lang lang);

    DynamicObjectCollection getJobGradeByScmIdAndLangName(List<Long> scmIds, List<String> names, Lang lang);

    DynamicObject[] getScmByNumberOrName(Set<String> scmNumber, Set<String> scmName, String entityName);
}
