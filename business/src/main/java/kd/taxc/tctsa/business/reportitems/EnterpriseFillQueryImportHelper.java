/*
 * Validates one imported row for a fixed filing item before it is saved, and fills in fields the
 * row must carry. checkPeriodAndItem is the main chain: it looks up the item's setting by item
 * number, checks that it is enabled, that the filing period matches, that the period dates fit
 * that period (checkData, then checkSSQ), and that exactly one value kind is filled
 * (checkTianbao). Only when all of these pass does setFilter copy fixed and setting-derived fields
 * onto the row. checkOrgAndExist and checkField are separate checks on the organization assignment
 * and on the amount's precision. In the boolean checks, a failure is logged against the row's
 * start index and marked failed before false is returned.
 */
package kd.taxc.tctsa.business.reportitems;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.taxc.tctsa.common.enums.FillingTypeEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.tctsa.common.util.BigDecimalUtil;
import kd.taxc.tctsa.common.util.DateUtils;

public class EnterpriseFillQueryImportHelper {


    private static Log logger = LogFactory.getLog(EnterpriseFillQueryImportHelper.class);
    /**
     * Months in which a quarterly period (fill period "2") may start; checkSSQ compares them
     * against the start date's month.
     */
    private static final List<Integer> SKSSQQMONTHS = Arrays.asList(1, 4, 7, 10);
    /**
     * Months in which a half-year period (fill period "3") may start.
     */
    private static final List<Integer> HALFMONTHS = Arrays.asList(1, 7);
    private static final String NUMBER = "number";
    private static final String ORG_NUMBER = "org.number";
    private static final String AMOUNT = "amount";
    private static final String SXCONTENT = "sxcontent";
    private static final String SYSTEMNAME = "taxc-tctsa-formplugin";

    /**
     * Overwrites the row's status, data source, name, description and tax type from the item
     * setting; the tax type is written as a map whose "importprop" is "number", so the reference
     * is matched by its number.
     */
    public static void setFilter(JSONObject obj, DynamicObject resultObj) {
        obj.put("billstatus", "B");
        obj.put("datasource", "0");
        obj.put("name", resultObj.get("name"));
        Map<String, Object> taxtypeMap = new HashMap<>();
        taxtypeMap.put("importprop", "number");
        taxtypeMap.put("number", resultObj.get("taxtype.number"));
        taxtypeMap.put("name", resultObj.get("taxtype.name"));
        obj.put("taxtype", taxtypeMap);
        obj.put("description", resultObj.get("description"));
    }

    /**
     * Counts the non-empty values among amount, decimal and text. Zero gives the "must fill one"
     * message and two or more give the type error; for example, amount "100" plus text "abc"
     * counts 2 and fails. Exactly one is then passed with the setting's filling type to
     * FillingTypeEnum.checkFillingType.
     */
    public static boolean checkTianbao(JSONObject obj, ImportBillData data, ImportLogger logger, String fillingtype) {
        List<String> tianbaoList = new ArrayList<>(3);
        tianbaoList.add(obj.getString(AMOUNT));
        tianbaoList.add(obj.getString("decimal"));
        tianbaoList.add(obj.getString(SXCONTENT));
        long count = tianbaoList.stream().filter(v -> !StringUtils.isEmpty(v)).count();
        if (count == 0) {
            logger.log(data.getStartIndex(), ResManager.loadKDString("填报事项必须维护填报金额、填报数值、填报文本一项", "EnterpriseFillQueryImportPlugin_0", SYSTEMNAME)).fail();
            return false;
        } else if (count > 1) {
            logger.log(data.getStartIndex(), ResManager.loadKDString("填报事项%s，填报类型维护错误，请重新维护。", "EnterpriseFillQueryImportPlugin_1", SYSTEMNAME, obj.get(NUMBER))).fail();
            return false;
        } else {
            if (!FillingTypeEnum.checkFillingType(fillingtype, obj)) {
                logger.log(data.getStartIndex(), ResManager.loadKDString("填报事项%s，填报类型维护错误，请重新维护。", "EnterpriseFillQueryImportPlugin_1", SYSTEMNAME, obj.get(NUMBER))).fail();
                return false;
            }
        }
        return true;
    }

    public static boolean checkOrgAndExist(JSONObject obj, ImportBillData data, ImportLogger logger, Map<String, List<DynamicObject>> assignMap) {
        JSONObject json = (JSONObject) obj.get("org");
        StringBuilder mapkey = new StringBuilder();
        // The key is item number, "_", org number, for example "A01_1001", and must match how the
        // caller keyed assignMap; it is built before the null check, so a missing org number
        // yields a key ending in "_null".
        mapkey.append(obj.get(NUMBER)).append("_").append(json.get("number"));
        // The organization query runs only when an org number is given, and an empty result fails
        // the row.
        if (json.get("number") != null) {
            DynamicObjectCollection org = OrgServiceHelper.queryEnableOrgs("taxpayer", new QFilter(ORG_NUMBER, "=", json.get("number")));
            if (CollectionUtils.isEmpty(org)) {
                logger.log(data.getStartIndex(), ResManager.loadKDString("请检查%s组织信息，组织是税务组织，纳税主体且可用。", "EnterpriseFillQueryImportPlugin_7", SYSTEMNAME, json.get("number"))).fail();
                return false;
            }
        }

        // The row passes only if at least one assigned plan for this key has planentity.status
        // "1"; the loop stops at the first such plan.
        boolean enabledPlanFlag = false;
        if (!assignMap.containsKey(mapkey.toString())) {
            logger.log(data.getStartIndex(), String.format(ResManager.loadKDString("%1$s税务组织没有%2$s填报事项，请先分配固定填报项。", "EnterpriseFillQueryImportPlugin_9", SYSTEMNAME),
                    json.get("number"), obj.get(NUMBER))).fail();
            return false;
        } else {
            for (DynamicObject dynamicObject : assignMap.get(mapkey.toString())) {
                if ("1".equals(dynamicObject.get("planentity.status"))) {
                    enabledPlanFlag = true;
                    break;
                }
            }
            if (!enabledPlanFlag) {
                logger.log(data.getStartIndex(), ResManager.loadKDString("固定事项填报分配方案已禁用，请先启用再引入。", "EnterpriseFillQueryImportPlugin_10", SYSTEMNAME)).fail();
                return false;
            }
        }
        return true;
    }

    public static boolean checkPeriodAndItem(JSONObject obj, ImportBillData data, ImportLogger logger, Map<String, List<DynamicObject>> moreObjMap) {
        // Only the first setting found for the item number is used.
        List<DynamicObject> resultObjcol = moreObjMap.get(obj.getString(NUMBER));
        if (CollectionUtils.isEmpty(resultObjcol)) {
            logger.log(data.getStartIndex(), ResManager.loadKDString("没有填报事项%s，请先设置固定填报项。", "EnterpriseFillQueryImportPlugin_3", SYSTEMNAME, obj.get(NUMBER))).fail();
            return false;
        }
        DynamicObject resultObj = resultObjcol.get(0);
        if ("0".equals(resultObj.get("enable"))) {
            logger.log(data.getStartIndex(), ResManager.loadKDString("填报事项%s已禁用，不能引入填报。", "EnterpriseFillQueryImportPlugin_6", SYSTEMNAME, obj.get(NUMBER))).fail();
            return false;
        }
        // The period in the setting must equal the row's fillperiod exactly.
        if (!resultObj.get("period").equals(obj.get("fillperiod"))) {
            logger.log(data.getStartIndex(), ResManager.loadKDString("填报事项%s录入的填报周期与设置不符，请重新录入。", "EnterpriseFillQueryImportPlugin_4", SYSTEMNAME, obj.get(NUMBER))).fail();
            return false;
        }
        boolean dataFlag = checkData(obj);
        if (!dataFlag) {
            logger.log(data.getStartIndex(), ResManager.loadKDString("维护的填报所属期起、止与填报周期不符，请重新维护。", "EnterpriseFillQueryImportPlugin_5", SYSTEMNAME)).fail();
            return false;
        }
        // checkTianbao logs its own message, so nothing more is logged here.
        if (!checkTianbao(obj, data, logger, resultObj.getString("fillingtype"))) {
            return false;
        }
        // Runs only after every check has passed, so a rejected row is left unchanged.
        setFilter(obj, resultObj);
        return true;
    }

    /**
     * Returns null when the amount is absent or valid, otherwise the message text. getBigDecimal
     * is inside the try, so a non-numeric amount also yields the message. A value with 14 integer
     * digits, or 3 decimal places such as 1.234, fails the 13-and-2 limit.
     */
    public static String checkField(JSONObject obj) {
        try {
            if (obj.get(AMOUNT) != null) {
                BigDecimalUtil.checkPrecision(obj.getBigDecimal(AMOUNT), 13, 2);
            }
        } catch (Exception e) {
            logger.error("填报金额精度错误（15，2）", e);
            return ResManager.loadKDString("“字段”填报金额的值%s格式不正确,要求整数部分不能大于13位,小数部分不能大于2位", "EnterpriseFillQueryImportPlugin_2", SYSTEMNAME, obj.get(AMOUNT));
        }
        return null;
    }

    /**
     * The day checks apply only when both dates are present: the start must be the 1st and the end
     * must be the last day of its own month. checkSSQ runs even when a date is missing.
     */
    private static boolean checkData(JSONObject obj) {
        Date skssqz = DateUtils.stringToDate(obj.getString("skssqz"));
        Date skssqq = DateUtils.stringToDate(obj.getString("skssqq"));
        if (null != obj.get("skssqq") && null != obj.get("skssqz")) {
            int day = DateUtils.getDayOfDate(skssqq);
            if (day != 1) {
                return false;
            }
            Date lastDate = DateUtils.getLastDateOfMonth(skssqz);
            int day1 = DateUtils.getDayOfDate(skssqz);
            int day2 = DateUtils.getDayOfDate(lastDate);
            if (day1 != day2) {
                return false;
            }
        }
        return checkSSQ((String) obj.get("fillperiod"), skssqz, skssqq);
    }

    /**
     * Requires the month difference from DateUtils.getMonthDiff to be 0 for "1"; 2 for "2" with a
     * start in month 1, 4, 7 or 10; 5 for "3" with a start in month 1 or 7; and 11 for "4" with a
     * start in month 1. For example, a start month of 4 with difference 2 passes as quarterly, but
     * a start month of 5 fails. Any other period code passes.
     */
    private static boolean checkSSQ(String fillperiod, Date skssqz, Date skssqq) {
        int month = DateUtils.getMonthDiff(skssqz, skssqq);
        int startMonth = DateUtils.getMonthOfDate(skssqq);
        switch (fillperiod) {
            case "1": {
                if (month != 0) return false;
                break;
            }
            case "2": {
                if (month != 2) return false;
                if (!SKSSQQMONTHS.contains(startMonth)) return false;
                break;
            }
            case "3": {
                if (month != 5) return false;
                if (!HALFMONTHS.contains(startMonth)) return false;
                break;
            }
            case "4": {
                if (month != 11) return false;
                if (startMonth != 1) return false;
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }
}
