/*
 * Stand-in of the platform's transactions over the in-memory store. A handle opened inside
 * another joins it; the outermost handle keeps the store as it was, to go back to on rollback.
 */
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class TX {
    private static int depth;
    private static boolean rollback;
    private static Map<String, List<DynamicObject>> snapshot;

    public static TXHandle required() {
        if (depth++ == 0) {
            rollback = false;
            snapshot = Store.snapshot();
        }
        return new TXHandle();
    }

    static void markRollback() {
        rollback = true;
    }

    static void close() {
        if (--depth == 0 && rollback) {
            Store.restore(snapshot);
        }
    }
}
