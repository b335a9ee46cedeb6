// Stand-in for the broker's trade server (test scope): the stocks open to intraday (daily) margin.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The daily-margin list under /trade-server/api/daily-margin/: the quote fixture's HK stocks whose
 * codes the broker lists, each with the lowest balance its margin needs (a board lot of 100 shares
 * at the stock's price now).
 */
public class DailyMarginArea implements Area {

    private static final String PATH = "/trade-server/api/daily-margin/stock-list";

    private final QuoteArea quote;
    /**
     * The codes of the HK stocks open to daily margin; empty: the broker lists none.
     */
    public final List<String> codes = new ArrayList<>();

    DailyMarginArea(QuoteArea quote) {
        this.quote = quote;
        for (QuoteArea.Security security : quote.securities) {
            if (security.market.equals("hk") && security.type1 == 1) {
                codes.add(security.code);
            }
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.equals(PATH)) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (QuoteArea.Security security : quote.securities) {
            if (security.market.equals("hk") && codes.contains(security.code)) {
                list.add(map("market", "HK", "stockCode", security.code, "stockName", security.name,
                        "lowLimitBalance", Math.round(security.price * 100 * 100) / 100.0));
            }
        }
        return ok(list);
    }
}
