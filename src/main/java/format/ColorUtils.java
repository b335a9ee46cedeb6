package format;

import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;

/**
 * Amounts for display.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The amount in its best unit: 123456789 is "1.23 100M".
     */
    public static String formatAmount(double value) {
        return FinanceIndicator.of(value).getFormattedValue();
    }
}
