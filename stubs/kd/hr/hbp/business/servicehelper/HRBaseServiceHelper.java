// Stand-in for the host platform: the data helper of one entity, over the store in kd.bos.orm.ORM.
// Loads and query give rows as stored; queryOriginalArray gives flat rows of the fields asked for.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Sends every save, update, delete and select to the ORM store under the entity name set at
 * construction, though one overload takes another entity; selects read texts in zh_CN, and query
 * and queryOne ignore their fields argument, so whole stored rows come back.
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            ORM.save(entityName, row);
        }
    }

    public void save(DynamicObjectCollection rows) {
        save(rows.toArray(new DynamicObject[0]));
    }

    public void saveOne(DynamicObject row) {
        ORM.save(entityName, row);
    }

    public void updateDataOne(DynamicObject row) {
        ORM.update(entityName, row);
    }

    public int deleteByFilter(QFilter[] filters) {
        return ORM.delete(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return loadDynamicObjectArray(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(String entity, QFilter[] filters) {
        return ORM.select(entity, filters, null, Lang.zh_CN).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = ORM.select(entityName, filters, null, Lang.zh_CN);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(Object id) {
        return loadDynamicObject(new QFilter[]{new QFilter("id", "=", id)});
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject[] query(QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String order) {
        return ORM.select(entityName, filters, order, Lang.zh_CN).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalArray(fields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String order) {
        List<DynamicObject> rows = ORM.select(entityName, filters, order, Lang.zh_CN);
        return ORM.flat(entityName, fields, rows, Lang.zh_CN).toArray(new DynamicObject[0]);
    }
}
