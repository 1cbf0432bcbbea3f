package kd.hrmp.hbjm.business.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class JobDynamicObjectUtils {

    /**
     * The properties of the object's entity type that have no DB column, keyed by name.
     */
    public static Map<String, IDataEntityProperty> getNoDbCol(DynamicObject dynamicObject) {
        Map<String, IDataEntityProperty> result = new HashMap<>();
        for (IDataEntityProperty property : dynamicObject.getDataEntityType().getProperties()) {
            if (!property.hasDbColumn()) {
                result.put(property.getName(), property);
            }
        }
        return result;
    }
}
