package kd.hrmp.hbjm.business.domain.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Singleton repository for the operation details ("hbjm_eventopdetail") and event details
 * ("hbjm_eventdetail") behind job changes.
 */
public class HBJMEventRepository {

    /**
     * Holder class: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class HBJMEventInstance {
        private static HBJMEventRepository INSTANCE = new HBJMEventRepository();
    }

    public static HBJMEventRepository getInstance() {
        return HBJMEventInstance.INSTANCE;
    }

    /**
     * Each row names its event and the job version it produced ("afterjob").
     */
    public DynamicObject[] selectOpDetailByBoIds(Set<Long> boids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_eventopdetail");
        QFilter boidsFilter = new QFilter("boid", "in", boids);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{boidsFilter});
    }

    /**
     * Filters on the event id carried by the op detail rows ("event"), not on a detail row's own
     * id.
     */
    public DynamicObject[] selectEventDetails(Set<Long> eventIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbjm_eventdetail");
        QFilter eventFilter = new QFilter("event", "in", eventIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{eventFilter});
    }
}
