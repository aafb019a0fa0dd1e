/*
 * Drives the statistics detail report through the host over statistics rows of orgs 100 to 102,
 * with only 100 and 101 permitted. The tests check sum lines per group, attribute and region
 * filters, opening with ids or params from another page, and regrouping on a dimension switch
 * without a new query. They also cover per-user caching, date checks, the filter summary,
 * hyperlinks to each declaration type, and the picker filters. Row 4 of org 102 never shows
 * because its org is not permitted.
 */
package kd.taxc.tctsa.formplugin.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.host.DataStore;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.host.Session;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The tax statistics report through the host. */
@SuppressWarnings("unchecked")
class TaxStatisticsRptTest {
    // id, org, tax type, period start, period end, ynse, bill number, registered address
    private static final String[][] TJSJB = {{"1", "100", "1", "2025-01-01", "2025-01-31", "10", "A", "GD_SZ"},
        {"2", "101", "1", "2025-02-01", "2025-02-28", "20", "B", "ZJ_HZ_XH"}, {"3", "100", "6", "2025-01-01", "2025-01-31", "5", "C", "GD_SZ"},
        {"4", "102", "1", "2025-01-01", "2025-01-31", "40", "E", "ZJ_HZ"}, {"5", "100", "1", "2024-12-01", "2024-12-31", "7", "F", "GD_SZ"},
        {"6", "101", "6", "2025-01-01", "2025-01-31", "1", "D", "ZJ_HZ_XH"}};
    /**
     * The January 2025 period and org 100 given to the declaration records the hyperlinks look up.
     */
    private static final String P = "'skssqq':'2025-01-01','skssqz':'2025-01-31','org':{'id':100,'name':'O100'}";

    /**
     * Org 100 has area attribute A, segment S and industry 801; org 101 has only S and industry
     * 802. Bill A is a declared VAT bill and B an undeclared one. C reaches a declared state
     * through its declare main and query report, and D is a szys_a bill.
     */
    @BeforeEach
    void setUp() {
        StringBuilder s = new StringBuilder("{'user':{'id':1,'org':100,'permOrgs':[100,101]},'data':{"
            + "'bos_org':[{'id':100,'name':'O100','enable':'1'},{'id':101,'enable':'1'},{'id':102,'enable':'1'}],"
            + "'bd_taxtype':[{'id':1,'name':'VAT'},{'id':6}],'bos_org_attribute':[{'id':901,'name':'A'},{'id':902}],'bd_industry':[{'id':802}],"
            + "'bd_admindivision':[{'id':11,'fullname':'GD'},{'id':12,'fullname':'GD_SZ','iscity':'1'},{'id':21,'fullname':'ZJ'},"
            + "{'id':22,'fullname':'ZJ_HZ','iscity':'1'},{'id':23,'fullname':'ZJ_HZ_XH'}],'tctb_tax_main':["
            + "{'id':1,'orgid':100,'registeraddress':12,'orgattr':[{'fbasedataid':{'id':901,'name':'A','group':{'number':'regulated_areas'}}},"
            + "{'fbasedataid':{'id':902,'name':'S','group':{'number':'biz-segment001'}}}],'codeandname':{'id':801,'name':'M'}},"
            + "{'id':2,'orgid':101,'registeraddress':23,'orgattr':[{'fbasedataid':{'id':902,'name':'S','group':{'number':'biz-segment001'}}}],"
            + "'codeandname':{'id':802,'name':'T'}},{'id':3,'orgid':102,'registeraddress':22,'orgattr':[{'fbasedataid':{'id':901}}]}],"
            + "'tcvat_nsrxx':[{'billno':'A','type':'zzsybnsr','declarestatus':'declared'," + P + "},{'billno':'B','type':'zzsybnsr'," + P
            + "},{'billno':'C','type':'ccxws'},{'id':44,'billno':'D','type':'szys_a'}],'tcret_declare_main':[{'id':71,'billno':'C',"
            + "'declaredate':'2025-02-05','sbbid':72}],'tcret_query_report':[{'id':72,'declarestatus':'declared'," + P + "}],"
            + "'tcwat_declare_query':[{'id':44,'type':'szys_a'," + P + "}],'tctb_tjsjb':[");
        for (String[] r : TJSJB) {
            // Only row 1 omits the comma. Each sbbid equals the row id, formno holds the bill
            // number and zcdz the region text.
            s.append(r[0].equals("1") ? "" : ",").append("{'id':").append(r[0]).append(",'org':{'id':").append(r[1]).append(",'masterid':")
                .append(r[1]).append("},'taxtype':{'id':").append(r[2]).append("},'skssqq':'").append(r[3]).append("','skssqz':'").append(r[4])
                .append("','yssr':1,'bqybtse':1,'ynse':").append(r[5]).append(",'jmse':0,'fsl':0.1,'sbbid':'").append(r[0])
                .append("','formno':'").append(r[6]).append("','zcdz':'").append(r[7]).append("'}");
        }
        Host.loadScenario(JSON.parseObject(s.append("]}}").toString()));
    }

    private static FormView open(String params) {
        return Host.open("tctsa_statistics_detail", params == null ? null : JSON.parseObject(params), null);
    }

    private static List<String> rows(FormView view, String... keys) {
        List<String> out = new ArrayList<>();
        // Each row becomes the list text of the asked keys, for example "[100, 10.00, 0]".
        for (Map<String, Object> r : (List<Map<String, Object>>) view.record().get("rows")) {
            List<Object> values = new ArrayList<>();
            for (String key : keys) {
                values.add(r.get(key));
            }
            out.add(values.toString());
        }
        return out;
    }

    /** The query with its rules: permitted orgs only, the period widened to whole months, each sum after its group. */
    @Test
    void queryWithSumLinesAndAttributeFilters() {
        // Mid-month dates widen to January and February. Org 100 keeps rows 1 and 3 with sum 15,
        // and org 101 keeps rows 2 and 6 with sum 21. Row 5 of December 2024 falls outside.
        FormView view = open("{'skssqq':'2025-01-15','skssqz':'2025-02-10'}");
        Host.search(view);
        assertEquals(Arrays.asList("[100, 10.00, 0]", "[100, 5.00, 0]", "[100, 15.00, 1]", "[101, 20.00, 0]", "[101, 1.00, 0]",
            "[101, 21.00, 1]"), rows(view, "orgid", "ynse", "issumline"));
        Host.setValue(view, "manageareas", Arrays.asList(901L));
        Host.setValue(view, "bizsegment", Arrays.asList(902L));
        Host.search(view);
        // Only org 100 has both area 901 and segment 902; its sum line leaves the attribute and
        // area columns empty.
        assertEquals(Arrays.asList("[100, A, S, GD_SZ]", "[100, A, S, GD_SZ]", "[100, , , ]"), rows(view, "orgid", "managareas", "bizsegmentname", "area"));
        Host.setValue(view, "manageareas", null);
        Host.setValue(view, "bizsegment", null);
        Host.setValue(view, "industrycode", Arrays.asList(802L));
        Host.search(view);
        assertEquals(Arrays.asList("[101]", "[101]", "[101]"), rows(view, "orgid"));
    }

    /** Opened with ids: the search runs at once for exactly those rows of permitted orgs, whatever the default period; the other params. */
    @Test
    void openedFromAnotherPage() {
        // Ids skip the period but not the permission check, so December's row 5 shows and org
        // 102's row 4 does not, followed by one sum line.
        FormView view = open("{'ids':[1,4,5]}");
        assertEquals(Arrays.asList("[1]", "[5]", "[]"), rows(view, "sbbid"));
        Host.setValue(view, "startdate", "2025-01-01");
        Host.setValue(view, "enddate", "2025-01-31");
        Host.search(view);
        // January 2025 gives rows 1, 3 and 6 plus one sum line for each of the two orgs.
        assertEquals(5, rows(view).size());
        // Tax type 6 and org 101 leave row 6 and its sum line.
        view = open("{'skssqq':'2025-01-01','skssqz':'2025-01-31','taxtype':'[6]','org':101}");
        Host.search(view);
        assertEquals(Arrays.asList("[6]", "[]"), rows(view, "sbbid"));
    }

    /** A dimension switch regroups the last query's rows without querying and changes the columns. */
    @Test
    void dimensionSwitch() {
        FormView view = open("{'skssqq':'2025-01-01','skssqz':'2025-02-28'}");
        Host.search(view);
        // The table is emptied, so any rows after the switch must come from the last query's
        // cache.
        DataStore.rows("tctb_tjsjb").clear();
        Host.setValue(view, "dimension", "type");
        // Regrouped by tax type: type 1 has 20 and 10 with sum 30, and type 6 has 5 and 1 with sum
        // 6.
        assertEquals(Arrays.asList("[1, 20.00]", "[1, 10.00]", "[1, 30.00]", "[6, 5.00]", "[6, 1.00]", "[6, 6.00]"), rows(view, "type3", "ynse"));
        Map<String, Boolean> hidden = new HashMap<>();
        Host.columns(view).forEach(c -> hidden.put(c.getFieldKey(), c.isHide()));
        assertEquals(Arrays.asList(false, true, true, false), Arrays.asList(hidden.get("type3"), hidden.get("type"), hidden.get("locatesort"), hidden.get("area")));
    }

    /** Across users and pages: a switch regroups the user's own last rows; a refused switch stays with its page. */
    @Test
    void switchKeepsToItsUserAndPage() {
        FormView first = open("{'skssqq':'2025-01-01','skssqz':'2025-01-31'}");
        Host.search(first);
        Session.set(2, 100, Arrays.asList(101L));
        // User 2 searches February for org 101 alone.
        Host.search(open("{'skssqq':'2025-02-01','skssqz':'2025-02-28'}"));
        Session.set(1, 100, Arrays.asList(100L, 101L));
        Host.setValue(first, "dimension", "type");
        // Back as user 1, the switch uses user 1's January rows. Type 1 holds only row 1's 10, and
        // type 6 holds 5 and 1.
        assertEquals(Arrays.asList("[1, 10.00]", "[1, 10.00]", "[6, 5.00]", "[6, 1.00]", "[6, 6.00]"), rows(first, "type3", "ynse"));
        // Without a start date the next switch is refused; the second page's own February search
        // is unaffected by it.
        Host.setValue(first, "startdate", null);
        Host.setValue(first, "dimension", "orgid");
        FormView second = open("{'skssqq':'2025-02-01','skssqz':'2025-02-28'}");
        Host.search(second);
        assertEquals(Arrays.asList("[2]", "[]"), rows(second, "sbbid"));
    }

    /** No permitted org: the query gives no rows. */
    @Test
    void noPermittedOrgGivesNoRows() {
        Session.set(1, 100, new ArrayList<>());
        FormView view = open("{'skssqq':'2025-01-01','skssqz':'2025-01-31'}");
        Host.search(view);
        assertEquals(0, rows(view).size());
    }

    /** The area dimension groups and sorts by the selected region and keeps only rows registered there. */
    @Test
    void areaBySelectedRegion() {
        FormView view = open("{'skssqq':'2025-01-01','skssqz':'2025-02-28'}");
        // Regions 22 and 11 are chosen. Org 100 at GD_SZ sorts under GD and org 101 at ZJ_HZ_XH
        // under ZJ_HZ, and each sum line shows its region in both columns.
        Host.setValue(view, "zcdz", Arrays.asList(22L, 11L));
        Host.search(view);
        Host.setValue(view, "dimension", "area");
        assertEquals(Arrays.asList("[GD_SZ, GD, 10.00]", "[GD_SZ, GD, 5.00]", "[GD, GD, 15.00]", "[ZJ_HZ_XH, ZJ_HZ, 20.00]",
            "[ZJ_HZ_XH, ZJ_HZ, 1.00]", "[ZJ_HZ, ZJ_HZ, 21.00]"), rows(view, "area2", "locatesort", "ynse"));
        // With both ZJ and ZJ_HZ chosen, org 101 sorts under ZJ, and org 100's GD rows drop out.
        Host.setValue(view, "zcdz", Arrays.asList(21L, 22L));
        Host.search(view);
        assertEquals(Arrays.asList("[ZJ, 20.00]", "[ZJ, 1.00]", "[ZJ, 21.00]"), rows(view, "locatesort", "ynse"));
    }

    /** No date range is refused, reset puts dates back, the result panel shows from the first query on. */
    @Test
    void dateRangeResetAndPanel() {
        FormView view = open(null);
        Host.setValue(view, "startdate", null);
        // A missing start date keeps the result panel hidden and gives one notification.
        Host.search(view);
        assertEquals(Arrays.asList(false, 1), Arrays.asList(view.visible.get("flexpanelap31"), ((List<?>) view.record().get("notifications")).size()));
        Host.afterDoOperation(view, "reset");
        LocalDate today = LocalDate.now();
        // Reset restores January 1 of this year up to today.
        assertEquals(today.withDayOfYear(1) + " " + today, String.format("%tF %tF", view.getModel().getValue("startdate"), view.getModel().getValue("enddate")));
        Host.search(view);
        assertEquals(true, view.visible.get("flexpanelap31"));
    }

    /** The filter summary line. */
    @Test
    void filterSummary() {
        FormView view = open("{'skssqq':'2025-01-01','skssqz':'2025-02-28','org':100,'taxtype':'[1]'}");
        Host.setValue(view, "tabletypefilter", "zzsybnsr");
        Host.search(view);
        // Org and tax type appear by name, and the period as months.
        assertEquals("Tax org: O100;  Tax type: VAT;  Period: 2025-01 - 2025-02;  Dimension: Org;  Declaration types: zzsybnsr", view.record().get("filterText"));
    }

    /** The hyperlink opens the declaration page of its type. */
    @Test
    void hyperlinks() {
        FormView view = open("{'skssqq':'2025-01-01','skssqz':'2025-02-28'}");
        Host.search(view);
        // Rows 0, 3, 1 and 4 hold bills A, B, C and D. The declared VAT bill A opens its show
        // form, while the undeclared B opens the editing form. The declared C opens its show form,
        // and D opens its home page.
        for (int row : new int[] {0, 3, 1, 4}) {
            Host.hyperLinkClick(view, row, "sbbno");
        }
        List<Object> forms = new ArrayList<>();
        ((List<Map<String, Object>>) view.record().get("forms")).forEach(f -> forms.add(f.get("formId")));
        assertEquals(Arrays.asList("tcvat_declare_zzsybnsr_show", "tcvat_declare_zzsybnsr", "tcret_declare_ccxws_show", "tcwat_declare_home"), forms);
    }

    /** The pickers. */
    @Test
    void pickers() {
        FormView view = open(null);
        // The org picker lists only the permitted orgs.
        assertEquals("[id in (100,101)]", Host.describe(Host.f7(view, "org")).get("listFilters").toString());
        assertEquals("[group.longnumber = org-attribute001.biz-segment001]", Host.describe(Host.f7(view, "bizsegment")).get("listFilters").toString());
        assertEquals("[longnumber = org-attribute001.regulated_areas]", Host.describe(Host.f7(view, "manageareas")).get("treeFilters").toString());
        // With a null permission list the org picker has no filter, unlike the empty list that
        // gave no rows.
        Session.set(1, 100, null);
        assertEquals("[]", Host.describe(Host.f7(view, "org")).get("listFilters").toString());
    }
}
