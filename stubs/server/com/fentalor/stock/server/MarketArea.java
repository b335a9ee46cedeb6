// Stand-in for the broker's market data (test scope): rank lists computed from the quote
// fixture's stocks, and plates summed from their member stocks.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The market side of the quote server: /quotes-server/api/rank.
 */
public class MarketArea implements Area {

    /**
     * A plate: a named group of fixture stocks of one market page (hk, us, hs), in a plate list
     * (INDUSTRY_ALL or CONCEPT_ALL).
     */
    public static class Plate {
        final String market;
        final String list;
        final String code;
        final String name;
        final List<String> members;

        Plate(String market, String list, String code, String name, String... members) {
            this.market = market;
            this.list = list;
            this.code = code;
            this.name = name;
            this.members = Arrays.asList(members);
        }
    }

    private final QuoteArea quote;
    public final List<Plate> plates = new ArrayList<>();

    public MarketArea(QuoteArea quote) {
        this.quote = quote;
        plates.add(new Plate("hk", "INDUSTRY_ALL", "HKIND_IT", "Information Technology", "hk00700", "hk09988"));
        plates.add(new Plate("hk", "INDUSTRY_ALL", "HKIND_FUND", "Funds", "hk02800"));
        plates.add(new Plate("us", "INDUSTRY_ALL", "USIND_TECH", "Technology", "usAAPL"));
        plates.add(new Plate("us", "INDUSTRY_ALL", "USIND_AUTO", "Automobiles", "usTSLA"));
        plates.add(new Plate("us", "CONCEPT_ALL", "USCON_EV", "Electric vehicles", "usTSLA"));
        plates.add(new Plate("hs", "INDUSTRY_ALL", "HSIND_BEV", "Beverages", "sh600519"));
        plates.add(new Plate("hs", "INDUSTRY_ALL", "HSIND_BANK", "Banks", "sz000001"));
        plates.add(new Plate("hs", "CONCEPT_ALL", "HSCON_CONNECT", "Stock Connect", "sh600519", "sz000001"));
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        switch (path) {
            case "/quotes-server/api/rank": {
                List<Object> list = new ArrayList<>();
                for (JsonElement rank : Envelope.body(request).getAsJsonArray("ranks")) {
                    list.add(rank((JsonObject) rank));
                }
                return ok(map("list", list));
            }
            default:
                return null;
        }
    }

    /**
     * The rank's rows: its members' quotes sorted by the sort type (direction 1 descending), paged
     * by from and count, with the rise, flat and fall counts of all of them.
     */
    private Map<String, Object> rank(JsonObject body) {
        String market = string(body, "market");
        String code = string(body, "code");
        int sortType = integer(body, "sortType", 1);
        boolean descending = integer(body, "sortDirection", 1) == 1;
        List<Map<String, Object>> rows = members(market, code);
        Comparator<Map<String, Object>> order = Comparator.comparingDouble(row -> field(row, sortType));
        if (sortType == 9) {
            order = Comparator.comparing(row -> (String) ((Map<?, ?>) row.get("stock")).get("code"));
        }
        rows.sort(descending ? order.reversed() : order);
        int rise = 0;
        int fall = 0;
        for (Map<String, Object> row : rows) {
            double roc = (double) ((Map<?, ?>) row.get("quote_data")).get("roc");
            rise += roc > 0 ? 1 : 0;
            fall += roc < 0 ? 1 : 0;
        }
        int from = Math.min(Math.max(0, integer(body, "from", 0)), rows.size());
        int to = Math.min(from + integer(body, "count", 20), rows.size());
        return map("market", market, "code", code, "sortType", sortType, "total", rows.size(),
                "riseCount", rise, "fallCount", fall, "flatCount", rows.size() - rise - fall,
                "datas", new ArrayList<>(rows.subList(from, to)));
    }

    private static double field(Map<String, Object> row, int sortType) {
        Map<?, ?> data = (Map<?, ?>) row.get("quote_data");
        switch (sortType) {
            case 2:
                return (double) data.get("change");
            case 3:
                return (double) data.get("now");
            case 4:
                return (double) data.get("volume");
            case 5:
                return (double) data.get("amount");
            case 6:
                return Math.abs((double) data.get("roc"));
            case 20:
                return (double) ((Map<?, ?>) data.get("secu_data")).get("market_value");
            default:
                return (double) data.get("roc");
        }
    }

    private List<Map<String, Object>> members(String market, String code) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("INDUSTRY_ALL".equals(code) || "CONCEPT_ALL".equals(code)) {
            for (Plate plate : plates) {
                if (plate.market.equals(market) && plate.list.equals(code)) {
                    rows.add(plateQuote(plate));
                }
            }
            return rows;
        }
        for (Plate plate : plates) {
            if (plate.code.equals(code)) {
                for (String id : plate.members) {
                    rows.add(stockQuote(security(id)));
                }
                return rows;
            }
        }
        for (QuoteArea.Security security : quote.securities) {
            if (inList(security, market, code)) {
                rows.add(stockQuote(security));
            }
        }
        return rows;
    }

    /**
     * Whether a fixture stock belongs to a whole-market list: type1 1 stocks, 2 funds.
     */
    private static boolean inList(QuoteArea.Security security, String market, String code) {
        boolean hs = "sh".equals(security.market) || "sz".equals(security.market);
        switch (code) {
            case "HK_ALL":
                return "hk".equals(security.market) && security.type1 <= 2;
            case "MAIN_ALL":
                return "hk".equals(security.market) && security.type1 == 1;
            case "MKTETF_ALL":
                return "hk".equals(security.market) && security.type1 == 2;
            case "US_ALL":
                return "us".equals(security.market) && security.type1 <= 2;
            case "STAR_ALL":
                return "us".equals(security.market) && security.type1 == 1;
            case "HS_ALL":
                return hs && security.type1 <= 2;
            case "CONNECT_ALL":
                return hs && security.shsc;
            case "HOTETFFIRST_ALL":
                return hs && security.type1 == 2;
            default:
                return false;
        }
    }

    private QuoteArea.Security security(String id) {
        for (QuoteArea.Security security : quote.securities) {
            if (security.id().equalsIgnoreCase(id)) {
                return security;
            }
        }
        return null;
    }

    /**
     * Volume from the code (a fixed number of shares a day), turnover and market value from it and
     * the price.
     */
    private static Map<String, Object> stockQuote(QuoteArea.Security security) {
        double volume = (Math.abs(security.code.hashCode()) % 90 + 10) * 100000.0;
        double change = round(security.price - security.lastClose);
        return map("stock", security.stock(), "quote_data", map(
                "now", security.price, "last_close", security.lastClose, "change", change,
                "roc", round(change / security.lastClose * 100), "volume", volume,
                "amount", round(volume * security.price),
                "secu_data", map("market_value", round(volume * 50 * security.price))));
    }

    /**
     * A plate as a quote: its change rate the mean of its members', its volume, turnover and market
     * value their sums, its level 1000 at the previous close; the leading member in its sector data.
     */
    private Map<String, Object> plateQuote(Plate plate) {
        double roc = 0;
        double volume = 0;
        double amount = 0;
        double marketValue = 0;
        Map<?, ?> lead = null;
        for (String id : plate.members) {
            Map<String, Object> row = stockQuote(security(id));
            Map<?, ?> data = (Map<?, ?>) row.get("quote_data");
            roc += (double) data.get("roc");
            volume += (double) data.get("volume");
            amount += (double) data.get("amount");
            marketValue += (double) ((Map<?, ?>) data.get("secu_data")).get("market_value");
            if (lead == null || (double) data.get("roc") > (double) ((Map<?, ?>) lead.get("quote_data")).get("roc")) {
                lead = row;
            }
        }
        roc = round(roc / plate.members.size());
        Map<?, ?> leadStock = (Map<?, ?>) lead.get("stock");
        Map<String, Object> sector = new LinkedHashMap<>(map("market_value", round(marketValue),
                "name", leadStock.get("name"), "roc", ((Map<?, ?>) lead.get("quote_data")).get("roc")));
        return map("stock", map("market", plate.market, "code", plate.code, "name", plate.name, "type1", 0),
                "quote_data", map("now", round(1000 * (1 + roc / 100)), "last_close", 1000.0,
                        "change", round(10 * roc), "roc", roc, "volume", volume, "amount", round(amount),
                        "secu_data", sector));
    }

    private static double round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }
}
