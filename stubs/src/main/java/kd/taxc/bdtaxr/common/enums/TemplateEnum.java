// Stand-in of the other module kd.taxc.bdtaxr: declaration types with their declare page and read-only page.
package kd.taxc.bdtaxr.common.enums;

public enum TemplateEnum {
    ZZSYBNSR("zzsybnsr", "tcvat", "VAT general taxpayer"),
    ZZSYBNSR_YBHZ("zzsybnsr_ybhz", "tcvat", "VAT general taxpayer (summary)"),
    ZZSXGMNSR("zzsxgmnsr", "tcvat", "VAT small-scale taxpayer"),
    FJSF("fjsf", "tcvat", "Surcharges"),
    QYSDS("qysds", "tccit", "Corporate income tax"),
    QYSDS_JB("qysds_jb", "tccit", "Corporate income tax (quarterly)"),
    QYSDS_NB("qysds_nb", "tccit", "Corporate income tax (annual)"),
    CCXWS("ccxws", "tcret", "Property and behaviour taxes"),
    FCS("fcs", "tcret", "Property tax"),
    CZTDSYS("cztdsys", "tcret", "Urban land use tax"),
    TDZZS("tdzzs", "tcret", "Land appreciation tax"),
    CCS("ccs", "tcret", "Vehicle and vessel tax"),
    ZYS("zys", "tcret", "Resource tax"),
    SZYS_A("szys_a", "tcwat", "Water resource tax"),
    QS("qs", "tcret", "Deed tax"),
    GDZYS("gdzys", "tcret", "Cultivated land occupation tax"),
    HBS("hbs", "tcret", "Environmental protection tax"),
    YYS("yys", "tcret", "Tobacco leaf tax"),
    YHS("yhs", "tcret", "Stamp duty"),
    XFS("xfs", "tcret", "Consumption tax"),
    GRSDS("grsds", "tcret", "Individual income tax");

    private final String declareType;
    private final String app;
    private final String name;

    TemplateEnum(String declareType, String app, String name) {
        this.declareType = declareType;
        this.app = app;
        this.name = name;
    }

    /** The template of the declaration type, or null for an unknown type. */
    public static TemplateEnum getEnumByDeclareType(String declareType) {
        for (TemplateEnum e : values()) {
            if (e.declareType.equals(declareType)) {
                return e;
            }
        }
        return null;
    }

    public String getDeclareType() {
        return declareType;
    }

    public String getName() {
        return name;
    }

    /** Form id of the page where the declaration is filled in. */
    public String getDeclarePage() {
        return app + "_declare_" + declareType;
    }

    /** Form id of the read-only page of a declared declaration. */
    public String getDeclareShowPage() {
        return app + "_declare_" + declareType + "_show";
    }
}
