// Stand-in for the broker's stock monitor server (test scope): the signals it catches in the quote
// fixture, and each user's signal and push settings, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.error;
import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The monitor server under /monitor-server/api/. A market's signals are its fixture stocks that
 * moved from the last close (a rise or a fall, with the change). Settings are per user: the
 * signals taken (all at first), and the push items by type (0 watchlist, 1 industries, 2 smart
 * area, 3 new stocks by market, 4 WeChat channel, 5 holdings), each on or off. 300101: not logged in.
 */
public class MonitorArea implements Area {

    private static final String PREFIX = "/monitor-server/api/";
    /**
     * The signal groups: {groupId, signalId, name}.
     */
    private static final Object[][] SIGNALS = {{1, 1, "Rapid rise"}, {1, 2, "Rapid fall"}, {1, 10, "Large order"},
            {2, 3, "New high"}, {2, 5, "New low"}, {2, 13, "Limit up"}};
    /**
     * The industries of each market: {market, code, name}.
     */
    private static final String[][] INDUSTRIES = {{"hk", "hk1010", "Technology"}, {"hk", "hk1020", "Finance"},
            {"us", "us2010", "Software"}, {"hs", "sh3010", "Banks"}};

    private final UserArea users;
    private final QuoteArea quote;
    private final Map<Long, Set<Integer>> signals = new HashMap<>();
    private final Map<Long, Map<Integer, Map<String, Integer>>> pushes = new HashMap<>();

    MonitorArea(UserArea users, QuoteArea quote) {
        this.users = users;
        this.quote = quote;
    }

    /**
     * The ids of the signals the user takes.
     */
    public synchronized Set<Integer> signals(UserArea.User user) {
        return signals.computeIfAbsent(user.uuid, k -> {
            Set<Integer> all = new HashSet<>();
            for (Object[] signal : SIGNALS) {
                all.add((Integer) signal[1]);
            }
            return all;
        });
    }

    /**
     * The user's push items of each type, by identifier ("" for the whole type), 1 on or 0 off.
     */
    public synchronized Map<Integer, Map<String, Integer>> pushes(UserArea.User user) {
        return pushes.computeIfAbsent(user.uuid, k -> {
            Map<Integer, Map<String, Integer>> types = new LinkedHashMap<>();
            types.put(0, new LinkedHashMap<>(Map.of("", 1)));
            types.put(5, new LinkedHashMap<>(Map.of("", 1)));
            types.put(4, new LinkedHashMap<>(Map.of("", 0)));
            types.put(2, new LinkedHashMap<>(Map.of("", 0)));
            Map<String, Integer> industries = new LinkedHashMap<>();
            for (String[] industry : INDUSTRIES) {
                industries.put(industry[1], 0);
            }
            types.put(1, industries);
            Map<String, Integer> newStocks = new LinkedHashMap<>();
            newStocks.put("hk", 1);
            newStocks.put("us", 0);
            newStocks.put("hs", 0);
            types.put(3, newStocks);
            return types;
        });
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String op = path.substring(PREFIX.length());
        if (op.equals("signals")) {
            String market = request.getRequestUrl().queryParameter("market");
            String time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
            List<Map<String, Object>> list = new ArrayList<>();
            for (QuoteArea.Security security : quote.securities) {
                boolean inMarket = market.equals("hs") ? security.shsc : security.market.equals(market);
                if (inMarket && security.price != security.lastClose) {
                    double roc = security.price / security.lastClose - 1;
                    list.add(map("market", security.market, "code", security.code, "name", security.name,
                            "signalName", roc > 0 ? "Rapid rise" : "Rapid fall", "time", time, "roc", roc));
                }
            }
            return ok(list);
        }
        if (op.equals("industries")) {
            Map<String, Object> lang = map();
            for (String market : new String[]{"hs", "hk", "us"}) {
                List<Map<String, Object>> industries = new ArrayList<>();
                for (String[] industry : INDUSTRIES) {
                    if (industry[0].equals(market)) {
                        industries.add(map("code", industry[1], "name", industry[2]));
                    }
                }
                lang.put(market, map("version", 1, "industries", industries));
            }
            return ok(map("cn", lang, "en", lang, "tc", lang));
        }
        UserArea.User user = users.userFor(request);
        if (user == null) {
            return error(300101, "Please log in");
        }
        boolean post = request.getMethod().equals("POST");
        JsonObject body = Envelope.body(request);
        switch (op) {
            case "signal-settings": {
                Set<Integer> taken = signals(user);
                if (post) {
                    taken.clear();
                    for (JsonElement group : body.getAsJsonArray("list")) {
                        group.getAsJsonObject().getAsJsonArray("signalId").forEach(id -> taken.add(id.getAsInt()));
                    }
                    return ok(null);
                }
                Map<Integer, List<Map<String, Object>>> groups = new LinkedHashMap<>();
                for (Object[] signal : SIGNALS) {
                    groups.computeIfAbsent((Integer) signal[0], k -> new ArrayList<>()).add(map("signalId", signal[1],
                            "signalName", signal[2], "defult", taken.contains((Integer) signal[1]) ? 1 : 0));
                }
                List<Map<String, Object>> list = new ArrayList<>();
                groups.forEach((id, group) -> list.add(map("groupId", id, "signal", group)));
                return ok(map("list", map("group", list)));
            }
            case "push-settings": {
                Map<Integer, Map<String, Integer>> types = pushes(user);
                if (post) {
                    Map<String, Integer> items = types.get(integer(body, "type", -1));
                    for (JsonElement element : body.getAsJsonArray("list")) {
                        String identifier = string(element.getAsJsonObject(), "identifier");
                        int status = integer(element.getAsJsonObject(), "status", 0);
                        if (identifier == null) {
                            items.replaceAll((key, old) -> status);
                        } else {
                            items.put(identifier, status);
                        }
                    }
                    return ok(null);
                }
                List<Map<String, Object>> list = new ArrayList<>();
                types.forEach((type, items) -> {
                    List<Map<String, Object>> subs = new ArrayList<>();
                    items.forEach((identifier, status) -> subs.add(map("identifier", identifier.isEmpty() ? null : identifier,
                            "status", status, "name", identifier)));
                    list.add(map("type", type, "list", subs));
                });
                return ok(map("list", list));
            }
            default:
                return null;
        }
    }
}
