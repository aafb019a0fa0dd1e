package kd.taxc.tctsa.common.enums;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.util.StringUtils;

/**
 * Filling type of a report item and the field of a filled row it asks for.
 */
public enum FillingTypeEnum {
    AMOUNT("1", "amount"),
    DECIMAL("2", "decimal"),
    TEXT("3", "sxcontent");

    private final String code;
    private final String field;

    FillingTypeEnum(String code, String field) {
        this.code = code;
        this.field = field;
    }

    /**
     * Whether the row fills the field the configured filling type asks for; false for an unknown
     * type.
     */
    public static boolean checkFillingType(String fillingtype, JSONObject row) {
        for (FillingTypeEnum type : values()) {
            if (type.code.equals(fillingtype)) {
                return !StringUtils.isEmpty(row.getString(type.field));
            }
        }
        return false;
    }
}
