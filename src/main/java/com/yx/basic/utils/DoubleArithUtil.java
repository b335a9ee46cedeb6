/*
 * Adds, subtracts and divides doubles through BigDecimals built from each value's decimal text, so
 * the result comes from the digits as printed rather than from the binary values.
 */
package com.yx.basic.utils;

import java.math.BigDecimal;

/**
 * Money sums without binary rounding errors (0.1 + 0.2 = 0.3).
 */
public final class DoubleArithUtil {

    private DoubleArithUtil() {
    }

    public static double add(double a, double b) {
        return new BigDecimal(String.valueOf(a)).add(new BigDecimal(String.valueOf(b))).doubleValue();
    }

    public static double sub(double a, double b) {
        return new BigDecimal(String.valueOf(a)).subtract(new BigDecimal(String.valueOf(b))).doubleValue();
    }

    /**
     * a / b to 10 decimals.
     */
    public static double div(double a, double b) {
        // A zero b throws ArithmeticException; 1 / 3 gives 0.3333333333.
        return new BigDecimal(String.valueOf(a)).divide(new BigDecimal(String.valueOf(b)), 10, java.math.RoundingMode.HALF_UP).doubleValue();
    }
}
