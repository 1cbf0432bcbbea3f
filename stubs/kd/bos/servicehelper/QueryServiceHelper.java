// Stand-in for the host platform: flat rows of the fields asked for, over the store in kd.bos.orm.ORM.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /** Keeps the first top rows. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String order, int top) {
        List<DynamicObject> rows = ORM.select(entity, filters, order, Lang.zh_CN);
        return ORM.flat(entity, fields, rows.subList(0, Math.min(top, rows.size())), Lang.zh_CN);
    }
}
