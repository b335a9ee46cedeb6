package utils;

import java.text.DecimalFormat;

/**
 * Numbers for display.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The number with thousands separators and at most 2 decimals: 1234567.5 is "1,234,567.5".
     */
    public static String formatNum(double value) {
        return new DecimalFormat("#,##0.##").format(value);
    }
}
