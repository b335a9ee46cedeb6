/*
 * Static header texts read straight from the quote data with no null checks, so the info and its
 * quote data must be present. The price and change colours are the same, both taken from the
 * change field through MarketUtils.getPriceColor.
 */
package market;

import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A quote's price, change and change rate for a header, coloured by the change.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static String getPriceText(QuoteInfo info) {
        return Utils.reBuildNum(3, info.getQuote_data().getNow());
    }

    public static int getPriceColor(QuoteInfo info) {
        return MarketUtils.getPriceColor(info.getQuote_data().getChange());
    }

    public static String getChangeText(QuoteInfo info) {
        return Utils.reBuildNumWidthSign(3, info.getQuote_data().getChange());
    }

    public static int getChangeColor(QuoteInfo info) {
        return MarketUtils.getPriceColor(info.getQuote_data().getChange());
    }

    public static String getChangeRateText(QuoteInfo info) {
        // The rate passes 2 where price and change pass 3, then a literal "%" is appended.
        return Utils.reBuildNumWidthSign(2, info.getQuote_data().getRoc()) + "%";
    }
}
