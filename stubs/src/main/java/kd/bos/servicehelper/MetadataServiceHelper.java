// Stand-in of the host platform: entity metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.DataStore;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        return DataStore.type(entity);
    }
}
