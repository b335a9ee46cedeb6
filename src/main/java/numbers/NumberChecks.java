/*
 * Parses server texts with Double.parseDouble, falling back to a default text parsed the same way,
 * and formats results through Utils.reBuildNum with 2 as its first argument.
 */
package numbers;

import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;
import com.yx.basic.utils.Utils;

/**
 * Numbers that come as text from the server, read with a default when they are empty or not numbers.
 */
public final class NumberChecks {

    private NumberChecks() {
    }

    /**
     * Whether a number the server sent can be shown.
     */
    public static boolean isValid(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }

    public static double parseOrDefault(String value, String def) {
        try {
            // A null value and a non-numeric one both fall back: "abc" with def "0" gives 0.0.
            // Texts such as "NaN" parse and pass through. def is parsed outside the try, so it
            // must itself be a valid number.
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return Double.parseDouble(def);
        }
    }

    public static String formatOrDefault(String value, String def) {
        return Utils.reBuildNum(2, parseOrDefault(value, def));
    }

    public static String formatOrDefault(double value, String def) {
        // Unlike the String overload, a NaN or infinite value returns def as it is, neither parsed
        // nor formatted.
        return Double.isNaN(value) || Double.isInfinite(value) ? def : Utils.reBuildNum(2, value);
    }

    public static FinanceIndicator createIndicator(String def, String value) {
        // The arguments come in reverse order to parseOrDefault's, def first; 1 and the empty
        // string are always passed to FinanceIndicator unchanged.
        return new FinanceIndicator(parseOrDefault(value, def), 1, "");
    }
}
