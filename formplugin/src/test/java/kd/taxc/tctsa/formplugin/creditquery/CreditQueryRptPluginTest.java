/*
 * Exercises the credit query page through the host, using ratings of four orgs from 2022 to 2024
 * and a user permitted for orgs 100 to 102 only. The tests cover which fields show for one org or
 * several, refused and permitted searches, the counts and chart series for normal and demote
 * queries, column hiding, applying a saved scheme, and the org picker filter. Chart series follow
 * the level order A, B, M, C, D.
 */
package kd.taxc.tctsa.formplugin.creditquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.report.ReportColumn;
import kd.bos.host.FormView;
import kd.bos.host.Host;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreditQueryRptPluginTest {
    /**
     * Rows of org, year and level. Each is stored as January 1 of its year, and org 103's D rating
     * is never visible because 103 is not permitted.
     */
    private static final String[][] RATINGS = {{"100", "2022", "A"}, {"100", "2023", "A"}, {"100", "2024", "B"},
        {"101", "2023", "A"}, {"101", "2024", "C"}, {"102", "2023", "B"}, {"102", "2024", "B"}, {"103", "2024", "D"}};
    private FormView view;

    @BeforeEach
    void setUp() {
        // Writes the comma only before the second and later entries, so no leading comma needs
        // removing.
        StringBuilder s = new StringBuilder("{'user':{'id':1,'org':100,'permOrgs':[100,101,102]},'data':{'bos_org':[");
        for (int id = 100; id <= 103; id++) {
            s.append(id > 100 ? "," : "").append("{'id':").append(id).append(",'enable':'1'}");
        }
        s.append("],'tctsa_credit_rating':[");
        for (int i = 0; i < RATINGS.length; i++) {
            s.append(i > 0 ? "," : "").append("{'id':").append(i + 1).append(",'org':{'id':").append(RATINGS[i][0])
                .append("},'year':'").append(RATINGS[i][1]).append("-01-01','creditlevel':'").append(RATINGS[i][2]).append("'}");
        }
        Host.loadScenario(JSON.parseObject(s.append("]}}").toString()));
        view = Host.open("tctsa_credit_query", null, null);
    }

    @Test
    void openAndFilterFields() {
        assertEquals(Arrays.asList(true, false, false),
            Arrays.asList(view.visible.get("yearfield"), view.visible.get("yearfield1"), view.visible.get("splitcontainerap")));
        // With one org, the single-org year field yearfield1 replaces yearfield; with two, they
        // switch back.
        Host.setValue(view, "orgs", Arrays.asList(100L));
        assertEquals(Arrays.asList(false, true), Arrays.asList(view.visible.get("yearfield"), view.visible.get("yearfield1")));
        Host.setValue(view, "orgs", Arrays.asList(100L, 101L));
        assertEquals(Arrays.asList(true, false), Arrays.asList(view.visible.get("yearfield"), view.visible.get("yearfield1")));
        Host.setValue(view, "creditlevel1", "A");
        // A demote query hides the level filter and clears the A chosen before it.
        Host.setValue(view, "demotequery", true);
        assertEquals(false, view.visible.get("creditlevel1"));
        assertNull(view.getModel().getValue("creditlevel1"));
        Host.setValue(view, "yearfield", "2024-05-01");
        // The compare year is one year before the query year: 2024-05-01 gives 2023-05-01.
        assertEquals("2023-05-01", String.format("%tF", view.getModel().getValue("compareyear")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void refusedWithoutOrgsAndYearThenPermittedOrgs() {
        Host.search(view);
        assertEquals("查询年度不能为空", ((List<Map<String, Object>>) view.record().get("notifications")).get(0).get("text"));
        assertNull(view.texts.get("labelap"));
        Host.setValue(view, "yearfield", "2024-01-01");
        Host.search(view);
        // For 2024 the three permitted orgs count: 100 at B, 101 at C and 102 at B. That gives B =
        // 2 and C = 1 in the level order.
        assertEquals("3", view.texts.get("labelap"));
        assertEquals(Arrays.asList(0, 2, 0, 1, 0), chart("histogramchartap").get("series"));
    }

    @Test
    void chartsPerMode() {
        Host.setValue(view, "orgs", Arrays.asList(100L));
        Host.setValue(view, "creditlevel1", "A");
        Host.search(view);
        // One org with level A charts only the years org 100 was rated A.
        assertEquals(Arrays.asList("2022", "2023"), chart("pointlinechartap").get("xAxis"));
        assertEquals(true, view.visible.get("singeorgflex"));
        Host.setValue(view, "orgs", Arrays.asList(100L, 101L, 102L));
        Host.setValue(view, "yearfield", "2024-01-01");
        Host.setValue(view, "demotequery", true);
        Host.search(view);
        // Comparing 2024 with 2023, org 100 fell from A to B and org 101 from A to C, while 102
        // stayed at B. So two orgs count, one each at B and C.
        assertEquals("2", view.texts.get("labelap"));
        assertEquals(Arrays.asList(0, 1, 0, 1, 0), chart("histogramchartap").get("series"));
        assertEquals(true, view.visible.get("splitpanelap"));
        Map<String, Object> params = new HashMap<>();
        // The key is spelled isVisble, as the page reads it; "0" keeps the split panel hidden.
        params.put("isVisble", "0");
        view = Host.open("tctsa_credit_query", params, null);
        Host.setValue(view, "yearfield", "2024-01-01");
        Host.search(view);
        assertEquals(false, view.visible.get("splitpanelap"));
    }

    @Test
    void hiddenColumnsFollowDemoteQuery() {
        // Without a demote query the last two columns are hidden; with one, all five show.
        assertEquals(Arrays.asList(false, false, false, true, true), hidden());
        Host.setValue(view, "demotequery", true);
        assertEquals(Arrays.asList(false, false, false, false, false), hidden());
    }

    @Test
    void schemeRedoesFieldsAndCharts() {
        Host.setValue(view, "orgs", Arrays.asList(100L));
        Host.search(view);
        Map<String, Object> scheme = new HashMap<>();
        scheme.put("orgs", Arrays.asList(100L, 101L));
        scheme.put("yearfield", "2024-01-01");
        // Applying a scheme with two orgs and a year reruns the field switch and the search, so
        // the count becomes 2 for 100 and 101 in 2024.
        Host.applyScheme(view, Host.newObject("tctsa_credit_query", scheme));
        assertEquals(Arrays.asList(true, false, true),
            Arrays.asList(view.visible.get("yearfield"), view.visible.get("yearfield1"), view.visible.get("moreorgflex")));
        assertEquals("2", view.texts.get("labelap"));
    }

    @Test
    void orgPickerLimitedToPermittedOrgs() {
        // The picker lists only the permitted orgs.
        assertEquals("[id in (100,101,102)]", Host.f7(view, "orgs").getListFilterParameter().getQFilters().toString());
    }

    private List<Boolean> hidden() {
        List<Boolean> hide = new ArrayList<>();
        for (ReportColumn column : Host.columns(view)) {
            hide.add(column.isHide());
        }
        return hide;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> chart(String key) {
        return (Map<String, Object>) ((Map<String, Object>) view.data.get(key)).get("data");
    }
}
