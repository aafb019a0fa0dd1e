package kd.taxc.tctsa.common.enums;

/**
 * Tax kind code of a VAT declaration entry (tcvat_nsrxx.entryentity.taxtypes) -> tax type id of bd_taxtype.
 */
public enum ZzsUpdateEnum {
    ZZS("1", "1"),
    CSWHJSS("2", "2"),
    JYFFJ("3", "4"),
    DFJYFJ("4", "5");

    private final String code;
    private final String taxType;

    ZzsUpdateEnum(String code, String taxType) {
        this.code = code;
        this.taxType = taxType;
    }

    /** Tax type id of the entry code, or null for an unknown code. */
    public static String getTaxTypeByCode(String taxtypesCode) {
        for (ZzsUpdateEnum e : values()) {
            if (e.code.equals(taxtypesCode)) {
                return e.taxType;
            }
        }
        return null;
    }
}
