// Stand-in for the broker's quote server (test scope): quotes and stock search computed from a
// small fixture of HK, US and A-share stocks, whose prices move a little on every quote request.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.error;
import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The quote server under /quotes-server/api/.
 */
public class QuoteArea implements Area {

    private static final String PREFIX = "/quotes-server/api/";
    /**
     * The app's TokenInterceptor.CODE_QUOTE_KICK_OUT.
     */
    static final int KICK_OUT = 300120;

    /**
     * One security of the fixture; price is its last price, moved by each quote request.
     */
    public static class Security {
        final String market;
        final String code;
        final String name;
        final int type1;
        final int type2;
        final double lastClose;
        /**
         * Traded through the Stock Connect (A-shares only).
         */
        final boolean shsc;
        double price;

        Security(String market, String code, String name, int type1, int type2, double lastClose,
                 double price, boolean shsc) {
            this.market = market;
            this.code = code;
            this.name = name;
            this.type1 = type1;
            this.type2 = type2;
            this.lastClose = lastClose;
            this.price = price;
            this.shsc = shsc;
        }

        String id() {
            return market + code;
        }

        int type3() {
            return type2 * 100 + 1;
        }

        Map<String, Object> stock() {
            return map("market", market, "code", code, "name", name, "type1", type1, "type2", type2,
                    "type3", type3());
        }
    }

    /**
     * The fixture, in the order searches list it. Type1: 1 stock, 2 fund, 3 warrant, 6 index, 7 option.
     */
    public final List<Security> securities = new ArrayList<>();
    /**
     * The fixture's further figures (shares, earnings, warrant and option terms) and the day's trading.
     */
    final QuoteFigures figures = new QuoteFigures(this);
    private final Random random = new Random(7);
    /**
     * Markets whose real-time quote permission another device of the user took, until the app
     * resets its quote auth.
     */
    private final Set<String> taken = new HashSet<>();
    /**
     * The market side, which quotes the plates (set by MarketArea).
     */
    MarketArea market;
    /**
     * The option chains, whose options it quotes too (set by OptionArea).
     */
    OptionArea option;

    public QuoteArea() {
        securities.add(new Security("hk", "00700", "Tencent Holdings", 1, 101, 375.2, 380.0, false));
        securities.add(new Security("hk", "09988", "Alibaba Group", 1, 101, 83.1, 82.5, false));
        securities.add(new Security("hk", "02800", "Tracker Fund of Hong Kong", 2, 201, 18.8, 18.9, false));
        securities.add(new Security("hk", "HSI", "Hang Seng Index", 6, 601, 17420.0, 17500.0, false));
        securities.add(new Security("us", "AAPL", "Apple Inc.", 1, 101, 188.9, 190.5, false));
        securities.add(new Security("us", "TSLA", "Tesla Inc.", 1, 101, 250.1, 245.3, false));
        securities.add(new Security("us", "SPY", "SPDR S&P 500 ETF", 2, 201, 508.7, 510.2, false));
        securities.add(new Security("sh", "600519", "Kweichow Moutai", 1, 101, 1675.5, 1680.0, true));
        securities.add(new Security("sz", "000001", "Ping An Bank", 1, 101, 10.92, 10.85, true));
        // stock detail: a warrant (type1 3) and a US option (type1 7), on the fixture's stocks
        securities.add(new Security("hk", "17999", "TCH Bull Warrant 2706", 3, 301, 0.24, 0.25, false));
        securities.add(new Security("usoption", "AAPL270618C190", "AAPL 270618 190 C", 7, 701, 8.1, 8.5, false));
        figures.profile("hk00700", 100, 9.5e9, 9.4e9, 12.1, 13.6, 95.0, 3.4);
        figures.profile("hk09988", 100, 1.99e10, 1.99e10, 3.9, 4.6, 49.0, 0.96);
        figures.profile("hk02800", 500, 4.1e9, 4.1e9, 1.3, 1.4, 18.6, 0.62);
        figures.profile("usAAPL", 1, 1.55e10, 1.54e10, 6.1, 6.4, 4.4, 0.96);
        figures.profile("usTSLA", 1, 3.18e9, 2.8e9, 4.3, 3.1, 20.2, 0);
        figures.profile("sh600519", 100, 1.256e9, 1.256e9, 59.5, 62.6, 180.0, 30.9);
        figures.profile("sz000001", 100, 1.94e10, 1.94e10, 2.3, 2.2, 21.8, 0.72);
        figures.derivative("hk17999", "hk00700", 400, 10, false, "2027-06-28");
        figures.derivative("usoptionAAPL270618C190", "usAAPL", 190, 100, false, "2027-06-18");
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        JsonObject body = Envelope.body(request);
        switch (path.substring(PREFIX.length())) {
            case "realtime":
                List<String> kicked = kicked(body);
                if (!kicked.isEmpty()) {
                    return error(KICK_OUT, "Your real-time quotes for " + kicked + " are in use on another device",
                            kicked);
                }
                return ok(map("list", realtime(body)));
            case "search":
                return ok(search(body));
            case "timesharing":
                Map<String, Object> series = new LinkedHashMap<>();
                for (JsonElement id : body.getAsJsonArray("ids")) {
                    series.put(id.getAsString(), figures.timeSharing(id.getAsString(), integer(body, "days", 1)));
                }
                return ok(series);
            case "kline":
                return ok(figures.kline(string(body, "id"), Integer.parseInt(string(body, "type")),
                        Integer.parseInt(string(body, "count"))));
            case "auth/reset":
                taken.clear();
                return ok(null);
            default:
                return null;
        }
    }

    /**
     * The fixture's security of the id (market and code, in any case); null when it holds none.
     */
    Security security(String id) {
        for (Security security : securities) {
            if (security.id().equalsIgnoreCase(id)) {
                return security;
            }
        }
        return null;
    }

    /**
     * The security of the id whose quote, time-sharing and K-line the server computes: the
     * fixture's, an option that a chain hands out (priced as the chain prices it), or a plate at its
     * level now; null when none.
     */
    Security quoted(String id) {
        Security security = security(id);
        if (security == null) {
            security = option.security(id);
        }
        Map<?, ?> plate = security == null ? market.plateQuote(id) : null;
        if (plate == null) {
            return security;
        }
        Map<?, ?> stock = (Map<?, ?>) plate.get("stock");
        Map<?, ?> data = (Map<?, ?>) plate.get("quote_data");
        return new Security((String) stock.get("market"), (String) stock.get("code"), (String) stock.get("name"), 0, 0,
                (double) data.get("last_close"), (double) data.get("now"), false);
    }

    /**
     * Another device of the user takes the markets' real-time quote permission (hk, us, hs...):
     * quote requests for them answer KICK_OUT until the app resets its quote auth.
     */
    public synchronized void takePermission(String... markets) {
        taken.addAll(Arrays.asList(markets));
    }

    private List<String> kicked(JsonObject body) {
        Set<String> markets = new LinkedHashSet<>();
        for (String id : strings(body, "ids")) {
            for (String market : taken) {
                String prefix = "hs".equals(market) ? "s" : market;
                if (id.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    markets.add(market);
                }
            }
        }
        return new ArrayList<>(markets);
    }

    /**
     * The quotes of the ids asked for that the fixture knows, each price moved by up to 0.4%, of the
     * chains' options, and of the plates asked for.
     */
    private List<Map<String, Object>> realtime(JsonObject body) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : strings(body, "ids")) {
            Map<String, Object> plate = market.plateQuote(id);
            Security security = plate == null ? quoted(id) : null;
            if (security != null) {
                if (securities.contains(security)) { // a chain's option moves with its underlying
                    move(security);
                }
                figures.trade(security, 1 + random.nextInt(50));
                double change = round(security.price - security.lastClose, 3);
                Map<String, Object> data = map(
                        "now", security.price,
                        "last_close", security.lastClose,
                        "change", change,
                        "roc", round(change / security.lastClose * 100, 2));
                data.putAll(figures.of(security));
                list.add(map("stock", security.stock(), "quote_data", data));
            }
            if (plate != null) {
                list.add(plate);
            }
        }
        return list;
    }

    private void move(Security security) {
        int step = random.nextInt(8) - 4;
        double moved = round(security.price * (1 + (step >= 0 ? step + 1 : step) * 0.001),
                security.price < 10 ? 3 : 2);
        security.price = moved;
    }

    /**
     * Stocks whose code or name holds the keyword, filtered by market and type as asked, paged by
     * from and count.
     */
    private Map<String, Object> search(JsonObject body) {
        String keyword = string(body, "keyword");
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<String> markets = strings(body, "markets");
        List<String> excludeMarkets = strings(body, "excludeMarkets");
        boolean onlyShsc = integer(body, "excludeNotSHSC", 0) == 1;
        List<Map<String, Object>> matches = new ArrayList<>();
        for (Security security : securities) {
            if (!key.isEmpty() && !security.code.toLowerCase(Locale.ROOT).contains(key)
                    && !security.name.toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            if (!markets.isEmpty() && !inMarkets(markets, security.market)
                    || inMarkets(excludeMarkets, security.market)) {
                continue;
            }
            if (!allowed(body, "type1s", "excludeType1s", security.type1)
                    || !allowed(body, "type2s", "excludeType2s", security.type2)
                    || !allowed(body, "type3s", "excludeType3s", security.type3())) {
                continue;
            }
            boolean aShare = "sh".equals(security.market) || "sz".equals(security.market);
            if (onlyShsc && aShare && !security.shsc) {
                continue;
            }
            matches.add(security.stock());
        }
        int from = Math.max(0, integer(body, "from", 0));
        int count = integer(body, "count", 20);
        List<Map<String, Object>> page = new ArrayList<>(
                matches.subList(Math.min(from, matches.size()), Math.min(from + count, matches.size())));
        return map("total", matches.size(), "list", page);
    }

    /**
     * "hs" stands for both A-share markets.
     */
    private static boolean inMarkets(List<String> markets, String market) {
        return markets.contains(market)
                || markets.contains("hs") && ("sh".equals(market) || "sz".equals(market));
    }

    private static boolean allowed(JsonObject body, String include, String exclude, int type) {
        List<String> in = strings(body, include);
        return (in.isEmpty() || in.contains(String.valueOf(type))) && !strings(body, exclude).contains(String.valueOf(type));
    }

    private static List<String> strings(JsonObject body, String key) {
        List<String> values = new ArrayList<>();
        JsonElement element = body.get(key);
        if (element != null && element.isJsonArray()) {
            for (JsonElement value : (JsonArray) element) {
                values.add(value.getAsString().toLowerCase(Locale.ROOT));
            }
        }
        return values;
    }

    private static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }
}
