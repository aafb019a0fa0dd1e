package kd.taxc.tctsa.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class BigDecimalUtil {

    /**
     * Sum where a null amount counts as zero.
     */
    public static BigDecimal addObject(BigDecimal a, BigDecimal b) {
        return (a == null ? BigDecimal.ZERO : a).add(b == null ? BigDecimal.ZERO : b);
    }

    /**
     * Quotient rounded half-up; null when either value is null or the divisor is zero.
     */
    public static BigDecimal divideObject(BigDecimal dividend, BigDecimal divisor, int scale) {
        return divideObject(dividend, divisor, scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Quotient with a BigDecimal.ROUND_* mode; null when either value is null or the divisor is zero.
     */
    public static BigDecimal divideObject(BigDecimal dividend, BigDecimal divisor, int scale, int roundingMode) {
        if (dividend == null || divisor == null || divisor.signum() == 0) {
            return null;
        }
        return dividend.divide(divisor, scale, RoundingMode.valueOf(roundingMode));
    }

    public static String format(BigDecimal value, String pattern) {
        if (value == null) {
            return null;
        }
        return new DecimalFormat(pattern).format(value);
    }

    public static BigDecimal toBigDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return new BigDecimal(value.trim());
    }

    /**
     * Throws when the value has more integer or fraction digits than allowed.
     */
    public static void checkPrecision(BigDecimal value, int integerDigits, int fractionDigits) {
        if (value == null) {
            return;
        }
        BigDecimal abs = value.abs().stripTrailingZeros();
        int fraction = Math.max(abs.scale(), 0);
        int integer = abs.setScale(0, RoundingMode.DOWN).toPlainString().length();
        if (integer > integerDigits || fraction > fractionDigits) {
            throw new KDBizException(ResManager.loadKDString("数值%1$s超出精度：整数部分最多%2$s位，小数部分最多%3$s位。",
                    "BigDecimalUtil_0", "taxc-tctsa-common", value.toPlainString(), integerDigits, fractionDigits));
        }
    }
}
