/*
 * Reads, saves and deletes rows of the hbjm_changemsg entity, with a new HRBaseServiceHelper built
 * on each call and a lazily created singleton from getInstance as the entry point. The queries
 * pick rows by their sendstate value. The two sync queries also keep only rows whose createtime
 * falls within a window counted back from the current time.
 */
package kd.hrmp.hbjm.business.domain.repository;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HBJMMsgRepository {

    /**
     * Holder idiom: the JVM initializes INSTANCE only when getInstance first reads it, so the
     * repository is created once, lazily, without locking.
     */
    private static class HBJMMsgInstance {
        private static HBJMMsgRepository INSTANCE = new HBJMMsgRepository();
    }

    public static HBJMMsgRepository getInstance() {
        return HBJMMsgInstance.INSTANCE;
    }

    public void saveBatch(List<DynamicObject> dynamicObjects) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_changemsg");
        serviceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * Both filters are ANDed, so a requested id whose sendstate is "1" is left out of the result
     * without notice; the matching rows are loaded as full objects.
     */
    public DynamicObject[] queryRetryMsgsById(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_changemsg");
        QFilter sendstateFilter = new QFilter("sendstate","!=","1");
        QFilter idsFilter = new QFilter("id","in",ids);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{sendstateFilter,idsFilter});
    }


    public DynamicObject queryMsgById(Long id) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_changemsg");
        QFilter idsFilter = new QFilter("id","=",id);
        return serviceHelper.queryOne("id, number, name", new QFilter[]{idsFilter});
    }

    /**
     * Two steps. First, only the ids of rows created in the last 14 days with sendstate "1" and an
     * entry whose recstatus is not "A". Second, a full load of those ids, so whole objects come
     * back.
     */
    public DynamicObject[] querySyncData() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_changemsg");
        // Example: run at time T, the window is createtime strictly later than T minus 14 days.
        Date createtime = HRDateTimeUtils.addDay(new Date(), -14L);
        QFilter createtimeFilter = new QFilter("createtime",">",createtime);
        QFilter sendstateFilter = new QFilter("sendstate","=","1");
        QFilter consumeFilter = new QFilter("entryentity.recstatus","!=","A");
        DynamicObject[] dyns = serviceHelper.queryOriginalArray("id",new QFilter[]{sendstateFilter,consumeFilter,createtimeFilter});
        // Returns null rather than an empty array when nothing matches, so callers must
        // null-check.
        if(dyns.length==0) return null;
        List<Long> ids = Arrays.stream(dyns).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id","in",ids)});
    }

    /**
     * Deletes every message whose job value is in ids and passes on the row count that
     * deleteByFilter returns.
     */
    public int delByJobIds(List<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_changemsg");
        QFilter idsFilter = new QFilter("job","in",ids);
        return serviceHelper.deleteByFilter(new QFilter[]{idsFilter});
    }

    public DynamicObject[] querySendstateSyncData() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_changemsg");
        // Window of 3 days back from now, combined with sendstate "0". Unlike querySyncData, an
        // empty result is passed on as the helper returns it and is not turned into null.
        Date createtime = HRDateTimeUtils.addDay(new Date(), -3L);
        QFilter createtimeFilter = new QFilter("createtime",">",createtime);
        QFilter sendstateFilter = new QFilter("sendstate","=","0");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{sendstateFilter,createtimeFilter});
    }
}
