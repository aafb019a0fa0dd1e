// Stand-in of the host platform: the source of a data set.
package kd.bos.algo;

import java.util.Collection;

public interface Input {
    RowMeta getRowMeta();

    Collection<Object[]> getRows();
}
