package kd.taxc.tctsa.common.enums;

/**
 * Declaration type prefix (tcvat_nsrxx.type) -> tax type id of bd_taxtype (list in TjsjbFetchEnum).
 */
public enum TctsaTypeEnum {
    ZZS("zzs", "1"),
    FJSF("fjsf", "2"),
    XFS("xfs", "18"),
    QYSDS("qysds", "6"),
    FCS("fcs", "7"),
    CZTDSYS("cztdsys", "9"),
    TDZZS("tdzzs", "8"),
    YHS("yhs", "10"),
    CCS("ccs", "11"),
    ZYS("zys", "12"),
    SZYS("szys", "12"),
    QS("qs", "13"),
    GDZYS("gdzys", "14"),
    HBS("hbs", "15"),
    YYS("yys", "16"),
    GRSDS("grsds", "17");

    private final String taxPre;
    private final String taxType;

    TctsaTypeEnum(String taxPre, String taxType) {
        this.taxPre = taxPre;
        this.taxType = taxType;
    }

    /** Tax type id of the declaration type by its prefix, or null when no prefix matches. */
    public static String getTaxTypeByTaxPre(String declarationType) {
        if (declarationType != null) {
            for (TctsaTypeEnum e : values()) {
                if (declarationType.startsWith(e.taxPre)) {
                    return e.taxType;
                }
            }
        }
        return null;
    }
}
