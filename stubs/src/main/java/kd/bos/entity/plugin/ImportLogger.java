// Stand-in of the host platform: the log of an import; each entry holds the row, the message and whether it failed.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {
    private final List<Map<String, Object>> entries = new ArrayList<>();

    public ImportLogger log(int rowIndex, String message) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("row", rowIndex);
        entry.put("message", message);
        entry.put("failed", false);
        entries.add(entry);
        return this;
    }

    /** Marks the last logged entry as a failure. */
    public ImportLogger fail() {
        if (!entries.isEmpty()) {
            entries.get(entries.size() - 1).put("failed", true);
        }
        return this;
    }

    public List<Map<String, Object>> getEntries() {
        return entries;
    }
}
