/*
 * Re-runs the tax report write-back as an upgrade step: it queries audited records (billstatus C),
 * turns each row into one or more write-back beans and passes the whole list to
 * TsjsbWriteBackServiceImpl.startWriteBack inside a new transaction. beforeExecuteSqlWithResult
 * passes its version argument to doUpgrade as the selector that chooses the source entity and how
 * beans are built. Selector "6" reads fixed filing records; any other value reads tcvat_nsrxx
 * filtered by the declaration types for that selector. Bean building goes through
 * assembleTsjsbWBBList and addTsjsbWBB, which copy the period, org, id, status, data type and bill
 * number from each row.
 */
package kd.taxc.tctsa.formplugin.eventcenter.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.entity.TsjsbTaxReportWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.enums.TjsjbFetchEnum;
import kd.taxc.tctsa.common.enums.ZzsUpdateEnum;
import kd.taxc.tctsa.formplugin.eventcenter.impl.TsjsbWriteBackServiceImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 升级服务：查询已审核的申报数据，按税种组装回写数据并重新回写
 */
public class TjsjbDataMigrationUpgradeService implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(TjsjbDataMigrationUpgradeService.class);
    /**
     * Declaration types that, under selector "1" and with a taxtypes value of "2", become one bean
     * per tax type id instead of a single bean.
     */
    private static List<String> typeList = Arrays.asList("fjsf", "zzsxgmnsr","zzsybnsr", "zzsybnsr_ybhz");
    /**
     * The result and the success flag are instance fields, so every call on the same service
     * instance reuses and overwrites them; a failed write-back clears the flag.
     */
    UpgradeResult result = new UpgradeResult();
    boolean success = true;

    /**
     * The flag is reset before each run so that an earlier failure does not carry over, and the
     * log is the message doUpgrade returns; an exception thrown by doUpgrade propagates from here
     * and leaves result untouched.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        success = true;
        result.setLog(doUpgrade(ver));
        result.setSuccess(success);
        return result;
    }
    /**
     * Opens a new transaction with TX.requiresNew, and the try-with-resources closes the handle on
     * every exit path. Returns a localized completion message, or a failure message after marking
     * rollback when startWriteBack throws; any other Throwable is logged, marks rollback and is
     * rethrown.
     */
    public String doUpgrade(String taxTypeSelect) {
        try (TXHandle h = TX.requiresNew();) {
            try {
                logger.info("升级开始执行");
                long start = System.currentTimeMillis();
                if ("6".equals(taxTypeSelect)){
                    QFilter statusQ = new QFilter("billstatus", "=", "C");
                    QFilter[] qfilters = new QFilter[] { statusQ };
                    // Each audited fixed filing row becomes one TsjsbTaxReportWriteBackBean that
                    // carries its own taxtype and sbbid; this path does not expand a row into more
                    // beans.
                    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tctsa_fixed_filling_query", "id,taxtype,billstatus,skssqq,skssqz,org,number,billno,fillperiod,tstatus,sbbid", qfilters);
                    List<TsjsbTaxReportWriteBackBean> tsjsbWBBList = new ArrayList<>(16);
                    for (DynamicObject d : dynamicObjects) {
                        tsjsbWBBList.add(new TsjsbTaxReportWriteBackBean(d.getDate("skssqq"),d.getDate("skssqz"),"1",d.getLong("org")
                                ,d.getString("taxtype"),d.getLong("id"),d.getString("billstatus"),"1",d.getString("tstatus"),d.getLong("sbbid")));
                    }
                    // A write-back failure here is logged, rolls the transaction back and returns the
                    // failure message instead of propagating to the outer catch.
                    try{
                        // Passes null as the tax type id list, whereas the other path passes the
                        // ids for its selector.
                        TsjsbWriteBackServiceImpl.startWriteBack(tsjsbWBBList,"2",null,"2");
                    }catch (Exception e){
                        logger.info("the error exception:"+e);
                        h.markRollback();
                        success = false;
                        return ResManager.loadKDString("当前升级失败，出现异常，数据回滚！", "TestWriteBackPlugin_3", "taxc-tctsa-formplugin");
                    }
                }else {
                    // The declaration types for the selector come from TjsjbFetchEnum and,
                    // together with the audited status, restrict the query.
                    QFilter typeQ = new QFilter("type", "in", Arrays.asList(TjsjbFetchEnum.getDeclarationType(taxTypeSelect)));
                    QFilter billstatusQ = new QFilter("billstatus", "=", "C");
                    QFilter[] qfilters = new QFilter[] { typeQ,billstatusQ };
                    DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("tcvat_nsrxx", "id,type,billstatus,skssqq,skssqz,org,datatype,billno,entryentity.taxtypes as taxtypes", qfilters);
                    List<TsjsbWriteBackBean> tsjsbWBBList = new ArrayList<>(16);
                    // With no rows, no beans are built, but startWriteBack is still called below
                    // with an empty list.
                    if(dynamicObjects != null && dynamicObjects.size() > 0){
                        for (DynamicObject dynamicObject : dynamicObjects) {
                            if("1".equals(taxTypeSelect)){
                                // Example: a zzsxgmnsr row with taxtypes "2" becomes one bean for
                                // each id from getTaxtypeidListByType("1") except id 1; any other
                                // row gives a single bean whose tax type ZzsUpdateEnum maps from
                                // its taxtypes code.
                                if(typeList.contains(dynamicObject.getString("type")) && "2".equals(dynamicObject.getString("taxtypes"))){
                                    assembleTsjsbWBBList(dynamicObject,tsjsbWBBList,taxTypeSelect,true);
                                }else {
                                    tsjsbWBBList.add(new TsjsbWriteBackBean(dynamicObject.getDate("skssqq"),dynamicObject.getDate("skssqz")
                                            ,"0",dynamicObject.getString("type"),dynamicObject.getLong("org")
                                            ,ZzsUpdateEnum.getTaxTypeByCode(dynamicObject.getString("taxtypes"))
                                            ,dynamicObject.getLong("id"),dynamicObject.getString("billstatus")
                                            ,dynamicObject.getString("datatype"),dynamicObject.getString("billno")));
                                }
                            } else if("2".equals(taxTypeSelect)){
                                // Each row under selector "2" gets exactly one bean with tax type
                                // "3", because the false flag and a value other than "7" reach the
                                // last branch of assembleTsjsbWBBList.
                                assembleTsjsbWBBList(dynamicObject,tsjsbWBBList,"3",false);
                            }else if("3".equals(taxTypeSelect))  {
                                // ccxws rows keep tax type "3"; other types take the tax type
                                // derived from their type prefix, which gives two beans when that
                                // value is "7".
                                if("ccxws".equals(dynamicObject.getString("type"))){
                                    assembleTsjsbWBBList(dynamicObject,tsjsbWBBList,taxTypeSelect,false);
                                }else {
                                    assembleTsjsbWBBList(dynamicObject,tsjsbWBBList,TctsaTypeEnum.getTaxTypeByTaxPre(dynamicObject.getString("type")),false);
                                }
                            }else{
                                // Any other selector derives the tax type from the row's type
                                // prefix.
                                assembleTsjsbWBBList(dynamicObject,tsjsbWBBList,TctsaTypeEnum.getTaxTypeByTaxPre(dynamicObject.getString("type")),false);
                            }
                        }
                    }
                    try{
                        // The write-back is limited to the tax type ids of the selector; the
                        // trailing "1" differs from the "2" used on the fixed filing path.
                        TsjsbWriteBackServiceImpl.startWriteBack(tsjsbWBBList,"2",TjsjbFetchEnum.getTaxtypeidListByType(taxTypeSelect),"1");
                    }catch (Exception e){
                        logger.info("the error exception:"+e);
                        h.markRollback();
                        success = false;
                        return ResManager.loadKDString("当前升级失败，出现异常，数据回滚！", "TestWriteBackPlugin_3", "taxc-tctsa-formplugin");
                    }
                }
                // Logs the elapsed milliseconds for the whole run before the success message is
                // returned.
                logger.info("升级总体耗时：" + (System.currentTimeMillis() - start));
                return ResManager.loadKDString("当前数据升级完毕！", "TestWriteBackPlugin_1", "taxc-tctsa-formplugin");
            }catch (Throwable t) {
                logger.info("异常报错" + t);
                h.markRollback();
                throw t;
            }
        }
    }

    /**
     * Adds the beans for one row. With the flag set and tax type "1" or "3", it adds one bean per
     * id from TjsjbFetchEnum except id 1; tax type "7" gives beans for "7" and "9"; otherwise it
     * adds a single bean for the given tax type.
     */
    private static void assembleTsjsbWBBList (DynamicObject dynamicObject,List<TsjsbWriteBackBean> tsjsbWBBList,String taxType,Boolean iszzsorccxws) {
        if(iszzsorccxws && ("1".equals(taxType) || "3".equals(taxType))){
            List<Long> typeids = TjsjbFetchEnum.getTaxtypeidListByType(taxType);
            for (Long typeid : typeids) {
                // typeid is unboxed for the comparison, so tax type id 1 itself is not written
                // back on this path.
                if(typeid != 1){
                    addTsjsbWBB(tsjsbWBBList,String.valueOf(typeid),dynamicObject);
                }
            }
        } else if ("7".equals(taxType)){
            // This local list shadows the static typeList field within this branch.
            List<String> typeList = Arrays.asList("7","9");
            for (String typeid : typeList) {
                addTsjsbWBB(tsjsbWBBList,typeid,dynamicObject);
            }
        } else {
            addTsjsbWBB(tsjsbWBBList,taxType,dynamicObject);
        }
    }

    /**
     * Each bean built here uses "0" as its third argument, as the single-bean case in doUpgrade
     * does, and takes every value except the tax type from the row.
     */
    private static void addTsjsbWBB(List<TsjsbWriteBackBean> tsjsbWBBList,String taxType,DynamicObject dynamicObject){
        tsjsbWBBList.add(new TsjsbWriteBackBean(dynamicObject.getDate("skssqq"),dynamicObject.getDate("skssqz"),"0",dynamicObject.getString("type")
                ,dynamicObject.getLong("org"),taxType,dynamicObject.getLong("id"),dynamicObject.getString("billstatus"),dynamicObject.getString("datatype")
                ,dynamicObject.getString("billno")));
    }

}
