/*
 * Drives a cockpit home form. On creation it copies an "enterType" custom parameter into the page
 * cache, fills a default date range, then shows or hides the org field and picks a default org. It
 * then validates the dates and caches them. The toolbar "refresh1" button and field changes repeat
 * the validate-and-cache step, and only on success ask the "gridcontainerap" control to run its
 * "trigger" method; the grid container can request the same refresh through a
 * "refreshFromGridContainer" custom event. The page cache keys "enterType", "startdate" and
 * "enddate" are the state shared between these steps.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.PermissionUtils;
import kd.taxc.tctsa.common.util.TreeUtils;

/**
 * 集团管理驾驶舱
 */
public class GroupCockpitHomePlugin extends AbstractFormPlugin {
    private static final String TCTSA_SINGLE_ANALYSIS = "tctsa_single_analysis";

    @Override
    public void afterCreateNewData(EventObject e) {
        // The order of the calls below matters: setVisbleOrHide reads the enterType cached here,
        // and putYearToCache needs the dates that initData fills.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (EmptyCheckUtils.isNotEmpty(customParams)) {
            Object enterType = customParams.get("enterType");
            if (EmptyCheckUtils.isNotEmpty(enterType)) {
                this.getPageCache().put("enterType", String.valueOf(enterType));
            }
        }
        initData();
        setVisbleOrHide();
        putYearToCache();
    }

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[] {"toolbarap"});
        BasedataEdit org = (BasedataEdit) this.getView().getControl("org");
        org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("refresh1".equals(itemKey)) {
            boolean result = putYearToCache(); // 刷新按钮，数据写入到缓存
            if (result) {
                refreshView(); // 数据写入到缓存后，刷新视图
            }
        }
    }

    private void setVisbleOrHide() {
        // Only the exact value "1" hides the org field; a missing enterType or any other value
        // shows the field and selects a default org.
        if ("1".equals(this.getPageCache().get("enterType"))) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"org"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[] {"org"});
            initOrg();
        }
    }

    private void initOrg() {
        HasPermOrgResult hasPermOrgs = PermissionUtils
                .getAllPermOrgs(this.getView());
        DynamicObjectCollection col =
                TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
        // A default is chosen only when the field is empty and the permitted list is non-empty;
        // with no permitted orgs the field stays empty.
        Object object = this.getModel().getValue("org");
        if (object == null) {
            Long orgId = RequestContext.get().getOrgId(); // 是否在上下文的组织权限范围内
            if (!CollectionUtils.isEmpty(col)) {
                boolean useDefault = false;
                for (DynamicObject obj : col) {
                    // Example: if the permitted ids are 5 and 9 and the context org is 9, org
                    // becomes 9; if the context org is 7, org becomes 5, the first permitted row.
                    if (obj.getLong("id") == orgId) {
                        this.getModel().setValue("org", orgId);
                        useDefault = true;
                        break;
                    }
                }
                if (!useDefault) { // 如果不使用默认组织，把组织权限范围内第一个值作为默认值
                    this.getModel().setValue("org", col.get(0).get("id"));
                    return;
                } else {
                    this.getModel().setValue("org", RequestContext.get().getOrgId());
                    return;
                }
            }
        }
    }

    // 设置区分引入税务组织，用QUDAO的标识
    public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        formShowParameter.setCustomParam("orgViewSchemeNumber", "40"); // 增加组织引入渠道道参数，区分公司主体引入税务组织，税务组织引用税务组织
        formShowParameter.getCustomParams().put("orgFuncId", "40");
        formShowParameter.setCaption(
                ResManager.loadKDString("税务组织", "TaxKanbanPlugin_17", "taxc-tctsa-formplugin", new Object[0]));
        // A null result (permission on all orgs) or an empty list adds no id filter, so the picker
        // lists every org the view scheme allows.
        List<Long> orgIds = getDefaultOrgIds();
        if (CollectionUtils.isEmpty(orgIds)) {
            return;
        }
        QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
        formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
    }

    // 查看所有权
    public List<Long> getDefaultOrgIds() {
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(this.getView());
        // Returns null, not a list, for users who hold permission on every org; the F7 listener
        // treats that as no restriction.
        if (!hasPermOrgResult.hasAllOrgPerm()) {
            return hasPermOrgResult.getHasPermOrgs();
        }
        return null;
    }

    private boolean validateDate(Date start, Date end) {
        // Compares whole months: start moves to its month's first day and end to its month's last
        // day. A start day later than the end day in the same month still passes, while a start
        // month after the end month fails. If no end-of-month date comes back, the check passes.
        Date enddate = DateUtils.getLastDateOfMonth(end);
        if (null != enddate) {
            Date startdate = DateUtils.getFirstDateOfMonth(start);
            if (startdate.after(enddate)) { // 日期早晚判断
                return false;
            }
        }
        return true;
    }

    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first entry of the change set is inspected; a cleared value returns here
        // without revalidating or refreshing.
        if (e.getChangeSet()[0].getNewValue() == null) {
            return; // 切换选择组织钩子把null传过来，需要剔除该极钩子
        }
        boolean result = putYearToCache(); // 数据监听钩子，数据写入到缓存
        if (result) { // 数据写入缓存成功后，刷新视图
            refreshView();
        }
    }

    // 获取数据并写入到缓存中
    private boolean putYearToCache() {
        // Returns false after showing a tip when either date is empty or the months are out of
        // order, and callers then skip the refresh. On success both dates are stored in the page
        // cache as formatted strings.
        Date date = (Date) this.getModel().getValue("startdate");
        Date dateend = (Date) this.getModel().getValue("enddate");
        if (EmptyCheckUtils.isEmpty(date) || EmptyCheckUtils.isEmpty(dateend)) {
            this.getView()
                    .showTipNotification(ResManager.loadKDString(
                            "查询范围起止都不能为空", "TctsaAppHomePlugin_1", "taxc-tctsa-formplugin", new Object[0]));
            return false;
        } else {
            boolean result = validateDate(date, dateend);
            if (!result) {
                this.getView()
                        .showTipNotification(ResManager.loadKDString(
                                "月份选择不符合要求，开始月份不能大于结束月份", "TctsaAppHomePlugin_0", "taxc-tctsa-formplugin",
                                new Object[0]));
                return false;
            }
            if (date != null) {
                this.getPageCache().put("startdate", DateUtils.format(date));
            } else {
                this.getPageCache().put("startdate", DateUtils.format(new Date()));
            }
            if (dateend != null) {
                this.getPageCache().put("enddate", DateUtils.format(dateend));
            }
        }
        return true;
    }

    private void refreshView() {
        // The map passed to the client method is always empty; the dates go no further than the
        // page cache in this code.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        String entityId = this.getView().getEntityId();
        // An org is required only for the tctsa_single_analysis entity; other entities refresh
        // without one.
        if (TCTSA_SINGLE_ANALYSIS.equals(entityId)) {
            // 未选择税务组织时不刷新
            DynamicObject dynamicObject =
                    (DynamicObject) this.getView().getModel().getValue("org");
            if (dynamicObject == null) {
                return;
            }
        }
        proxy.invokeControlMethod("gridcontainerap", "trigger", new Object[] {dataMap});
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // Lets the grid container ask for a redraw; unlike the button and field paths, this does
        // not revalidate or recache the dates.
        if ("refreshFromGridContainer".equals(e.getKey())) {
            refreshView();
        }
    }

    private void initData() {
        // 默认查询范围为本年年初到本月月末
        this.getModel().setValue("startdate", DateUtils.getFirstDateOfYear(new Date()));
        // Runs before setVisbleOrHide and putYearToCache on creation, so the first validation sees
        // both date fields filled.
        this.getModel().setValue("enddate", DateUtils.getLastDateOfMonth2(new Date()));
    }

}
