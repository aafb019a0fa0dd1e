package kd.taxc.tctsa.common.constant;

import kd.bos.dataentity.resource.ResManager;

public class DeclareConstant {

    /**
     * Caption suffix of a declaration page opened for a declared bill.
     */
    public static String getDeclaredDatdCn() {
        return ResManager.loadKDString("（已申报数据）", "DeclareConstant_0", "taxc-tctsa-common", new Object[0]);
    }
}
