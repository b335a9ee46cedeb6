// Stand-in for the broker's market data (test scope): rank lists computed from the quote
// fixture's stocks, and plates summed from their member stocks.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.round;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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

    /**
     * The fixture's HK stocks that also trade in the US as ADRs (Tencent, Alibaba).
     */
    private static final List<String> ADRS = Arrays.asList("00700", "09988");

    private final QuoteArea quote;
    public final List<Plate> plates = new ArrayList<>();
    /**
     * The hot ETF categories: first-level name and id, second-level name and id; the ETFs of a
     * second-level one are the fixture's funds of its market.
     */
    public final List<Map<String, Object>> hotEtfs = new ArrayList<>();
    /**
     * A-share ETFs, which only the rank lists know.
     */
    public final List<QuoteArea.Security> etfs = new ArrayList<>();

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
        etfs.add(new QuoteArea.Security("sh", "510300", "CSI 300 ETF", 2, 201, 3.95, 3.98, true));
        plates.add(new Plate("hs", "HOTETFFIRST_ALL", "HSETF_BROAD", "Broad-market ETFs", "sh510300"));
        hotEtfs.add(map("level_one_name", "Index ETFs", "id_level_one", "EBK001",
                "level_two_name_push", "Broad market", "id_level_two_push", "EBK00101"));
        plates.addAll(F10Area.plates(quote.securities));
        quote.market = this;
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
            case "/market-server/api/scm-info":
                return ok(scmInfo());
            case "/market-server/api/trade-days":
                return ok(map("tradeDataList", tradeDays()));
            case "/market-server/api/rank-by-flows":
                return ok(flows(Envelope.body(request)));
            case "/market-server/api/hot-etf":
                return ok(map("list", hotEtfs));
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

    /**
     * A stock only the market lists know (a page of them, say), priced at its previous close moved
     * by roc percent.
     */
    public synchronized void addStock(String market, String code, String name, double lastClose, double roc, boolean shsc) {
        etfs.add(new QuoteArea.Security(market, code, name, 1, 101, lastClose,
                round(lastClose * (1 + roc / 100), 3), shsc));
    }

    /**
     * The last 32 weekdays, latest first.
     */
    private static List<Object> tradeDays() {
        List<Object> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        SimpleDateFormat shown = new SimpleDateFormat("MM/dd", Locale.ROOT);
        SimpleDateFormat week = new SimpleDateFormat("EEE", Locale.ENGLISH);
        while (days.size() < 32) {
            int weekDay = day.get(Calendar.DAY_OF_WEEK);
            if (weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY) {
                days.add(map("date", date.format(day.getTime()), "displayDate", shown.format(day.getTime()),
                        "weekDay", week.format(day.getTime())));
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return days;
    }

    /**
     * The Stock Connect holdings of a day: northbound (market hs) the Connect A-shares,
     * southbound (market hk) the HK stocks; none the other way. A stock's held change is its volume
     * times its change rate, scaled down a tenth for each day back; its held ratio comes from its code. Figures are sent times 100 (priceBase 2),
     * sorted by the column (1 change, 2 amount, 3 ratio) and paged.
     */
    private Map<String, Object> flows(JsonObject body) {
        boolean north = body.get("isNorth").getAsBoolean();
        String market = string(body, "market");
        long date = body.get("tradeDate").getAsLong();
        int daysBack = date == 0 ? 0 : (int) Math.max(0, (System.currentTimeMillis() - date) / 86400000L);
        List<QuoteArea.Security> all = new ArrayList<>(quote.securities);
        all.addAll(etfs);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (QuoteArea.Security security : all) {
            boolean aShare = "sh".equals(security.market) || "sz".equals(security.market);
            if (north == !"hk".equals(market) && (north ? aShare && security.shsc
                    : "hk".equals(security.market) && security.type1 == 1)) {
                Map<?, ?> data = (Map<?, ?>) stockQuote(security).get("quote_data");
                double volume = Math.round((double) data.get("volume") * (double) data.get("roc") / 100 * Math.pow(0.9, daysBack));
                rows.add(map("market", security.market, "code", security.code, "name", security.name,
                        "volume", volume * 100, "amount", Math.round(volume * security.price * 100),
                        "ratio", (double) (Math.abs(security.code.hashCode()) % 500)));
            }
        }
        String key = new String[]{"volume", "amount", "ratio"}[Math.max(1, Math.min(3, integer(body, "sortType", 1))) - 1];
        Comparator<Map<String, Object>> order = Comparator.comparingDouble(row -> ((Number) row.get(key)).doubleValue());
        rows.sort(body.get("desc").getAsBoolean() ? order.reversed() : order);
        int from = Math.min(integer(body, "offset", 0), rows.size());
        int to = Math.min(from + integer(body, "count", 15), rows.size());
        return map("priceBase", 2, "total", rows.size(), "records", new ArrayList<>(rows.subList(from, to)));
    }

    /**
     * The Stock Connect's net buying today: of each A-share market's Connect stocks, their
     * turnover times their change rate, summed.
     */
    private Map<String, Object> scmInfo() {
        double shanghai = 0;
        double shenzhen = 0;
        for (QuoteArea.Security security : quote.securities) {
            if (security.shsc) {
                Map<?, ?> data = (Map<?, ?>) stockQuote(security).get("quote_data");
                double flow = (double) data.get("amount") * (double) data.get("roc") / 100;
                if ("sh".equals(security.market)) {
                    shanghai += flow;
                } else {
                    shenzhen += flow;
                }
            }
        }
        return map("updateTime", new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date()),
                "list", Arrays.asList(map("name", "Shanghai Connect", "amount", round(shanghai, 3)),
                        map("name", "Shenzhen Connect", "amount", round(shenzhen, 3))));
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
                return (double) data.get("amplitude");
            case 20:
                return (double) ((Map<?, ?>) data.get("secu_data")).get("market_value");
            default:
                return (double) data.get("roc");
        }
    }

    private List<Map<String, Object>> members(String market, String code) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("INDUSTRY_ALL".equals(code) || "CONCEPT_ALL".equals(code) || "HOTETFFIRST_ALL".equals(code)) {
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
            if (inList(security, market, code) || code.startsWith("ETFCONS_")
                    && security.market.equals(market) && security.type1 == 2) {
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
            case "ADR_ALL":
                return "hk".equals(security.market) && ADRS.contains(security.code);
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
            default:
                return false;
        }
    }

    private QuoteArea.Security security(String id) {
        List<QuoteArea.Security> all = new ArrayList<>(quote.securities);
        all.addAll(etfs);
        for (QuoteArea.Security security : all) {
            if (security.id().equalsIgnoreCase(id)) {
                return security;
            }
        }
        return null;
    }

    /**
     * Volume from the code (a fixed number of shares a day), turnover and market value from it and
     * the price; the amplitude as the security's quote gives it.
     */
    private Map<String, Object> stockQuote(QuoteArea.Security security) {
        double volume = (Math.abs(security.code.hashCode()) % 90 + 10) * 100000.0;
        double change = round(security.price - security.lastClose, 3);
        return map("stock", security.stock(), "quote_data", map(
                "now", security.price, "last_close", security.lastClose, "change", change,
                "roc", round(change / security.lastClose * 100, 3), "volume", volume,
                "amount", round(volume * security.price, 3),
                "amplitude", quote.figures.of(security).get("amplitude"),
                "secu_data", map("market_value", round(volume * 50 * security.price, 3))));
    }

    /**
     * The quote of the plate of the id (market and code, in any case); null when there is none.
     */
    Map<String, Object> plateQuote(String id) {
        for (Plate plate : plates) {
            if ((plate.market + plate.code).equalsIgnoreCase(id)) {
                return plateQuote(plate);
            }
        }
        return null;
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
        roc = round(roc / plate.members.size(), 3);
        Map<?, ?> leadStock = (Map<?, ?>) lead.get("stock");
        Map<String, Object> sector = new LinkedHashMap<>(map("market_value", round(marketValue, 3),
                "name", leadStock.get("name"), "roc", ((Map<?, ?>) lead.get("quote_data")).get("roc")));
        return map("stock", map("market", plate.market, "code", plate.code, "name", plate.name, "type1", 0),
                "quote_data", map("now", round(1000 * (1 + roc / 100), 3), "last_close", 1000.0,
                        "change", round(10 * roc, 3), "roc", roc, "volume", volume, "amount", round(amount, 3),
                        "secu_data", sector, "sectorData", sector));
    }
}
