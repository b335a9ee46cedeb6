/*
 * Static, null-safe readers of QuoteData: each public method gets the quote data through data,
 * which gives null for a missing info, and formats the field with count or price, so a missing
 * info, quote data or field shows as "--". The status checks compare the status code with the
 * values in the class comment, and a missing quote counts as neither special nor delisted.
 */
package market;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

/**
 * The market-wide figures of a quote (an index's rising and falling members, its history) and the
 * trading status: 0 trading, 1 suspended, 2 delisted.
 */
public final class MarketStatFormatter {

    private MarketStatFormatter() {
    }

    private static QuoteData data(QuoteInfo info) {
        return info == null ? null : info.getQuote_data();
    }

    private static String count(Integer value) {
        return value == null ? "--" : String.valueOf(value);
    }

    private static String price(Double value) {
        // Three decimals below 10 by absolute value and two from 10 up, in Locale.ROOT: 9.87 gives
        // "9.870" and 123.456 gives "123.46".
        return value == null ? "--" : String.format(Locale.ROOT, Math.abs(value) < 10 ? "%.3f" : "%.2f", value);
    }

    public static String formatUpNum(QuoteInfo info) {
        return count(data(info) == null ? null : data(info).getUpNum());
    }

    public static String formatDownNum(QuoteInfo info) {
        return count(data(info) == null ? null : data(info).getDownNum());
    }

    public static String formatDrawNum(QuoteInfo info) {
        return count(data(info) == null ? null : data(info).getDrawNum());
    }

    public static String formatHistoryHigh(QuoteInfo info) {
        return price(data(info) == null ? null : data(info).getHistoryHigh());
    }

    public static String formatHistoryLow(QuoteInfo info) {
        return price(data(info) == null ? null : data(info).getHistoryLow());
    }

    public static String formatAveragePrice(QuoteInfo info) {
        return price(data(info) == null ? null : data(info).getAvgPrice());
    }

    public static boolean isSpecialStatus(QuoteInfo info) {
        // Any status other than 0 counts, so both a suspended and a delisted quote are special.
        return data(info) != null && data(info).getStatus() != 0;
    }

    /**
     * A delisted stock has no chart to turn sideways.
     */
    public static boolean isLandscapeDisabled(QuoteInfo info) {
        return data(info) != null && data(info).getStatus() == 2;
    }

    /**
     * A US stock's header has a further line, its pre- and post-market price.
     */
    public static boolean isSpecialMarket(QuoteInfo info) {
        return info != null && info.getStock() != null && info.getStock().isUSStock();
    }

    /**
     * True for an index (type1 6).
     */
    public static boolean isIndex(Stock stock) {
        // Not null-safe, unlike the other checks: stock must be present.
        return stock.getType1() == 6;
    }
}
