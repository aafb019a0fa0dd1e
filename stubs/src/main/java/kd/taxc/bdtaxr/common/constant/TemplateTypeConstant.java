// Stand-in of the other module kd.taxc.bdtaxr: names of the declaration types.
package kd.taxc.bdtaxr.common.constant;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.taxc.bdtaxr.common.enums.TemplateEnum;

public class TemplateTypeConstant {
    /** Declaration type -> its name. */
    public static Map<String, String> getNsrtypemap() {
        Map<String, String> names = new LinkedHashMap<>();
        for (TemplateEnum e : TemplateEnum.values()) {
            names.put(e.getDeclareType(), e.getName());
        }
        return names;
    }
}
