/*
 * Thin factory that builds an ICU DecimalFormat from a pattern string.
 */
package com.fentalor.stock.utils;

import android.icu.text.DecimalFormat;

public abstract class DecimalFormatUtils {

    public static DecimalFormat create(String pattern) {
        return new DecimalFormat(pattern);
    }

}
