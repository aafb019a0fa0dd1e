// Stand-in of the host platform: an open transaction; a rollback puts the store back as it was when opened.
package kd.bos.db.tx;

import kd.bos.host.DataStore;

public class TXHandle implements AutoCloseable {
    private final Object snapshot;

    TXHandle(Object snapshot) {
        this.snapshot = snapshot;
    }

    public void markRollback() {
        DataStore.restore(snapshot);
    }

    @Override
    public void close() {
    }
}
