package kd.taxc.tctsa.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TemplateTypeConstant {

    /**
     * Finance statement template type -> its detail entity (rows with sbbid, ewblxh, bqje).
     */
    private static final Map<String, String> FINANCE_MAP;

    static {
        Map<String, String> map = new HashMap<>(4);
        map.put("lrb", "tdm_finance_lrb_detail");
        FINANCE_MAP = Collections.unmodifiableMap(map);
    }

    public static Map<String, String> getFinanceMap() {
        return FINANCE_MAP;
    }
}
