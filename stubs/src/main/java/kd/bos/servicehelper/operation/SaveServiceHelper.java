/*
 * Stand-in of the platform's save helper: saves rows to the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class SaveServiceHelper {
    public static void update(DynamicObject[] rows) {
        Store.save(rows);
    }
}
