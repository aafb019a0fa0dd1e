/*
 * Static helpers for a tax statistics report, with no state of their own. They open declaration
 * forms in a new main tab from report data, build a one-line text summary of the current filter
 * values, pick which report columns to hide or show for a summary dimension, and list the
 * organization ids the user may see. The showDeclarePage methods fill the caller's
 * FormShowParameter and custom params before calling view.showForm. formatShowFilterString relies
 * on getValueDesc to turn each bound field value into display text.
 */
package kd.taxc.tctsa.business.statistics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.BindingContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.IReportView;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.tctsa.common.constant.DeclareConstant;
import kd.taxc.tctsa.common.entity.DeclareRequestModel;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.common.util.TreeUtils;

import org.apache.commons.lang.StringUtils;

public class TaxStatisticsRptHelper {
    /**
     * Serves both as the custom-param key holding the org id and as the name of the organization
     * summary dimension in getUnVisibleFields.
     */
    private static final String ORGID_KEY = "orgid";


    public static void showDeclarePageSZYS(Map<String, Object> customParams, IReportView view) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("tcwat_declare_home");
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }

    /**
     * A row that is declared, or has dataType "2", opens read-only with a serialized request
     * model. Imported data ("2") still in billstatus "A" goes to the import edit form; otherwise
     * the template's show page is used. Any other row opens the template's declare page.
     * customParams is modified in place and then handed to the form.
     */
    public static void showDeclarePageCCXWS(String type, FormShowParameter param, Map<String, Object> customParams, String billstatus, String declarestatus, String dataType, DynamicObject object, IReportView view) {
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        if ("declared".equals(declarestatus) || "2".equals(dataType)) {
            if ("2".equals(dataType) && "A".equals(billstatus)) {
                param.setFormId("tcret_declare_import_edit");
            } else {
                param.setFormId(templateEnum.getDeclareShowPage());
            }
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
            DeclareRequestModel requestModel = new DeclareRequestModel();
            // The org id must be stored as a numeric String. Another type fails the cast, and null
            // makes parseLong throw.
            requestModel.setOrgId(Long.parseLong((String) customParams.get(ORGID_KEY)));
            requestModel.setTemplateType("ccxws");
            requestModel.setId(object.getLong("id"));
            requestModel.setSkssqq(DateUtils.format(object.getDate("skssqq")));
            requestModel.setSkssqz(DateUtils.format(object.getDate("skssqz")));
            requestModel.setOperation("read");
            requestModel.setRefresh(false);
            requestModel.addBusinessValue("declaremonth", (String) customParams.get("skssqq"));
            // maindataid must be present, or toString throws a NullPointerException.
            requestModel.addBusinessValue("maindataid", customParams.get("maindataid").toString());
            String templateid = object.getString("templateid");
            // A template id is set only when the row has one; a non-numeric value would make
            // Long.valueOf throw.
            if (StringUtils.isNotEmpty(templateid)) {
                requestModel.setTemplateId(Long.valueOf(templateid));
            }
            // The model travels as a JSON string inside the custom params, so the opened form
            // reads it under "declareRequestData".
            customParams.put("declareRequestData", SerializationUtils.toJsonString(requestModel));
        } else {
            param.setFormId(templateEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }

    /**
     * Only declarestatus picks the page here, and no request model is built, so the target form
     * gets customParams unchanged.
     */
    public static void showDeclarePage(String type, FormShowParameter param, Map<String, Object> customParams, String billstatus, String declarestatus, IReportView view) {
        TemplateEnum templateEnum = TemplateEnum.getEnumByDeclareType(type);
        if ("declared".equals(declarestatus)) {
            param.setFormId(templateEnum.getDeclareShowPage());
            param.setCaption(TemplateTypeConstant.getNsrtypemap().get(type) + DeclareConstant.getDeclaredDatdCn());
        } else {
            param.setFormId(templateEnum.getDeclarePage());
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(param);
    }

    /**
     * Fields appear in list order as "label: text", joined by ";  ". For fields [org, startdate,
     * enddate] the result looks like "Org: A;B;  Start: yyyy-MM - yyyy-MM".
     */
    public static String formatShowFilterString(List<String> fields, IDataModel model, IReportView view) {
        StringBuilder msg = new StringBuilder();
        BindingContext bindingContext = new BindingContext(model.getDataEntity());
        for (String field : fields) {
            FieldEdit fieldEdit = (FieldEdit) view.getControl(field);
            //隐藏的字段取不到控件
            if (fieldEdit == null) {
                // A control that can't be found is skipped; the other fields still make the summary.
                continue;
            }
            Object value = fieldEdit.getBindingValue(bindingContext);
            Object valDesc = getValueDesc(value, fieldEdit.getProperty());
            // Fields with no description add nothing, not even a separator.
            if (valDesc != null && StringUtils.isNotEmpty(valDesc.toString())) {
                // The end date has no label and is glued on as " - value". It must follow the
                // start-date field in the list, or the summary reads oddly, for example starting
                // with " - ".
                if ("enddate".equals(field)) {
                    msg.append(" - ").append(valDesc);
                    continue;
                }
                // The separator goes only between entries, so the text never starts with ";  ".
                if (msg.length() > 0) {
                    msg.append(";  ");
                }
                msg.append(fieldEdit.getProperty().getDisplayName()).append(':').append(' ').append(valDesc);
            }
        }
        return msg.toString();
    }

    /**
     * 获取属性字段的值，用于前端展示
     *
     * @param value
     * @param prop
     * @return
     */
    private static Object getValueDesc(Object value, IDataEntityProperty prop) {
        // Null values, and basedata arrays with fewer than two elements, yield the empty string.
        Object valDesc = "";
        if (value == null) {
            return valDesc;
        }
        if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
            //判断组织、多选基础资料
            if (value instanceof ArrayList) {
                List<String> valueDescList = new ArrayList<>();
                for (Object valueArray : (List<?>) value) {
                    Object[] valArray = (Object[]) valueArray;
                    String newValueDesc = null;
                    if (valArray.length >= 2) {
                        newValueDesc = valArray[1] == null ? "" : valArray[1].toString();
                    }
                    if (kd.bos.util.StringUtils.isNotEmpty(newValueDesc)) {
                        valueDescList.add(newValueDesc);
                    }
                }
                valDesc = String.join(";", valueDescList);
            } else {
                Object[] valArray = (Object[]) value;
                if (valArray.length >= 2) {
                    valDesc = valArray[1] == null ? "" : valArray[1].toString();
                }
            }
        } else if (prop instanceof ComboProp) {
            // The raw value is converted to a string and looked up as the combo item's name.
            valDesc = ((ComboProp) prop).getItemByName(value.toString());
        } else if (prop instanceof DateProp || prop instanceof DateTimeProp) {
            //日期的取值要解析一下
            valDesc = DateUtils.format(DateUtils.stringToDate((String) value), "yyyy-MM");
        } else if (prop instanceof BooleanProp) {
            // Only "true", in any letter case, maps to the localized yes text; any other value
            // maps to no.
            valDesc = Boolean.parseBoolean(value.toString()) ? ResManager.loadKDString("是", "TrialBalanceFormPlugin_3",
                    "taxc-tdm-formplugin", new Object[0]) : ResManager.loadKDString("否", "TrialBalanceFormPlugin_4",
                    "taxc-tdm-formplugin", new Object[0]);
        } else {
            // Other property types pass through, and the caller uses their toString.
            valDesc = value;
        }
        return valDesc;
    }


    /**
     * 根据 汇总维度 判断报表哪些字段应该被隐藏
     *
     * @param dimension
     * @return
     */
    public static Set<String> getUnVisibleFields(String dimension) {
        // For each known dimension, this hides the summary-mode columns (the "2"-suffixed ones and
        // type3) except that dimension's own, hides the dimension's plain column, and always hides
        // issumline and locatesort. For "area", "area" is hidden while "area2" stays visible. An
        // unknown dimension returns an empty set, and a null one makes the switch throw.
        Set<String> result = new HashSet<>();
        switch (dimension) {
            case ORGID_KEY:
                result.addAll(Arrays.asList("type3", "managareas2", "industryname2",
                        "bizsegmentname2", "area2", "issumline", "locatesort"));
                break;
            case "type":
                result.addAll(Arrays.asList("type", "managareas2", "industryname2",
                        "bizsegmentname2", "area2", "issumline", "locatesort"));
                break;
            case "managareas":
                result.addAll(Arrays.asList("type3", "managareas", "industryname2",
                        "bizsegmentname2", "area2", "issumline", "locatesort"));
                break;
            case "area":
                result.addAll(Arrays.asList("type3", "managareas2", "industryname2",
                        "bizsegmentname2", "area", "issumline", "locatesort"));
                break;
            case "industryname":
                result.addAll(Arrays.asList("type3", "managareas2", "industryname",
                        "bizsegmentname2", "area2", "issumline", "locatesort"));
                break;
            case "bizsegmentname":
                result.addAll(Arrays.asList("type3", "managareas2", "industryname2",
                        "bizsegmentname", "area2", "issumline", "locatesort"));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 根据 汇总维度 获取应该显示的字段
     *
     * @param dimension
     * @return
     */
    public static Set<String> getVisibleFields(String dimension) {
        // The dimension maps to its summary column, with "type" using type3. Then the fixed
        // columns are added, except the dimension itself. "area" gives {area2, type, tabletype,
        // status, sbbno}, and "type" gives {type3, tabletype, status, sbbno}.
        Set<String> result = new HashSet<>();
        if ("type".equals(dimension)) {
            result.add("type3");
        } else {
            result.add(dimension + "2");
        }
        List<String> recover = Arrays.asList("type", "tabletype", "status", "sbbno");
        for (String item : recover) {
            if (!item.equals(dimension)) {
                result.add(item);
            }
        }
        return result;
    }


    /**
     * Returns null when the user has permission for all orgs, so callers must read null as no
     * restriction rather than no orgs.
     */
    public static List<Long> getDefaultOrgIds(IReportView view) {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            return hasPermOrgResult.getHasPermOrgs();
        }
        return null;
    }

    /**
     * Unlike getDefaultOrgIds, this never returns null. An empty query result gives an empty list.
     */
    public static List<Long> getOrgListHasPermission(IReportView view) {
        List<Long> orgIds = new ArrayList<>();
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs(view);
        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
        if (!CollectionUtils.isEmpty(col)) {
            for (DynamicObject obj : col) {
                // Only the id column of each returned org row is kept, in query order.
                orgIds.add(obj.getLong("id"));
            }
        }
        return orgIds;
    }

}
