// Stand-in for the broker's quote server (test scope): the HK warrants and CBBCs of the quote
// fixture's HK stocks and index, computed from the underlying's price.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.error;
import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.round;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The warrants under /quotes-server/api/warrant/ (list, issuers, top) and the underlyings that
 * have warrants or CBBCs (/quotes-server/api/derivative/asset-list). Every HK stock and index of
 * the fixture has 48 of them: each type (1 bear, 2 bull, 3 call, 4 put) from each issuer at four
 * expiries; prices, premium and leverage follow the underlying's price now. The derivatives pages'
 * figures (/quotes-server/api/derivative/...) are computed from them for a type: "cbbc" (bulls and
 * bears) or "warrant" (calls and puts).
 */
public class WarrantArea implements Area {

    private static final String PREFIX = "/quotes-server/api/";
    private static final int[] MONTHS = {2, 5, 9, 15};
    private static final int RATIO = 10;

    private final QuoteArea quote;
    /**
     * The issuers: {id, name}.
     */
    public final List<Map<String, Object>> issuers = new ArrayList<>();

    WarrantArea(QuoteArea quote) {
        this.quote = quote;
        issuers.add(map("id", 1, "name", "Alpha Securities"));
        issuers.add(map("id", 2, "name", "Beta Capital"));
        issuers.add(map("id", 3, "name", "Gamma Bank"));
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        switch (path.substring(PREFIX.length())) {
            case "warrant/list":
                return ok(list(Envelope.body(request)));
            case "warrant/issuers":
                return ok(map("list", issuers));
            case "warrant/top":
                return ok(top(request.getRequestUrl().queryParameter("code")));
            case "derivative/asset-list":
                return ok(assets(Integer.parseInt(request.getRequestUrl().queryParameter("sort")),
                        Integer.parseInt(request.getRequestUrl().queryParameter("direction"))));
            case "derivative/asset-top":
                return assetTop(request.getRequestUrl());
            case "derivative/cbbc-outstanding":
                return outstanding(request.getRequestUrl());
            case "derivative/finance-top":
                return ok(financeTop(request.getRequestUrl()));
            case "derivative/capflow-in":
                return ok(capFlow(request.getRequestUrl().queryParameter("type"), true));
            case "derivative/capflow-out":
                return ok(capFlow(request.getRequestUrl().queryParameter("type"), false));
            case "derivative/pb-signals":
                return ok(signals(request.getRequestUrl()));
            default:
                return null;
        }
    }

    private List<QuoteArea.Security> underlyings() {
        List<QuoteArea.Security> list = new ArrayList<>();
        for (QuoteArea.Security security : quote.securities) {
            if (security.market.equals("hk") && (security.type1 == 1 || security.type1 == 6)) {
                list.add(security);
            }
        }
        return list;
    }

    private List<Map<String, Object>> warrants(QuoteArea.Security underlying, int index) {
        List<Map<String, Object>> list = new ArrayList<>();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        int n = 0;
        for (int type = 1; type <= 4; type++) {
            for (Map<String, Object> issuer : issuers) {
                int id = (Integer) issuer.get("id");
                for (int months : MONTHS) {
                    boolean up = type == 2 || type == 3;
                    // Calls and puts out of the money; bulls below the price, bears above it
                    double step = type >= 3 ? 0.1 : -0.05;
                    double strike = round(underlying.lastClose * (1 + (up ? 1 : -1) * step * (id - (type >= 3 ? 1 : 0))), 2);
                    double now = price(underlying.price, strike, months, up);
                    double last = price(underlying.lastClose, strike, months, up);
                    double premium = up ? (strike + now * RATIO) / underlying.price - 1 : 1 - (strike - now * RATIO) / underlying.price;
                    LocalDate expiry = today.plusMonths(months);
                    list.add(map("market", "hk", "code", String.format(Locale.ROOT, "%05d", 10000 + index * 100 + n),
                            "name", String.format(Locale.ROOT, "%s %s %s%s", underlying.code, issuer.get("name").toString().substring(0, 2).toUpperCase(Locale.ROOT),
                                    expiry.format(DateTimeFormatter.ofPattern("yyMM")), "RBCP".charAt(type - 1)),
                            "type", type, "issuer", id, "underlying", underlying.code, "months", months,
                            "expiry", expiry.toString(), "strike_price", strike, "exchange_ratio", RATIO,
                            "now", now, "roc", last == 0 ? 0 : round((now - last) / last * 100, 2),
                            "volume", (n * 7919 % 1000 + 1) * 1000L,
                            "premium", round(premium * 100, 2), "leverage_ratio", round(underlying.price / (now * RATIO), 2)));
                    n++;
                }
            }
        }
        return list;
    }

    private static double price(double spot, double strike, int months, boolean up) {
        double intrinsic = Math.max(0, up ? spot - strike : strike - spot);
        return round((intrinsic + spot * 0.01 * Math.sqrt(months)) / RATIO, 3);
    }

    /**
     * The warrants of the underlying (all when no security_code) that pass the filter, sorted by
     * sort_type (1 price, 2 change, 3 code, 4 volume, 5 expiry, 6 strike, 7 premium) in
     * sort_direction (0 ascending), paged by from and count.
     */
    private Map<String, Object> list(JsonObject body) {
        String code = string(body, "security_code");
        JsonObject filter = body.has("filter") && body.get("filter").isJsonObject() ? body.getAsJsonObject("filter") : new JsonObject();
        List<Map<String, Object>> matches = new ArrayList<>();
        List<QuoteArea.Security> underlyings = underlyings();
        for (int i = 0; i < underlyings.size(); i++) {
            QuoteArea.Security underlying = underlyings.get(i);
            if (code != null && !underlying.code.equals(code)) {
                continue;
            }
            for (Map<String, Object> warrant : warrants(underlying, i)) {
                if (passes(filter, warrant)) {
                    matches.add(warrant);
                }
            }
        }
        String key = new String[]{"now", "roc", "code", "volume", "expiry", "strike_price", "premium"}[
                Math.max(1, Math.min(7, integer(body, "sort_type", 3))) - 1];
        Comparator<Map<String, Object>> order = Comparator.comparing(w -> (Comparable) w.get(key));
        matches.sort(integer(body, "sort_direction", 1) == 0 ? order : order.reversed());
        int from = Math.max(0, integer(body, "from", 0));
        int count = integer(body, "count", 30);
        return map("total", matches.size(), "warrants",
                new ArrayList<>(matches.subList(Math.min(from, matches.size()), Math.min(from + count, matches.size()))));
    }

    private static boolean passes(JsonObject filter, Map<String, Object> warrant) {
        if (!in(filter, "type", warrant.get("type")) || !in(filter, "issuer", warrant.get("issuer"))) {
            return false;
        }
        JsonElement expiry = filter.get("to_expire_date");
        if (expiry != null && expiry.isJsonArray() && ((JsonArray) expiry).size() > 0) {
            boolean any = false;
            for (JsonElement range : (JsonArray) expiry) {
                any |= within(range.getAsJsonObject(), ((Integer) warrant.get("months")).doubleValue());
            }
            if (!any) {
                return false;
            }
        }
        for (String field : new String[]{"premium", "leverage_ratio", "strike_price", "exchange_ratio"}) {
            JsonElement range = filter.get(field);
            if (range != null && range.isJsonObject() && !within(range.getAsJsonObject(), ((Number) warrant.get(field)).doubleValue())) {
                return false;
            }
        }
        return true;
    }

    private static boolean in(JsonObject filter, String field, Object value) {
        JsonElement values = filter.get(field);
        if (values == null || !values.isJsonArray() || ((JsonArray) values).size() == 0) {
            return true;
        }
        for (JsonElement v : (JsonArray) values) {
            if (v.getAsInt() == (Integer) value) {
                return true;
            }
        }
        return false;
    }

    /**
     * from &lt;= value &lt; to; a to of 0 has no upper bound.
     */
    private static boolean within(JsonObject range, double value) {
        double from = range.get("from").getAsDouble();
        double to = range.get("to").getAsDouble();
        return value >= from && (to == 0 || value < to);
    }

    private Map<String, Object> top(String code) {
        int[] counts = new int[5];
        List<QuoteArea.Security> underlyings = underlyings();
        for (int i = 0; i < underlyings.size(); i++) {
            if (underlyings.get(i).code.equals(code)) {
                for (Map<String, Object> warrant : warrants(underlyings.get(i), i)) {
                    counts[(Integer) warrant.get("type")]++;
                }
            }
        }
        return map("bear", counts[1], "bull", counts[2], "call", counts[3], "put", counts[4]);
    }

    /**
     * The underlyings with warrants ("warrant") or CBBCs ("cbbc"): every HK stock and index here,
     * sorted by sort (0 name, 1 price, 2 change) in direction (0 ascending), all in one list.
     */
    private Map<String, Object> assets(int sort, int direction) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (QuoteArea.Security underlying : underlyings()) {
            list.add(asset(underlying));
        }
        String key = new String[]{"name", "latestPrice", "pctchng"}[sort];
        Comparator<Map<String, Object>> order = Comparator.comparing(a -> (Comparable) a.get(key));
        list.sort(direction == 0 ? order : order.reversed());
        return map("list", list);
    }

    private static int number(HttpUrl url, String name) {
        String value = url.queryParameter(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * The fixture's types of a derivative type: bear and bull for "cbbc", call and put otherwise.
     */
    private static boolean ofType(String type, Map<String, Object> warrant) {
        int t = (Integer) warrant.get("type");
        return "cbbc".equals(type) ? t <= 2 : t >= 3;
    }

    private static boolean bullish(Map<String, Object> warrant) {
        int t = (Integer) warrant.get("type");
        return t == 2 || t == 3;
    }

    private static double turnover(Map<String, Object> warrant) {
        return (Double) warrant.get("now") * (Long) warrant.get("volume");
    }

    private List<Map<String, Object>> derivatives(String type, QuoteArea.Security underlying) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<QuoteArea.Security> underlyings = underlyings();
        for (int i = 0; i < underlyings.size(); i++) {
            if (underlying == null || underlyings.get(i) == underlying) {
                for (Map<String, Object> warrant : warrants(underlyings.get(i), i)) {
                    if (ofType(type, warrant)) {
                        list.add(warrant);
                    }
                }
            }
        }
        return list;
    }

    private QuoteArea.Security underlying(String market, String symbol) {
        for (QuoteArea.Security security : underlyings()) {
            if (security.market.equalsIgnoreCase(market) && security.code.equals(symbol)) {
                return security;
            }
        }
        return null;
    }

    private static Map<String, Object> asset(QuoteArea.Security underlying) {
        return map("market", "hk", "symbol", underlying.code, "name", underlying.name, "priceBase", 3,
                "latestPrice", Math.round(underlying.price * 1000),
                "pctchng", Math.round((underlying.price - underlying.lastClose) / underlying.lastClose * 10000));
    }

    /**
     * The underlying's quote and its derivatives of the type counted by kind.
     */
    private MockResponse assetTop(HttpUrl url) {
        QuoteArea.Security underlying = underlying(url.queryParameter("market"), url.queryParameter("symbol"));
        if (underlying == null) {
            return error(400301, "Unknown underlying");
        }
        Map<String, Object> answer = map("asset", asset(underlying), "bull", 0, "bear", 0, "call", 0, "put", 0);
        for (Map<String, Object> warrant : derivatives(url.queryParameter("type"), underlying)) {
            String kind = new String[]{"bear", "bull", "call", "put"}[(Integer) warrant.get("type") - 1];
            answer.put(kind, (Integer) answer.get(kind) + 1);
        }
        return ok(answer);
    }

    /**
     * The underlying's CBBCs outstanding (taken as ten days of today's volume) summed by call price,
     * highest first; count keeps the call prices nearest the price on each side (0: all).
     */
    private MockResponse outstanding(HttpUrl url) {
        QuoteArea.Security underlying = underlying(url.queryParameter("market"), url.queryParameter("symbol"));
        if (underlying == null) {
            return error(400301, "Unknown underlying");
        }
        Map<Double, Map<String, Object>> levels = new TreeMap<>(Comparator.reverseOrder());
        for (Map<String, Object> warrant : derivatives("cbbc", underlying)) {
            Map<String, Object> level = levels.computeIfAbsent((Double) warrant.get("strike_price"), k -> map("callPrice", warrant.get("strike_price"),
                    "type", warrant.get("type"), "outstanding", 0L));
            level.put("outstanding", (Long) level.get("outstanding") + (Long) warrant.get("volume") * 10);
        }
        int count = number(url, "count");
        List<Map<String, Object>> bears = new ArrayList<>();
        List<Map<String, Object>> bulls = new ArrayList<>();
        for (Map<String, Object> level : levels.values()) {
            ((Integer) level.get("type") == 1 ? bears : bulls).add(level);
        }
        List<Map<String, Object>> list = new ArrayList<>(bears.subList(count > 0 ? Math.max(0, bears.size() - count) : 0, bears.size()));
        list.addAll(bulls.subList(0, count > 0 ? Math.min(count, bulls.size()) : bulls.size()));
        return ok(map("price", underlying.price, "list", list));
    }

    /**
     * The derivatives of the type by turnover (price times volume), largest first, paged by from
     * and count.
     */
    private Map<String, Object> financeTop(HttpUrl url) {
        List<Map<String, Object>> all = derivatives(url.queryParameter("type"), null);
        all.sort(Comparator.comparing(WarrantArea::turnover).reversed());
        int from = Math.min(number(url, "from"), all.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> warrant : all.subList(from, Math.min(from + number(url, "count"), all.size()))) {
            list.add(map("market", warrant.get("market"), "code", warrant.get("code"), "name", warrant.get("name"),
                    "price", warrant.get("now"), "roc", warrant.get("roc"), "amount", round(turnover(warrant), 2)));
        }
        return map("list", list);
    }

    /**
     * The underlyings by the net money into their derivatives of the type: a derivative's turnover
     * flows in when its price rose, out when it fell. The inflow top holds those above 0, largest
     * first; the outflow top those below 0, largest outflow first.
     */
    private Map<String, Object> capFlow(String type, boolean in) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (QuoteArea.Security underlying : underlyings()) {
            double net = 0;
            for (Map<String, Object> warrant : derivatives(type, underlying)) {
                net += Math.signum((Double) warrant.get("roc")) * turnover(warrant);
            }
            if (in ? net > 0 : net < 0) {
                Map<String, Object> asset = asset(underlying);
                asset.put("netInflow", round(net, 2));
                list.add(map("asset", asset));
            }
        }
        Comparator<Map<String, Object>> order = Comparator.comparing(b -> (Double) ((Map<?, ?>) b.get("asset")).get("netInflow"));
        list.sort(in ? order.reversed() : order);
        return map("list", list);
    }

    /**
     * A signal now for each underlying (or the symbol's alone): bull (1) when its bullish
     * derivatives of the type trade more than its bearish ones, else bear (2); kept when now lies
     * within start and end (0: unbounded), at most count (0: all).
     */
    private Map<String, Object> signals(HttpUrl url) {
        String symbol = url.queryParameter("symbol");
        long now = System.currentTimeMillis();
        long start = Long.parseLong(url.queryParameter("start"));
        long end = Long.parseLong(url.queryParameter("end"));
        int count = number(url, "count");
        List<Map<String, Object>> list = new ArrayList<>();
        if ((start > 0 && now < start) || (end > 0 && now > end)) {
            return map("list", list);
        }
        for (QuoteArea.Security underlying : underlyings()) {
            if ((symbol != null && !underlying.code.equals(symbol)) || (count > 0 && list.size() == count)) {
                continue;
            }
            double balance = 0;
            for (Map<String, Object> warrant : derivatives(url.queryParameter("type"), underlying)) {
                balance += (bullish(warrant) ? 1 : -1) * turnover(warrant);
            }
            list.add(map("market", "hk", "symbol", underlying.code, "name", underlying.name, "signal", balance > 0 ? 1 : 2,
                    "price", underlying.price, "roc", round((underlying.price - underlying.lastClose) / underlying.lastClose * 100, 2),
                    "time", now));
        }
        return map("list", list);
    }
}
