package kd.taxc.tctsa.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for tax periods. Every method gives null for a null date, except the month counts:
 * getMonthOfDate and getMonthDiff give -1, which no period check accepts, and getDayOfDate needs a date.
 */
public class DateUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Formats as yyyy-MM-dd.
     */
    public static String format(Date date) {
        return format(date, DATE_FORMAT);
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Reads yyyy-MM-dd text; null or empty text gives null.
     */
    public static Date stringToDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public static Date getFirstDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = startOfDay(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    /**
     * Last day of the month at 00:00.
     */
    public static Date getLastDateOfMonth(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = startOfDay(date);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }

    /**
     * Last day of the month at 23:59:59.999, the inclusive upper bound of a period filter.
     */
    public static Date getLastDateOfMonth2(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(getLastDateOfMonth(date));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    public static Date getFirstDateOfYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = startOfDay(date);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        return cal.getTime();
    }

    public static int getDayOfDate(Date date) {
        return calendar(date).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Month of the date, 1 to 12.
     */
    public static int getMonthOfDate(Date date) {
        if (date == null) {
            return -1;
        }
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    /**
     * Months from start to end: 0 within one month, 2 for a quarter, 11 for a year.
     */
    public static int getMonthDiff(Date end, Date start) {
        if (end == null || start == null) {
            return -1;
        }
        Calendar e = calendar(end);
        Calendar s = calendar(start);
        return (e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH);
    }

    public static Date addYear(Date date, int years) {
        if (date == null) {
            return null;
        }
        Calendar cal = calendar(date);
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }

    /**
     * Period kind of a declaration: "month", "season", "halfyear", "year", else "other".
     */
    public static String getTaxLimit(Date start, Date end) {
        if (start == null || end == null) {
            return null;
        }
        switch (getMonthDiff(end, start)) {
            case 0:
                return "month";
            case 2:
                return "season";
            case 5:
                return "halfyear";
            case 11:
                return "year";
            default:
                return "other";
        }
    }

    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    private static Calendar startOfDay(Date date) {
        Calendar cal = calendar(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
