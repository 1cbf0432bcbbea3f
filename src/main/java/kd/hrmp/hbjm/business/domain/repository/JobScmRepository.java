/*
 * Reads and writes job scheme records in the hbjm_jobscmhr entity through a lazily created
 * singleton. Queries build filters per call, with optional organisation permission filtering in
 * queryJobScm. Both write methods clear the base-data use-range cache for the record's org after
 * persisting, so readers of that cache see the change.
 */
package kd.hrmp.hbjm.business.domain.repository;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbjm.common.util.PermOrgQFilterUtil;

public class JobScmRepository {

    private static final Log logger = LogFactory.getLog(JobScmRepository.class);

    private static class JobScmInstance {
        private static JobScmRepository INSTANCE = new JobScmRepository();
    }

    public static JobScmRepository getInstance() {
        return JobScmInstance.INSTANCE;
    }

    /**
     * Builds the filter in two layers. An enable condition is chosen first: everything except "10"
     * when disabled records are shown, otherwise only "1". When userId is non-zero an organisation
     * permission filter is then attached. Results contain id, name and enable, ordered by
     * orderCondition.
     */
    public DynamicObject[] queryJobScm(Long userId,List<Long> orgId, Boolean isShowDisable ,String orderCondition){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");

        QFilter enableFilter;
        if (isShowDisable){
            enableFilter = new QFilter("enable", "!=", "10");
        }else{
            enableFilter = new QFilter("enable","=","1");
        }
        if (userId != 0) {
            // Round-trips the list through its string form into a JSON array of Long, so every
            // element handed to the permission helper is a Long.
            List<Long> newOrgId = JSONArray.parseArray(orgId.toString(),Long.class);
            QFilter permOrgFilter = PermOrgQFilterUtil.assembleFilterByOr("hbjm_jobscmhr",newOrgId);
            // Falls back to the user's permitted orgs when no filter can be built from the given
            // org ids. If both come back null, the query runs without any org restriction and only
            // logs it.
            if (permOrgFilter == null) {
                permOrgFilter = PermOrgQFilterUtil.getPermOrgs(userId,"hjm","hbjm_jobscmhr");
            }
            if (permOrgFilter !=null){
                enableFilter.and(permOrgFilter);
            }else{
                logger.info("JobScmRepository#JobScm'perm is null");
            }
        }
       return serviceHelper.queryOriginalArray("id,name,enable",new QFilter[]{enableFilter},orderCondition);
    }

    public DynamicObject queryBaseInfoById(Long id){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        return serviceHelper.loadDynamicObject(
                new QFilter[]{
                        new QFilter("id","=",id)
                });
    }

    public DynamicObject[] queryJobScmByIds(List<Long> ids){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        return serviceHelper.loadDynamicObjectArray(
                new QFilter[]{
                        new QFilter("id","in",ids)
                });
    }

    /**
     * Matches on number alone across all orgs; queryOne yields a single record even if several
     * orgs share the number.
     */
    public DynamicObject queryBaseInfoByNumber(String Number){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        return serviceHelper.queryOne(
                new QFilter[]{
                        new QFilter("number","=",Number)
                });
    }

    public DynamicObject queryBaseInfoByNumberAndPerm(String Number, QFilter permQfilter){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        return serviceHelper.queryOne(
                new QFilter[]{
                        new QFilter("number","=",Number),
                        permQfilter});
    }

    /**
     * Narrows the number match to one org, unlike queryBaseInfoByNumber.
     */
    public DynamicObject queryBaseInfoByNumberAndOrg(String Number, Long orgId){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        QFilter numberFilter = new QFilter("number","=",Number);
        QFilter orgFilter = new QFilter("org","=",orgId);
        return serviceHelper.queryOne(new QFilter[]{numberFilter,orgFilter});
    }

    public DynamicObject queryBaseInfoByName(String Name){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        return serviceHelper.queryOne(
                new QFilter[]{
                        new QFilter("name","=",Name)
                });
    }

    public DynamicObject queryBaseInfoByNameAndOrg(String Name, Long orgId){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        QFilter nameFilter = new QFilter("name","=",Name);
        QFilter orgFilter = new QFilter("org","=",orgId);
        return serviceHelper.queryOne(new QFilter[]{nameFilter,orgFilter});
    }

    /**
     * The cache is cleared after the save, keyed by the saved object's org id, so the object must
     * carry its org reference.
     */
    public void saveBaseInfo(DynamicObject jobScmDy){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        serviceHelper.saveOne(jobScmDy);
        BaseDataCtrlCache.clearBaseDataUseRange("hbjm_jobscmhr",jobScmDy.getLong("org.id"));
    }

    /**
     * Updates in place, then clears the same org's use-range cache as saveBaseInfo.
     */
    public void updateBaseInfo(DynamicObject jobScmDy){
        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hbjm_jobscmhr");
        serviceHelper.updateDataOne(jobScmDy);
        BaseDataCtrlCache.clearBaseDataUseRange("hbjm_jobscmhr",jobScmDy.getLong("org.id"));
    }
}
