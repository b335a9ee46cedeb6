package quote;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * The trading status of a quote: 0 trading, 1 suspended, 2 delisted.
 */
public final class MarketStatFormatter {

    private MarketStatFormatter() {
    }

    public static boolean isSpecialStatus(QuoteInfo info) {
        return status(info) != 0;
    }

    /**
     * A delisted stock has no chart to turn sideways.
     */
    public static boolean isLandscapeDisabled(QuoteInfo info) {
        return status(info) == 2;
    }

    private static int status(QuoteInfo info) {
        return info == null || info.getQuote_data() == null ? 0 : info.getQuote_data().getStatus();
    }
}
