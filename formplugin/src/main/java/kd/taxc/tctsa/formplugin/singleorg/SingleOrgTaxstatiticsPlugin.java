/*
 * Sets up a per-tax-type statistics view for one organization shown inside a parent form, then
 * opens detail reports from it. afterCreateNewData reads the period, organization and tax types
 * from the parent view's model. It resolves which organizations to cover and passes everything to
 * SingleOrgTaxstatiticsHelper.initCustomControlap together with this page cache and view.
 * customEvent answers the control's "detail" event by looking up ids in the "pkidscache" page
 * cache entry. This class only reads that entry and never writes it.
 */
package kd.taxc.tctsa.formplugin.singleorg;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.tctsa.business.singleorg.SingleOrgTaxstatiticsHelper;
import kd.taxc.tctsa.common.enums.TctsaSysTaxTypeEnum;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;

public class SingleOrgTaxstatiticsPlugin extends AbstractFormPlugin {

    private static Log logger = LogFactory.getLog(SingleOrgTaxstatiticsPlugin.class);


    private static String CUSTOM_CONTROL = "customcontrolap";

    // 报表存储实体
    public static final String TCTSA_STATISTICS_DETAIL = "tctsa_statistics_detail";

    @Override
    public void afterCreateNewData(EventObject e) {
        // Both ends of the parent's period pass through DateUtils month helpers before use. The
        // parent's org field must be filled, because the cast and getLong on the next line run
        // unchecked.
        Date startdate = DateUtils.getFirstDateOfMonth((Date) getView().getParentView().getModel().getValue("startdate"));
        Date enddate = DateUtils.getLastDateOfMonth2((Date) getView().getParentView().getModel().getValue("enddate"));
        Long orgid = ((DynamicObject) getView().getParentView().getModel().getValue("org")).getLong("id");
        // Defaults to false, so an empty helper map sends the method down the sub-organization
        // path.
        Boolean isentity = false;
        Map entity = SingleOrgTaxstatiticsHelper.getEntity(orgid, getView());
        //有提示信息时直接返回
        if (EmptyCheckUtils.isNotEmpty(entity)) {
            Object notice = entity.get("notice");
            if (notice != null) {
                // A notice from the helper ends initialization here, and the custom control is
                // never set up.
                return;
            } else {
                isentity = (Boolean) entity.get("isentity");
            }
        }
        List<Long> subOrgIds = new ArrayList<>(16);
        if (!isentity) {
            subOrgIds = SingleOrgTaxstatiticsHelper.getSubOrgIds(orgid);
        }
        DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) getView().getParentView().getModel().getValue("taxtype");
        // Takes the ids of the selected tax types and drops repeats, e.g. selections with ids 3,
        // 3, 5 give [3, 5].
        List<Long> finalTypeList = dynamicObjects.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).distinct().collect(Collectors.toList());
        if (finalTypeList.size() == 0) {
            // An empty selection means every tax type listed in the enum.
            finalTypeList = TctsaSysTaxTypeEnum.getTypeIdList();
        }
        List<Long> orgs = new ArrayList<>(16);
        if (isentity) {
            orgs.add(orgid);
        } else {
            orgs.addAll(subOrgIds);
            // A non-entity org with no sub-organizations aborts form setup with a KDBizException.
            if (orgs.size() == 0) {
                throw new KDBizException(String.format(ResManager.loadKDString("\u8be5\u865a\u4f53\u7ec4\u7ec7\u4e0b\u65e0\u6709\u6548\u7684\u7eb3\u7a0e\u4e3b\u4f53", "RegisterAddressUtil_1", "taxc-tctsa-formplugin", new Object[0])));
            }
        }

        SingleOrgTaxstatiticsHelper.initCustomControlap(startdate, enddate, finalTypeList, orgs, this.getPageCache(), this.getView());

    }


    @Override
    public void customEvent(CustomEventArgs e) {
        String args = e.getEventArgs();
        String eventName = e.getEventName();
        // The args are parsed as a JSON object before the event name is checked, so every custom
        // event reaching this form must carry JSON object args.
        Map<String, String> argsMap = (Map<String, String>) SerializationUtils.fromJsonString(args, Map.class);
        if ("detail".equals(eventName)) {
            String taxType = argsMap.get("taxType");
            String pkidscache = this.getPageCache().get("pkidscache");
            if (EmptyCheckUtils.isNotEmpty(pkidscache)) {
                Map<String, List<Long>> pkidsMap = (Map<String, List<Long>>) SerializationUtils.fromJsonString(pkidscache, Map.class);
                if (EmptyCheckUtils.isNotEmpty(pkidsMap)) {
                    // The cache maps a tax type key to its id list; an unknown taxType yields
                    // null, which is passed on to openTjsjReport as is.
                    List<Long> pkids = pkidsMap.get(taxType);
                    //打开该税种的统计数据报表
                    SingleOrgTaxstatiticsHelper.openTjsjReport(pkids, this.getView());
                }

            }

        }


    }
}
