/*
 * Drives the cockpit pages through the host against one shared scenario of tax statistics rows,
 * org trees and region codes, and checks the figures, texts and follow-up forms they show. Most
 * tests open a home page with a date range through home(), then open a card with that home as
 * parent, so the card reads the home's org and period. The helpers read back what the host
 * recorded for a view: client calls, notifications, shown forms and custom-control data. Amounts
 * are shown divided by 10000, so a payable of 1200000 appears as 120.00.
 */
package kd.taxc.tctsa.formplugin.cockpit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Session;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The cockpit through the host: cockpit home, province map card, single-org card and their detail reports. */
@SuppressWarnings("unchecked")
class CockpitTest {
    /**
     * The current year as text, so statistics rows 8 and 9 always fall in January of the year the
     * tests run in, whatever the date.
     */
    private static final String Y = String.valueOf(LocalDate.now().getYear());
    // id, org, tax type, period start, period end, payable, relief
    private static final String[][] TJSJB = {{"1", "100", "1", "2025-02-01", "2025-02-28", "1200000", "0"},
        {"2", "101", "1", "2025-05-01", "2025-05-31", "500000", "0"}, {"3", "102", "6", "2025-02-01", "2025-02-28", "99999.5", "5000"},
        {"4", "103", "1", "2025-04-01", "2025-04-30", "50000", "0"}, {"5", "100", "1", "2025-01-01", "2025-03-31", "777", "0"},
        {"6", "201", "1", "2025-03-01", "2025-03-31", "40000", "1000"}, {"7", "202", "6", "2025-03-01", "2025-03-31", "60000", "0"},
        {"8", "100", "1", Y + "-01-01", Y + "-01-31", "300", "0"}, {"9", "100", "6", Y + "-01-01", Y + "-01-31", "200", "0"},
        {"10", "100", "6", "2025-03-01", "2025-03-31", "0", "20000"}};

    /**
     * Builds the scenario as single-quoted JSON. Orgs 100 to 103 are taxpayers, registered at
     * region depths 1 to 4 in four different provinces. Org 200 is not a taxpayer but has 201 and
     * 202 below it in the org structure. Tax org 100 takes account org 300, which holds the profit
     * statement lines.
     */
    @BeforeEach
    void setUp() {
        // Shared by both org-structure rows, so 201 and 202 hang in the same structure view.
        String view = "'view':{'id':9,'number':'taxpayer'}";
        StringBuilder s = new StringBuilder("{'user':{'id':1,'org':100,'permOrgs':[100,101,102,103,200]},'data':{"
            + "'bd_taxtype':[{'id':1},{'id':6}],'bd_admindivision':[{'id':11,'level':1,'fullname':'广东省'},"
            + "{'id':21,'level':1,'fullname':'浙江省'},{'id':22,'level':2,'parent':21},{'id':31,'level':1,'fullname':'四川省'},"
            + "{'id':32,'level':2,'parent':31},{'id':33,'level':3,'parent':32},{'id':41,'level':1,'fullname':'江苏省'},"
            + "{'id':42,'level':2,'parent':41},{'id':43,'level':3,'parent':42},{'id':44,'level':4,'parent':43}],'bos_org_structure':["
            + "{'id':1," + view + ",'org':{'id':201},'parent':{'id':200},'enable':'1'},"
            + "{'id':2," + view + ",'org':{'id':202},'parent':{'id':201},'enable':'1'}],"
            + "'tctb_org_take_relation':[{'id':1,'taxorg':{'id':100},'accountorg':{'id':300},'startdate':'2020-01-01'}],"
            + "'tdm_finance_main':[{'id':610,'org':300,'type':'lrb','skssqq':'2025-02-01','skssqz':'2025-04-30'}],'tdm_finance_lrb_detail':"
            + "[{'id':1,'sbbid':'610','ewblxh':'1','bqje':10000000},{'id':2,'sbbid':'610','ewblxh':'2','bqje':5}],'bos_org':[");
        for (int org : new int[] {100, 101, 102, 103, 200, 201, 202, 300, 400}) {
            // %1$d reuses the id, so org 100 gets the name "O100".
            s.append(String.format(",{'id':%d,'name':'O%1$d','enable':'1'}", org));
        }
        s.append("],'tctb_tax_main':[");
        // Pairs of org id and registered address; address 0 marks orgs 200 and 400, which have no
        // region.
        String[] mains = {"100", "11", "101", "22", "102", "33", "103", "44", "200", "0", "400", "0"};
        for (int i = 0; i < mains.length; i += 2) {
            // Ordinary %s indexes continue past the explicit %1$s, so the three ordinary ones take
            // the id, the address and the taxpayer flag. i < 8 makes only the first four orgs
            // taxpayers.
            s.append(String.format(",{'id':%s,'orgid':%1$s,'registeraddress':%s,'taxorg':{'id':%1$s,'istaxpayer':%s}}",
                mains[i], mains[i + 1], i < 8));
        }
        s.append("],'tctb_tjsjb':[");
        for (String[] r : TJSJB) {
            // Each row's sbbid equals its id through %1$s, and %2$s copies the org into masterid.
            s.append(String.format(",{'id':%s,'org':{'id':%s,'masterid':%2$s},'taxtype':{'id':%s},'skssqq':'%s','skssqz':'%s',"
                + "'bqybtse':%s,'jmse':%s,'yssr':0,'ynse':0,'fsl':0,'sbbid':'%1$s'}", (Object[]) r));
        }
        // Removing "[," drops the comma each generated array begins with, which keeps the JSON
        // valid.
        Host.loadScenario(JSON.parseObject(s.append("]}}").toString().replace("[,", "[")));
    }

    /**
     * Sets the dates through the host, so the page reacts as if a user had typed them; the
     * returned view is passed as the parent of the cards.
     */
    private static FormView home(String formId, String start, String end) {
        FormView home = Host.open(formId, null, null);
        Host.setValue(home, "startdate", start);
        Host.setValue(home, "enddate", end);
        return home;
    }

    /**
     * The list the host recorded for the view under the key, such as clientCalls, notifications,
     * forms or rows.
     */
    private static List<Object> record(FormView view, String key) {
        return (List<Object>) view.record().get(key);
    }

    private static List<String> texts(FormView view) {
        return Arrays.asList(view.texts.get("labelap2"), view.texts.get("labelap3"), view.texts.get("labelap4"));
    }

    /**
     * %tF prints the model date as yyyy-MM-dd, so it can be compared with LocalDate text.
     */
    private static String day(FormView view, String key) {
        return String.format("%tF", view.getModel().getValue(key));
    }

    /**
     * Opens the last form the view asked to show, with its custom params, as a user following it
     * would.
     */
    private static FormView openShown(FormView view) {
        List<Object> forms = record(view, "forms");
        Map<String, Object> shown = (Map<String, Object>) forms.get(forms.size() - 1);
        return Host.open((String) shown.get("formId"), (Map<String, Object>) shown.get("customParams"), null);
    }

    private static List<Map<String, Object>> customData(FormView view) {
        return (List<Map<String, Object>>) ((Map<String, Object>) view.data.get("customcontrolap")).get("data");
    }

    @Test
    void cockpitHomeDefaultsAndRefresh() {
        // The defaults are the first day of the year, the last day of the current month, the
        // user's org 100, and the start date cached on the page.
        FormView home = Host.open("tctsa_group_cockpit", null, null);
        LocalDate today = LocalDate.now();
        String start = today.withDayOfYear(1).toString();
        assertEquals(Arrays.asList(start, today.withDayOfMonth(today.lengthOfMonth()).toString(), 100L, start),
            Arrays.asList(day(home, "startdate"), day(home, "enddate"), ((DynamicObject) home.getModel().getValue("org")).getLong("id"),
                home.pageCache.get("startdate")));
        Host.itemClick(home, "refresh1");
        // The model is changed directly rather than through Host.setValue. The cached start stays
        // the default, and the refresh event still makes a second client call.
        home.getModel().setValue("startdate", "2025-03-01");
        Host.customEvent(home, "refreshFromGridContainer", null, null);
        assertEquals(Arrays.asList(2, start), Arrays.asList(record(home, "clientCalls").size(), home.pageCache.get("startdate")));
        // An end date of 2025-02-28 before the start 2025-03-01 gives one notification and no
        // further client call.
        Host.setValue(home, "enddate", "2025-02-28");
        assertEquals(Arrays.asList(1, 2), Arrays.asList(record(home, "notifications").size(), record(home, "clientCalls").size()));

        // With enterType 1 the org field is hidden and empty, and a refresh makes no client call.
        FormView single = Host.open("tctsa_single_analysis", JSON.parseObject("{'enterType':'1'}"), null);
        Host.itemClick(single, "refresh1");
        assertEquals(Arrays.asList(false, null, 0),
            Arrays.asList(single.visible.get("org"), single.getModel().getValue("org"), record(single, "clientCalls").size()));
        // The session org 999 is outside the permitted orgs, so the org defaults to 102, not to
        // the first listed 103.
        Session.set(1, 999, Arrays.asList(103L, 102L));
        assertEquals(102L, ((DynamicObject) Host.open("tctsa_group_cockpit", null, null).getModel().getValue("org")).getLong("id"));
    }

    @Test
    void provinceMapSumsProvincesOfEveryAddressLevel() {
        // For 2025-02-15 to 2025-05-10: Guangdong 120.00 comes from row 1 alone, since row 10 pays
        // 0. Zhejiang 50.00 is row 2 via region 22. Sichuan 10.00 is row 3's 99999.5 rounded, via
        // regions 33, 32 and 31. Jiangsu 5.00 is row 4 through three parent levels. Rows 6 and 7
        // belong to orgs outside the permitted list.
        FormView map = Host.open("tctsa_province_map", null, home("tctsa_group_cockpit", "2025-02-15", "2025-05-10"));
        List<String> shown = new ArrayList<>();
        for (Map<String, Object> p : customData(map)) {
            Map<String, Object> style = ((Map<String, Map<String, Object>>) p.get("itemStyle")).get("normal");
            shown.add(p.get("name") + " " + p.get("value") + " " + style.get("areaColor"));
        }
        assertEquals(Arrays.asList("广东 120.00 #003A8C", "浙江 50.00 #096DD9", "四川 10.00 #40A9FF", "江苏 5.00 #91D5FF"), shown.subList(0, 4));
        List<Map<String, String>> top =
            (List<Map<String, String>>) ((Map<String, Object>) map.data.get("customcontrolap")).get("topData");
        assertEquals(Arrays.asList(5, "广东"), Arrays.asList(top.size(), top.get(4).get("name")));
        assertEquals(Arrays.asList("185.00", "1000.00", "18.5%"), texts(map));
    }

    @Test
    void provinceMapDetailOpensReportForParentPeriod() {
        FormView map = Host.open("tctsa_province_map", null, home("tctsa_group_cockpit", "2025-02-15", "2025-05-10"));
        // The detail event makes the map show a report, which must open with the parent home's
        // exact dates.
        Host.customEvent(map, "customcontrolap", "detail", "{}");
        FormView report = openShown(map);
        assertEquals(Arrays.asList("2025-02-15", "2025-05-10"), Arrays.asList(day(report, "startdate"), day(report, "enddate")));
    }

    @Test
    void singleOrgCardForTaxpayerSubOrgsAndMissingInfo() {
        FormView home = home("tctsa_single_analysis", "2025-01-20", "2025-05-10");
        FormView card = Host.open("tctsa_single_org_card", null, home);
        List<String> shown = new ArrayList<>();
        for (Map<String, Object> t : customData(card)) {
            shown.add(t.get("taxtype") + " " + t.get("nsze") + " " + t.get("jmse") + " " + t.get("nsratio") + " " + t.get("jmratio"));
        }
        // For 2025-01-20 to 2025-05-10, tax type 1 is (1200000 + 777) / 10000 = 120.08, so row 5
        // counts here, though not on the map whose period starts in mid-February. Type 6 has only
        // row 10's relief of 20000, shown as 2.00.
        assertEquals(Arrays.asList("1 120.08 0.00 100.00% 0.00%", "6 0.00 2.00 0.00% 100.00%", "120.08"),
            Arrays.asList(shown.get(0), shown.get(1), card.texts.get("labelap2")));
        // Org 200 is not a taxpayer, so its subordinates 201 and 202 are summed: (40000 + 60000) /
        // 10000 = 10.00. The cache maps each tax type to its row ids.
        Host.setValue(home, "org", 200L);
        card = Host.open("tctsa_single_org_card", null, home);
        assertEquals(Arrays.asList("10.00", "{\"1\":[6],\"6\":[7]}"),
            Arrays.asList(card.texts.get("labelap2"), card.pageCache.get("pkidscache")));
        // Org 300 has no tax main record, so the panel is hidden with one notification and no
        // chart data.
        Host.setValue(home, "org", 300L);
        card = Host.open("tctsa_single_org_card", null, home);
        assertEquals(Arrays.asList(false, 1, null),
            Arrays.asList(card.visible.get("flexpanelap1"), record(card, "notifications").size(), card.data.get("customcontrolap")));
        Host.setValue(home, "org", 400L);
        assertThrows(KDBizException.class, () -> Host.open("tctsa_single_org_card", null, home));
    }

    @Test
    void singleOrgDetailReportShowsThatTypesRows() {
        FormView card = Host.open("tctsa_single_org_card", null, home("tctsa_single_analysis", Y + "-01-01", Y + "-01-31"));
        // Asks for the details of tax type 1 in the current year's January, so only row 8 remains;
        // row 9 is type 6.
        Host.customEvent(card, "customcontrolap", "detail", "{\"taxType\":\"1\"}");
        List<String> sbbids = new ArrayList<>();
        for (Object row : record(openShown(card), "rows")) {
            if ("0".equals(((Map<String, Object>) row).get("issumline"))) {
                sbbids.add((String) ((Map<String, Object>) row).get("sbbid"));
            }
        }
        assertEquals(Arrays.asList("8"), sbbids);
    }

    @Test
    void zeroTotals() {
        // User 1 now works in org 101, which is the only permitted org.
        Session.set(1, 101, Arrays.asList(101L));
        FormView map = Host.open("tctsa_province_map", null, home("tctsa_group_cockpit", "2025-05-01", "2025-05-31"));
        // May 2025 holds only row 2's 500000. Org 101 has no profit statement, so revenue is 0.00
        // and the ratio 0.00% rather than a division by zero.
        assertEquals(Arrays.asList("50.00", "0.00", "0.00%"), texts(map));
        // No row falls in 2024, so the card shows 0.00, caches nothing and sends an empty data
        // list.
        FormView card = Host.open("tctsa_single_org_card", null, home("tctsa_single_analysis", "2024-01-01", "2024-12-31"));
        assertEquals(Arrays.asList("0.00", null, 0),
            Arrays.asList(card.texts.get("labelap2"), card.pageCache.get("pkidscache"), customData(card).size()));
    }
}
