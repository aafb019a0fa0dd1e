/*
 * Checks the chart helpers' rules directly. Counts per credit level follow a fixed order, demoted
 * orgs are picked by comparing two maps of org to level, and the point-line chart is drawn for one
 * year or for all years of an org.
 */
package kd.taxc.tctsa.formplugin.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.chart.PointLineChart;
import kd.bos.host.FormView;
import kd.bos.host.Host;

import org.junit.jupiter.api.Test;

class ChartRulesTest {

    @Test
    void countsPerLevelInOrderWithoutUnknownLevels() {
        // X is dropped, and every known level appears in the order A, B, M, C, D, with 0 where
        // none occurs.
        assertEquals("{A=1, B=2, M=0, C=0, D=0}", PieChartHelper.countByLevel(Arrays.asList("B", "A", "X", "B")).toString());
    }

    @Test
    void fallBetweenTwoYearsWithinRange() {
        Map<Long, String> now = new HashMap<>();
        Map<Long, String> before = new HashMap<>();
        // Before and now per org: 0 falls from A to B and 1 from A to C. Org 2 rises and org 3 had
        // no level before, so neither ever counts.
        String[][] orgs = {{"A", "B"}, {"A", "C"}, {"C", "B"}, {null, "D"}};
        for (int i = 0; i < orgs.length; i++) {
            before.put((long) i, orgs[i][0]);
            now.put((long) i, orgs[i][1]);
        }
        // Filter "1" keeps only org 0 and "2" only org 1, while null keeps both falls with their
        // current levels.
        assertEquals("[0]", PieChartHelper.demoted(now, before, "1").keySet().toString());
        assertEquals("[1]", PieChartHelper.demoted(now, before, "2").keySet().toString());
        assertEquals("{0=B, 1=C}", PieChartHelper.demoted(now, before, null).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void allYearsVersusOneYear() {
        Host.loadScenario(JSON.parseObject("{'data':{'tctsa_credit_rating':[{'id':1,'org':{'id':7},'year':'2023-12-31','creditlevel':'B'},"
            + "{'id':2,'org':{'id':7},'year':'2024-12-31','creditlevel':'C'},{'id':3,'org':{'id':7},'year':'2024-01-01','creditlevel':'A'},"
            + "{'id':4,'org':{'id':7},'year':'2025-01-01','creditlevel':'D'},{'id':5,'org':{'id':8},'year':'2024-05-01','creditlevel':'M'}]}}"));
        FormView view = Host.open("tctsa_credit_query", null, null);
        PointLineChart chart = (PointLineChart) view.getControl("pointlinechartap");
        // Org 7 has two 2024 ratings; the December one, C, is later than January's A, so it wins.
        // Org 8 is filtered out by the org list.
        new PointLineChartHelper().drawChart(chart, Arrays.asList(7L), DynamicObject.toDate("2024-06-01"), null);
        Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) view.data.get("pointlinechartap")).get("data");
        assertEquals("[2024] [C]", data.get("xAxis") + " " + data.get("series"));
        // Without a year, every year of org 7 is charted in ascending order.
        new PointLineChartHelper().drawChart(chart, Arrays.asList(7L), null, null);
        data = (Map<String, Object>) ((Map<String, Object>) view.data.get("pointlinechartap")).get("data");
        assertEquals("[2023, 2024, 2025] [B, C, D]", data.get("xAxis") + " " + data.get("series"));
    }
}
