/*
 * Maps each system tax type id from 1 to 18 to a localised name. Every lookup scans the constants
 * in declaration order.
 */
package kd.taxc.tctsa.common.enums;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * System tax types, by their bd_taxtype id.
 */
public enum TctsaSysTaxTypeEnum {
    /**
     * The resource key suffixes do not follow the ids; each name is loaded under the key listed
     * beside it.
     */
    ZZS(1L, "增值税", "TctsaSysTaxTypeEnum_0"),
    CSWHJSS(2L, "城市维护建设税", "TctsaSysTaxTypeEnum_1"),
    CCXWS(3L, "财产和行为税", "TctsaSysTaxTypeEnum_17"),
    JYFFJ(4L, "教育费附加", "TctsaSysTaxTypeEnum_2"),
    DFJYFJ(5L, "地方教育附加", "TctsaSysTaxTypeEnum_3"),
    QYSDS(6L, "企业所得税", "TctsaSysTaxTypeEnum_5"),
    FCS(7L, "房产税", "TctsaSysTaxTypeEnum_6"),
    TDZZS(8L, "土地增值税", "TctsaSysTaxTypeEnum_8"),
    CZTDSYS(9L, "城镇土地使用税", "TctsaSysTaxTypeEnum_7"),
    YHS(10L, "印花税", "TctsaSysTaxTypeEnum_9"),
    CCS(11L, "车船税", "TctsaSysTaxTypeEnum_10"),
    ZYS(12L, "资源税", "TctsaSysTaxTypeEnum_11"),
    QS(13L, "契税", "TctsaSysTaxTypeEnum_12"),
    GDZYS(14L, "耕地占用税", "TctsaSysTaxTypeEnum_13"),
    HJBHS(15L, "环境保护税", "TctsaSysTaxTypeEnum_14"),
    YYS(16L, "烟叶税", "TctsaSysTaxTypeEnum_15"),
    GRSDS(17L, "个人所得税", "TctsaSysTaxTypeEnum_16"),
    XFS(18L, "消费税", "TctsaSysTaxTypeEnum_4");

    /**
     * Resource project passed to loadKDString for every name.
     */
    private static final String SYSTEM_TYPE = "taxc-tctsa-common";

    private final long typeId;
    private final String name;
    private final String resKey;

    TctsaSysTaxTypeEnum(long typeId, String name, String resKey) {
        this.typeId = typeId;
        this.name = name;
        this.resKey = resKey;
    }

    /**
     * Name of the tax type, or null for an unknown id.
     */
    public static String getTaxNameByType(long typeId) {
        // The first constant with the id wins. Its Chinese name goes to loadKDString along with
        // the key, which returns the name for the current locale.
        for (TctsaSysTaxTypeEnum type : values()) {
            if (type.typeId == typeId) {
                return ResManager.loadKDString(type.name, type.resKey, SYSTEM_TYPE, new Object[0]);
            }
        }
        return null;
    }

    /**
     * Returns a new list on each call, with the 18 ids 1 to 18 in declaration order, so callers
     * may change it.
     */
    public static List<Long> getTypeIdList() {
        List<Long> ids = new ArrayList<>(values().length);
        for (TctsaSysTaxTypeEnum type : values()) {
            ids.add(type.typeId);
        }
        return ids;
    }
}
