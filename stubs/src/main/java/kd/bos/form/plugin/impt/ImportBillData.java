// Stand-in of the host platform: a bill being imported, with the index of its first row.
package kd.bos.form.plugin.impt;

public class ImportBillData {
    private final int startIndex;

    public ImportBillData(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
