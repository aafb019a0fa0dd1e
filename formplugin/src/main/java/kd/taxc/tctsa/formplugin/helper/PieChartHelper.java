package kd.taxc.tctsa.formplugin.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.PieChart;
import kd.bos.form.control.Label;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Orgs per credit level in a year, or the orgs whose level fell against a compare year, as pie and
 * histogram.
 */
public class PieChartHelper {

    /** Credit levels from the best to the worst. */
    static final List<String> LEVELS = Collections.unmodifiableList(Arrays.asList("A", "B", "M", "C", "D"));

    /**
     * The label named by labelKey, a control of the charts' view, shows the number of orgs counted.
     * A demote range "1" keeps the orgs that fell by one grade, "2" by two or more, an empty one any fall.
     */
    public void drawChart(PieChart pie, HistogramChart histogram, List<Long> orgIds, Date year, String creditLevel,
            Boolean demoteQuery, Date compareYear, String demoteRange, String labelKey) {
        Map<Long, String> levels = levelPerOrg(QueryServiceHelper.query(PointLineChartHelper.ENTITY,
                PointLineChartHelper.FIELDS, PointLineChartHelper.filters(orgIds, year, creditLevel)));
        if (Boolean.TRUE.equals(demoteQuery)) {
            Map<Long, String> compareLevels = levelPerOrg(QueryServiceHelper.query(PointLineChartHelper.ENTITY,
                    PointLineChartHelper.FIELDS, PointLineChartHelper.filters(orgIds, compareYear, null)));
            levels = demoted(levels, compareLevels, demoteRange);
        }
        Map<String, Integer> counts = countByLevel(levels.values());
        List<Map<String, Object>> pieData = new ArrayList<>(LEVELS.size());
        int total = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Map<String, Object> item = new HashMap<>(4);
            item.put("name", entry.getKey());
            item.put("value", entry.getValue());
            pieData.add(item);
            total += entry.getValue();
        }
        Map<String, Object> data = new HashMap<>(4);
        data.put("data", pieData);
        pie.setData(data);
        Map<String, Object> histogramData = new HashMap<>(4);
        histogramData.put("xAxis", new ArrayList<>(counts.keySet()));
        histogramData.put("series", new ArrayList<>(counts.values()));
        histogram.setData(histogramData);
        Label label = (Label) pie.getView().getControl(labelKey);
        label.setText(String.valueOf(total));
    }

    /**
     * Level per org; of several ratings of one org the one of the latest year counts.
     */
    static Map<Long, String> levelPerOrg(List<DynamicObject> rows) {
        Map<Long, String> levels = new HashMap<>(16);
        Map<Long, Date> dates = new HashMap<>(16);
        for (DynamicObject row : rows) {
            long org = row.getLong("org");
            Date date = row.getDate("year");
            if (!dates.containsKey(org) || !date.before(dates.get(org))) {
                dates.put(org, date);
                levels.put(org, row.getString("creditlevel"));
            }
        }
        return levels;
    }

    /**
     * Orgs per level, every level in order from A to D; unknown levels are not counted.
     */
    static Map<String, Integer> countByLevel(Collection<String> levels) {
        Map<String, Integer> counts = new LinkedHashMap<>(8);
        for (String level : LEVELS) {
            counts.put(level, 0);
        }
        for (String level : levels) {
            if (counts.containsKey(level)) {
                counts.put(level, counts.get(level) + 1);
            }
        }
        return counts;
    }

    /**
     * Grades fallen from the compare level to the current one, e.g. A to M is 2; a rise is negative
     * and an unknown level gives 0.
     */
    static int fall(String compareLevel, String currentLevel) {
        int from = LEVELS.indexOf(compareLevel);
        int to = LEVELS.indexOf(currentLevel);
        return from < 0 || to < 0 ? 0 : to - from;
    }

    /**
     * Current level of the orgs whose level fell within the range: "1" one grade, "2" two or more,
     * any other (null, empty) any fall. An org without a compare level did not fall.
     */
    static Map<Long, String> demoted(Map<Long, String> levels, Map<Long, String> compareLevels, String demoteRange) {
        Map<Long, String> result = new HashMap<>(16);
        for (Map.Entry<Long, String> entry : levels.entrySet()) {
            int fall = fall(compareLevels.get(entry.getKey()), entry.getValue());
            boolean inRange;
            if ("1".equals(demoteRange)) {
                inRange = fall == 1;
            } else if ("2".equals(demoteRange)) {
                inRange = fall >= 2;
            } else {
                inRange = fall > 0;
            }
            if (inRange) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
