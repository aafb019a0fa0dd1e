package kd.taxc.tctsa.formplugin.eventcenter.impl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctsa.common.entity.TsjsbTaxReportWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.enums.TctsaTypeEnum;
import kd.taxc.tctsa.common.util.RegisterAddressUtil;

/**
 * Writes the statistics rows tctb_tjsjb that the statistics report, the province map and the single-org card
 * read: one row per bill and tax type, with the amounts of the source bill and the org's registered address.
 */
public class TsjsbWriteBackServiceImpl {
    private static final String TJSJB = "tctb_tjsjb";
    private static final String DECLARATION = "tcvat_nsrxx";
    private static final String FILLING_QUERY = "tctsa_fixed_filling_query";
    private static final String[] AMOUNTS = {"yssr", "bqybtse", "ynse", "jmse", "fsl"};

    /**
     * Replaces the rows of the beans' bills: the old rows of a bill under the beans' tax types (and under
     * taxtypeIds) are removed, then one row per bean and tax type is written.
     *
     * @param beans      TsjsbWriteBackBean for source "1", TsjsbTaxReportWriteBackBean for source "2"
     * @param scene      "1" write-back of a bill event: a bean of a bill not audited (billstatus other than "C")
     *                   only removes its rows; "2" the data upgrade: every bean is written
     * @param taxtypeIds tax types rebuilt for every bill of the beans: its rows of these types are removed even
     *                   where no bean carries the type any more; null for only the beans' own tax types
     * @param source     "1" declarations tcvat_nsrxx, "2" the fixed filling query tctsa_fixed_filling_query
     */
    public static void startWriteBack(List<?> beans, String scene, List<Long> taxtypeIds, String source) {
        Map<Long, Set<Long>> replaced = new HashMap<>();
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        for (Object bean : beans) {
            DynamicObject row = "2".equals(source) ? fillingQueryRow((TsjsbTaxReportWriteBackBean) bean)
                    : declarationRow((TsjsbWriteBackBean) bean);
            if (row == null) {
                continue;
            }
            long billId = row.getLong("sbbid");
            long taxtypeId = row.getLong("taxtype");
            Set<Long> types = replaced.computeIfAbsent(billId, k -> new HashSet<>());
            if (taxtypeIds != null) {
                types.addAll(taxtypeIds);
            }
            types.add(taxtypeId);
            if (!"1".equals(scene) || "C".equals(row.getString("billstatus"))) {
                rows.put(billId + "_" + taxtypeId, row);
            }
        }
        for (Map.Entry<Long, Set<Long>> bill : replaced.entrySet()) {
            DeleteServiceHelper.delete(TJSJB, new QFilter[]{new QFilter("sbbid", "=", bill.getKey()),
                    new QFilter("taxtype", "in", bill.getValue())});
        }
        SaveServiceHelper.save(rows.values().toArray(new DynamicObject[0]));
    }

    /**
     * Amounts from the declaration's entry of the bean's tax type; without such an entry the declaration's own
     * amounts for its own tax type (by its type prefix, any when the type has none), zero for any other tax type
     * (e.g. the surcharges of a VAT declaration), so no amount is counted twice.
     */
    private static DynamicObject declarationRow(TsjsbWriteBackBean bean) {
        if (bean.getTaxType() == null) {
            return null;
        }
        long taxtypeId = Long.parseLong(bean.getTaxType());
        DynamicObject row = newRow(bean.getOrg(), taxtypeId, bean.getSkssqq(), bean.getSkssqz(), bean.getId(),
                bean.getBillstatus(), bean.getDatatype());
        row.set("type", bean.getType());
        row.set("formno", bean.getBillno());
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(bean.getId(), DECLARATION);
        String own = TctsaTypeEnum.getTaxTypeByTaxPre(bean.getType());
        DynamicObject amounts = own == null || own.equals(String.valueOf(taxtypeId)) ? bill : null;
        if (bill != null) {
            row.set("declarestatus", bill.getString("declarestatus"));
            row.set("apanage", bill.getString("apanage"));
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                if (entry.getLong("taxtype") == taxtypeId) {
                    amounts = entry;
                    break;
                }
            }
        }
        for (String field : AMOUNTS) {
            row.set(field, amount(amounts, field));
        }
        return row;
    }

    /** The filled amount is the payable tax; the query carries no other amounts. */
    private static DynamicObject fillingQueryRow(TsjsbTaxReportWriteBackBean bean) {
        if (bean.getTaxtype() == null) {
            return null;
        }
        DynamicObject row = newRow(bean.getOrg(), Long.parseLong(bean.getTaxtype()), bean.getSkssqq(),
                bean.getSkssqz(), bean.getId(), bean.getBillstatus(), bean.getDatatype());
        row.set("declarestatus", bean.getTstatus());
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(bean.getId(), FILLING_QUERY);
        row.set("formno", bill == null ? null : bill.getString("billno"));
        BigDecimal amount = amount(bill, "amount");
        row.set("yssr", BigDecimal.ZERO);
        row.set("bqybtse", amount);
        row.set("ynse", amount);
        row.set("jmse", BigDecimal.ZERO);
        row.set("fsl", BigDecimal.ZERO);
        return row;
    }

    private static DynamicObject newRow(long org, long taxtypeId, Date skssqq, Date skssqz, long billId,
                                        String billstatus, String datatype) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(TJSJB);
        row.set("org", record("bos_org", org));
        row.set("taxtype", record("bd_taxtype", taxtypeId));
        row.set("skssqq", skssqq);
        row.set("skssqz", skssqz);
        row.set("sbbid", billId);
        row.set("billstatus", billstatus);
        row.set("datatype", datatype);
        row.set("zcdz", registerAddress(org));
        return row;
    }

    /** Full name of the org's registered address, which the report's area filter matches. */
    private static String registerAddress(long org) {
        DynamicObject taxmain = QueryServiceHelper.queryOne("tctb_tax_main", "registeraddress",
                new QFilter[]{new QFilter("orgid", "=", org)});
        DynamicObject division = taxmain == null ? null
                : RegisterAddressUtil.getAdmindivisionFullName(taxmain.getLong("registeraddress"));
        return division == null ? null : division.getString("fullname");
    }

    /** The stored record, or one holding only its id (an org also its masterid). */
    private static DynamicObject record(String entity, long id) {
        DynamicObject found = BusinessDataServiceHelper.loadSingle(id, entity);
        if (found == null) {
            found = new DynamicObject();
            found.set("id", id);
            if ("bos_org".equals(entity)) {
                found.set("masterid", id);
            }
        }
        return found;
    }

    private static BigDecimal amount(DynamicObject source, String field) {
        BigDecimal value = source == null ? null : source.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }
}
