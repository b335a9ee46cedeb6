package com.yx.basic.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles.
 */
public final class DoubleArithUtil {

    private DoubleArithUtil() {
    }

    /**
     * a / b to 10 decimals.
     */
    public static double div(double a, double b) {
        return new BigDecimal(String.valueOf(a)).divide(new BigDecimal(String.valueOf(b)), 10, RoundingMode.HALF_UP).doubleValue();
    }
}
