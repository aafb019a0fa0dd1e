/*
 * On save, fills in labels and then audits the entities whose datasource is "0". Before the save
 * transaction, each such entity's labelid collection is rebuilt from the label ids of
 * tctsa_report_items records that share its number. After the transaction, the same subset is
 * audited as FILLING_QUERY records in one call. Any audit failure raises a business exception
 * carrying the platform's message.
 */
package kd.taxc.tctsa.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class EnterpriseFilSaveOp extends AbstractOperationServicePlugIn {
    /**
     * Field key of the labels multi-basedata collection; it is used both to read the entity's rows
     * and to find the property on the FILLING_QUERY metadata.
     */
    private static final String KEY_LABELID = "labelid";
    //资产填报查询单
    private static final String FILLING_QUERY = "tctsa_fixed_filling_query";

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        if (StringUtils.equalsIgnoreCase(e.getOperationKey(), "save")) {
            // Only the saved entities whose datasource is "0" are audited.
            DynamicObject[] object = Arrays.stream(e.getDataEntities()).filter(v -> "0".equals(v.get("datasource"))).toArray(DynamicObject[]::new);
            //保存后自动审核
            if (object.length > 0) {
                // The audit runs on the ids of those saved entities together.
                Object[] ids = Arrays.stream(object).map(v-> v.get("id")).toArray();
                // One audit call covers all the ids, so a single failing record fails the whole
                // result.
                OperationResult result = OperationServiceHelper.executeOperate("audit", FILLING_QUERY,ids,
                    OperateOption.create());
                if (!result.isSuccess()){
                    // The audit result's message is put into the %s placeholder of the localized
                    // text.
                    throw new KDBizException(ResManager.loadKDString("审批失败，违反了某些约束条件！%s", "EnterpriseFillQueryImportPlugin_11", "taxc-tdm-formplugin",new Object[]{result.getMessage()} ));
                }

            }
        }
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if (StringUtils.equalsIgnoreCase(e.getOperationKey(), "save")) {
            // Labels are set on each imported entity, before the save transaction.
            for (DynamicObject object : e.getDataEntities()) {
                //设置标签
                if ("0".equals(object.get("datasource"))) {
                    setLabel(object);
                }
            }
        }
    }

    private void setLabel(DynamicObject callBillObject) {
        // Matching is by equal number, so every report item with that number adds its label ids.
        QFilter numberFilter = new QFilter("number", "=", callBillObject.get("number"));
        DynamicObjectCollection dynamicObjectCollection = QueryServiceHelper.query("tctsa_report_items", "labelentity.labelid",
            new QFilter[] {numberFilter});
        // Each label entry row of each matched item gives one value, and duplicates are not
        // removed. For example, one item with labels A and B gives [A, B]. No match gives an empty
        // list, which leaves the entity with no labels.
        List<Object> whereIds = dynamicObjectCollection.stream().
            map(v -> v.get("labelentity.labelid")).
            collect(Collectors.toList());
        setMulBasedatafieldValue(callBillObject, whereIds, KEY_LABELID);
    }

    private void setMulBasedatafieldValue(DynamicObject callBillObject, List<Object> whereIds, String key) {
        DynamicObjectCollection rows = callBillObject.getDynamicObjectCollection(key);
        // Clearing first makes the collection hold exactly whereIds rather than adding to earlier
        // labels.
        rows.removeAll(rows);
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(FILLING_QUERY);
        // The cast needs key to be a multi-basedata field on FILLING_QUERY.
        MulBasedataProp mulBasedataProp = (MulBasedataProp)mainType.findProperty(key);
        DynamicObjectType subEntityType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        // Each row of a multi-basedata collection stores its referenced object under fbasedataid.
        BasedataProp basedataProp = (BasedataProp)subEntityType.getProperties().get("fbasedataid");
        whereIds.stream().forEach(o -> {
            // The full basedata object is loaded by id, using the type that fbasedataid refers to.
            DynamicObject newBasedataObj = BusinessDataServiceHelper.loadSingleFromCache(o, basedataProp.getDynamicComplexPropertyType());
            DynamicObject newRow = new DynamicObject(subEntityType);
            rows.add(newRow);
            basedataProp.setValue(newRow, newBasedataObj);
        });
    }
}
