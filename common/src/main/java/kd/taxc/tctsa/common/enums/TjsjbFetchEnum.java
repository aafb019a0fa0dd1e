package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Selectors of the statistics upgrade: the declaration types (tcvat_nsrxx.type) read under a selector
 * and the tax types it rebuilds. Selector "6", the fixed filling query, is handled by the upgrade itself.
 * <p>
 * Tax type ids are those of the system tax types bd_taxtype (names in TctsaSysTaxTypeEnum):
 * 1 VAT, 2 urban maintenance and construction tax, 3 property and behaviour taxes, 4 education surcharge,
 * 5 local education surcharge, 6 corporate income tax, 7 property tax, 8 land appreciation tax,
 * 9 urban land use tax, 10 stamp duty, 11 vehicle and vessel tax, 12 resource tax, 13 deed tax,
 * 14 cultivated land occupation tax, 15 environmental protection tax, 16 tobacco leaf tax,
 * 17 individual income tax, 18 consumption tax.
 */
public enum TjsjbFetchEnum {
    ZZS("1", new String[]{"fjsf", "zzsxgmnsr", "zzsybnsr", "zzsybnsr_ybhz"}, 1L, 2L, 4L, 5L),
    CCXWS("2", new String[]{"ccxws"}, 3L),
    CCXWS_SEPARATE("3", new String[]{"ccxws", "fcs", "cztdsys", "tdzzs", "ccs", "zys", "szys_a", "qs", "gdzys", "hbs", "yys", "yhs"},
            3L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L),
    QYSDS("4", new String[]{"qysds_jb", "qysds_nb"}, 6L),
    OTHER("5", new String[]{"xfs", "grsds"}, 17L, 18L);

    private final String select;
    private final String[] declarationTypes;
    private final Long[] taxtypeIds;

    TjsjbFetchEnum(String select, String[] declarationTypes, Long... taxtypeIds) {
        this.select = select;
        this.declarationTypes = declarationTypes;
        this.taxtypeIds = taxtypeIds;
    }

    /** Declaration types of the selector; none for an unknown selector. */
    public static String[] getDeclarationType(String select) {
        TjsjbFetchEnum e = getBySelect(select);
        return e == null ? new String[0] : e.declarationTypes.clone();
    }

    /** Tax type ids of the selector; empty for an unknown selector. */
    public static List<Long> getTaxtypeidListByType(String select) {
        TjsjbFetchEnum e = getBySelect(select);
        return e == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(e.taxtypeIds));
    }

    private static TjsjbFetchEnum getBySelect(String select) {
        for (TjsjbFetchEnum e : values()) {
            if (e.select.equals(select)) {
                return e;
            }
        }
        return null;
    }
}
