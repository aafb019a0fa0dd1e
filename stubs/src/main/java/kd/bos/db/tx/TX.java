// Stand-in of the host platform: transactions on the data store.
package kd.bos.db.tx;

import kd.bos.host.DataStore;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle(DataStore.snapshot());
    }
}
