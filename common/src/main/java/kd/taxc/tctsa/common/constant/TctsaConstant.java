package kd.taxc.tctsa.common.constant;

public class TctsaConstant {

    /**
     * Date format of the period text in the statistics report.
     */
    public static final String FORMAT = "yyyy-MM-dd";
}
