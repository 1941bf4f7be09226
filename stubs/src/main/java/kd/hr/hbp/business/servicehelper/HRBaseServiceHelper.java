/*
 * Stand-in of the HR layer's data helper for one entity, over the in-memory store. Reads hand
 * out copies; a change reaches the store when it is saved.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The stand-in store gives whole rows, whatever fields are asked for. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.query(entityName, filters);
    }

    public DynamicObject loadSingle(Object id) {
        DynamicObject[] rows = query("id", new QFilter[]{new QFilter("id", "=", id)});
        return rows.length == 0 ? null : rows[0];
    }

    public void save(DynamicObject[] rows) {
        Store.save(rows);
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }
}
