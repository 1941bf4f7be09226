/*
 * Stand-in of the platform's transaction handle; see TX.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean closed;

    public void markRollback() {
        TX.markRollback();
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            TX.close();
        }
    }
}
