package kd.taxc.tctsa.formplugin.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.chart.PointLineChart;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tctsa.common.util.DateUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Credit level trend of one org: its level per year from the credit ratings.
 */
public class PointLineChartHelper {

    static final String ENTITY = "tctsa_credit_rating";

    static final String FIELDS = "org, year, creditlevel";

    /**
     * A null year draws every year; a given level keeps only the years rated at that level.
     */
    public void drawChart(PointLineChart chart, List<Long> orgIds, Date year, String creditLevel) {
        Map<String, String> levels = levelPerYear(QueryServiceHelper.query(ENTITY, FIELDS,
                filters(orgIds, year, creditLevel)));
        Map<String, Object> data = new HashMap<>(4);
        data.put("xAxis", new ArrayList<>(levels.keySet()));
        data.put("yAxis", PieChartHelper.LEVELS);
        data.put("series", new ArrayList<>(levels.values()));
        chart.setData(data);
    }

    /**
     * Filters on the orgs, on the year (from its first to its last day; none when null) and on the
     * level (none when empty).
     */
    static QFilter[] filters(List<Long> orgIds, Date year, String creditLevel) {
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("org", "in", orgIds));
        if (year != null) {
            Date first = DateUtils.getFirstDateOfYear(year);
            filters.add(new QFilter("year", ">=", first));
            filters.add(new QFilter("year", "<=", new Date(DateUtils.addYear(first, 1).getTime() - 1)));
        }
        if (StringUtils.isNotEmpty(creditLevel)) {
            filters.add(new QFilter("creditlevel", "=", creditLevel));
        }
        return filters.toArray(new QFilter[0]);
    }

    /**
     * Level per year text ("yyyy"), years ascending; of two ratings in one year the later one counts.
     */
    static Map<String, String> levelPerYear(List<DynamicObject> rows) {
        Map<String, String> levels = new TreeMap<>();
        Map<String, Date> dates = new HashMap<>(16);
        for (DynamicObject row : rows) {
            Date date = row.getDate("year");
            String key = DateUtils.format(date, "yyyy");
            if (!dates.containsKey(key) || !date.before(dates.get(key))) {
                dates.put(key, date);
                levels.put(key, row.getString("creditlevel"));
            }
        }
        return levels;
    }
}
