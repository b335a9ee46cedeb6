// Stand-in for the broker's trade server (test scope): the reference data the app reads at start.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The trade server under /trade-server/api/.
 */
public class TradeArea implements Area {

    private static final String PREFIX = "/trade-server/api/";

    /**
     * The currencies traded, by the code the app uses (0 CNY, 1 USD, 2 HKD).
     */
    public final List<Map<String, Object>> currencies = Arrays.asList(
            map("code", 0, "name", "CNY"), map("code", 1, "name", "USD"), map("code", 2, "name", "HKD"));

    @Override
    public MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.equals(PREFIX + "currency-enum")) {
            return null;
        }
        return ok(currencies);
    }
}
