// Stand-in for the host platform: loads rows as stored, over the store in kd.bos.orm.ORM.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * Ignores fields and loads every field, unlike the platform, which loads only those.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String order) {
        return ORM.select(entity, filters, order, Lang.zh_CN).toArray(new DynamicObject[0]);
    }
}
