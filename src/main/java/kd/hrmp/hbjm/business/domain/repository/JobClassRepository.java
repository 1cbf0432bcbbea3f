/*
 * Queries job-class data from hbjm_jobclasshr, and in queryJobFamily from hbjm_jobfamilyhr, with a
 * new HRBaseServiceHelper per call behind a lazily created singleton. The lookups by org, id,
 * family and parent require iscurrentversion "1" and, except queryJobClassByIdsIgnoreEnable,
 * enable "1". The history lookups instead select on iscurrentversion and initstatus "2".
 * User-scoped queries turn PermissionServiceHelper.getAllPermOrgs into a filter: with full or
 * absent permission there is no restriction, otherwise the permitted orgs become a base-data
 * filter. getClassFilter builds that filter for queryJobClass and queryJobId, while queryJobFamily
 * builds its own inline.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.basedata.service.BaseDataServiceImpl;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class JobClassRepository {

    private static final Log logger = LogFactory.getLog(JobClassRepository.class);

    private static class JobClassInstance {
        private static JobClassRepository INSTANCE = new JobClassRepository();
    }

    public static JobClassRepository getInstance() {
        return JobClassRepository.JobClassInstance.INSTANCE;
    }

    public DynamicObject[] queryJobClassByOrgId(Long orgId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        // Org visibility comes from the base-data filter that BaseDataServiceHelper builds for
        // orgId on this entity.
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("hbjm_jobclasshr",orgId);
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        QFilter initStatusFilter = new QFilter("initstatus","not in",new String[]{"0", "1"});
        // The current and enabled conditions are combined with initstatus being neither "0" nor
        // "1". Rows are sorted by number ascending, and rows with the same number by id
        // descending.
        return serviceHelper.query("id,name,number,parent,jobclasslevel,jobfamily,jobseq",new QFilter[]{currentFilter,orgFilter,enableFilter,initStatusFilter} ,"number asc,id desc");
    }

    public DynamicObject[] queryJobClassByIds(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        QFilter idsFilter = new QFilter("id","in",ids);
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        // Because of the enable condition, the selected enable column can only be "1" here.
        // queryJobClassByIdsIgnoreEnable runs the same query without that condition, so disabled
        // current rows come back too.
        return serviceHelper.query("id,name,number,parent,jobclasslevel,jobfamily,jobseq,createorg,enable",new QFilter[]{currentFilter,idsFilter,enableFilter},"number asc,id desc");
    }


    public DynamicObject[] queryJobClassByIdsIgnoreEnable(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        QFilter idsFilter = new QFilter("id","in",ids);
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        return serviceHelper.query("id,name,number,parent,jobclasslevel,jobfamily,jobseq,createorg,enable",new QFilter[]{currentFilter,idsFilter},"number asc,id desc");
    }

    /**
     * 根据职位族id查询启用的当前版本职位类所属职位族
     */
    public DynamicObject[] queryJobFamilyByIds(Collection<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        QFilter idsFilter = new QFilter("jobfamily","in",ids);
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        // Only the jobfamily column is read, one row per matching class, so a family used by
        // several classes appears several times and callers wanting distinct families must
        // deduplicate.
        return serviceHelper.queryOriginalArray("jobfamily",new QFilter[]{currentFilter,idsFilter,enableFilter});
    }

    /**
     * 根据上级id查询下级职位类
     */
    public DynamicObject[] querySubJobClassByIds(Collection<Long> ids){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        QFilter idsFilter = new QFilter("parent","in",ids);
        QFilter enableFilter = new QFilter("enable","=","1");
        QFilter currentFilter = new QFilter("iscurrentversion","=","1");
        // Matches only direct children (parent in ids); deeper levels need another call with the
        // returned ids.
        return serviceHelper.queryOriginalArray("id, number, name, parent",new QFilter[]{currentFilter,idsFilter,enableFilter});
    }


    /**
     * Starts from the enable condition of isShowDisable, as in queryJobFamily, so the permission
     * condition can be ANDed on. Each getClassFilter call looks up permissions again.
     */
    public DynamicObject[] queryJobClass(Long userId, Boolean isShowDisable){
        // With isShowDisable true, any enable value except "10" is accepted; with false, only "1"
        // is accepted.
        QFilter enableFilter = isShowDisable ? new QFilter("enable","!=","10") : new QFilter("enable","=","1");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        if (!Objects.isNull(getClassFilter(userId, isShowDisable))) {
            // The return value of and() is not kept, so the permission condition is added to
            // enableFilter itself, which is then the only filter passed to the query.
            enableFilter.and(getClassFilter(userId, isShowDisable));
        }
        return serviceHelper.queryOriginalArray("id",new QFilter[]{enableFilter});
    }
    /**
     * 获取管理权限范围
     */
    public QFilter getClassFilter(Long userId, Boolean isShowDisable) {
        // Starts as an always-true condition so that the org filter can be ANDed onto it. With
        // all-org permission, or a null permission result, this bare always-true filter is
        // returned and the caller's query is not restricted.
        QFilter permFilter = new QFilter("1","=",1);
        // Permissions are looked up for app "hjm" and entity hbjm_jobclasshr with a fixed
        // permission item.
        HasPermOrgResult orgPerm = PermissionServiceHelper.getAllPermOrgs(userId,"hjm","hbjm_jobclasshr","47150e89000000ac");
        if (Objects.isNull(orgPerm) || orgPerm.hasAllOrgPerm()) {
        } else {
            logger.info("JobClassQueryRepository.queryJobClass():do not has all orgPermission");
            // 没有全组织权限，先获取权限内的组织，再根据组织进行过滤
            List<Long> perms = orgPerm.getHasPermOrgs();
            // An empty permitted-org list gives a filter that matches nothing.
            if (Objects.isNull(perms) || perms.isEmpty()) {
                logger.info("JobClassQueryRepository.queryJobClass():orgPermission is empty");
                return new QFilter("1","=",0);
            }
            // Builds the base-data filter for the permitted org ids, so only job classes visible
            // to those orgs pass.
            QFilter qFilter = new BaseDataServiceImpl().getBaseDataFilter("hbjm_jobclasshr", perms, true);
            permFilter.and(qFilter);
        }
        return permFilter;
    }

    public DynamicObject[] queryJobFamily(Long userId,Boolean isShowDisable){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
        QFilter enableFilter;
        if (isShowDisable) {
            enableFilter = new QFilter("enable","!=","10");
        } else {
            enableFilter = new QFilter("enable","=","1");
        }
        // Same permission steps as getClassFilter, but for hbjm_jobfamilyhr and done inline.
        HasPermOrgResult orgPerm = PermissionServiceHelper.getAllPermOrgs(userId,"hjm","hbjm_jobfamilyhr","47150e89000000ac");
        if (Objects.isNull(orgPerm) || orgPerm.hasAllOrgPerm()) {
        } else {
            logger.info("JobClassQueryRepository.queryJobFam():do not has all orgPermission");
            // 没有全组织权限，先获取权限内的组织，再根据组织进行过滤
            List<Long> perms = orgPerm.getHasPermOrgs();
            if (Objects.isNull(perms) || perms.isEmpty()) {
                logger.info("JobClassQueryRepository.queryJobFam():orgPermission is empty");
                // Returns null here, where getClassFilter returns an always-false filter, so
                // callers of queryJobFamily must null-check.
                return null;
            }
            QFilter permFilter = new BaseDataServiceImpl().getBaseDataFilter("hbjm_jobfamilyhr", perms, true);
            enableFilter.and(permFilter);
        }
        return serviceHelper.queryOriginalArray("id",new QFilter[]{enableFilter});
    }

    public List<Long> queryJobId(Long seqId,List<Long> filedId,String field,Boolean isShowDisable){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        // field names the column to match. Example: field "parent" with filedId [5] returns the
        // ids of classes whose parent is 5 and that the current user's permission filter lets
        // through.
        QFilter filter = new QFilter(field,"in",filedId);
        // The user comes from RequestContext, not from an argument, so the result depends on who
        // is calling.
        if (Objects.nonNull(getClassFilter(Long.valueOf(RequestContext.get().getUserId()), isShowDisable))) {
            filter.and(getClassFilter(Long.valueOf(RequestContext.get().getUserId()), isShowDisable));
        }
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id",new QFilter[]{filter});
        // A null or empty helper result becomes a new empty ArrayList, so callers never get null.
        if(HRObjectUtils.isEmpty(dynamicObjects)||dynamicObjects.length == 0){
            return new ArrayList<Long>();
        }else{
            return Arrays.stream(dynamicObjects).map(dy->dy.getLong("id")).collect(Collectors.toList());
        }
    }


    public DynamicObject[] getJobClassHisByBoId(Long[] boidList){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        QFilter boidQFilter = new QFilter("boid","in",boidList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion","=","0");
        QFilter datastatusQFilter = new QFilter("datastatus", "in",new String[]{"0","1", "2"});
        QFilter initStatusFilter = new QFilter("initstatus","=","2");
        // The chained and() calls build one combined filter: non-current versions of the given
        // boids with datastatus "0", "1" or "2" and initstatus "2", loaded as whole objects.
        QFilter qFilter = boidQFilter.and(datastatusQFilter).and(iscurrentversionQfilter).and(initStatusFilter);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    public DynamicObject[] getJobClassHisByFamilyBoId(List<Long> jobFamilyIdList,String selectFields){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
        QFilter boidQFilter = new QFilter("jobfamily.id","in", jobFamilyIdList);
        QFilter iscurrentversionQfilter = new QFilter("iscurrentversion","=","1");
        QFilter initStatusFilter = new QFilter("initstatus","=","2");
        // Current-version rows with initstatus "2" whose family id is in the list; the caller's
        // selectFields decides which columns are returned.
        QFilter qFilter = boidQFilter.and(iscurrentversionQfilter).and(initStatusFilter);
        return serviceHelper.query(selectFields,new QFilter[]{qFilter});
    }

}
