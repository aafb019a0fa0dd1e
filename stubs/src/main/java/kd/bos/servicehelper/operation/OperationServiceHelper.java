// Stand-in of the host platform: runs an operation on stored bills (only "audit").
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.DataStore;

public class OperationServiceHelper {
    /** Audit: every bill must be submitted (billstatus "B"); then all become "C", else none changes. */
    public static OperationResult executeOperate(String operation, String entity, Object[] ids, OperateOption option) {
        if (!"audit".equals(operation)) {
            return new OperationResult(false, "Operation " + operation + " is not supported.");
        }
        List<DynamicObject> bills = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject bill = DataStore.find(entity, id);
            if (bill == null) {
                return new OperationResult(false, "Bill " + id + " of " + entity + " does not exist.");
            }
            if (!"B".equals(bill.getString("billstatus"))) {
                return new OperationResult(false, "Bill " + id + " is in status " + bill.getString("billstatus")
                    + ", only submitted bills (B) can be audited.");
            }
            bills.add(bill);
        }
        for (DynamicObject bill : bills) {
            bill.set("billstatus", "C");
            DataStore.save(entity, bill);
        }
        return new OperationResult(true, null);
    }
}
