// Stand-in for the broker's trade server (test scope): the reference data the app reads at start,
// and each user's cash, holdings and orders, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.body;
import static com.fentalor.stock.server.Envelope.error;
import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The trade server under /trade-server/api/. Orders are waiting (2) when placed; cancelling one
 * makes it cancelled (6), or partly cancelled (7) once partly filled (3). A user whose current
 * fund account is dormant ("D") may not query today's orders (107005). An order of no shares, or of
 * a code that its market does not hold, is refused (107013).
 */
public class TradeArea implements Area {

    private static final String PREFIX = "/trade-server/api/";
    private static final double USD_RATE = 7.8;
    private static final double CNY_RATE = 1.08;

    /**
     * The currencies traded, by the code the app uses (0 CNY, 1 USD, 2 HKD).
     */
    public final List<Map<String, Object>> currencies = Arrays.asList(
            map("code", 0, "name", "CNY"), map("code", 1, "name", "USD"), map("code", 2, "name", "HKD"));

    /**
     * An order of a fund account; market is "HK", "US" or "HS", date "yyyy-MM-dd".
     */
    public static class Order {
        public final long orderId;
        public final String fundAccount;
        public final String market;
        public final String code;
        public final String name;
        public final int side;
        public double price;
        public long quantity;
        public long filled;
        public int status = 2;
        public String date = LocalDate.now().toString();
        public final String time = LocalTime.now().withNano(0).toString();

        Order(long orderId, String fundAccount, String market, String code, String name, int side, double price, long quantity) {
            this.orderId = orderId;
            this.fundAccount = fundAccount;
            this.market = market;
            this.code = code;
            this.name = name;
            this.side = side;
            this.price = price;
            this.quantity = quantity;
        }

        boolean active() {
            return status == 2 || status == 3;
        }

        Map<String, Object> bean() {
            return map("orderId", orderId, "market", market, "stockCode", code, "stockName", name, "entrustSide", side,
                    "entrustPrice", price, "entrustQty", quantity, "businessQty", filled, "status", status,
                    "createTime", time, "createDate", date, "cancelFlag", active() ? 1 : 0, "modifyFlag", active() ? 1 : 0);
        }
    }

    /**
     * A position of a fund account.
     */
    public static class Holding {
        public final String fundAccount;
        public final String market;
        public final String code;
        public final String name;
        public long quantity;
        public final double costPrice;

        Holding(String fundAccount, String market, String code, String name, long quantity, double costPrice) {
            this.fundAccount = fundAccount;
            this.market = market;
            this.code = code;
            this.name = name;
            this.quantity = quantity;
            this.costPrice = costPrice;
        }
    }

    public final List<Order> orders = new ArrayList<>();
    public final List<Holding> holdings = new ArrayList<>();
    /**
     * Cash in HKD by fund account (100000 until changed), and in USD.
     */
    public final Map<String, Double> cash = new HashMap<>();
    public final Map<String, Double> usdCash = new HashMap<>();
    private final UserArea user;
    private final QuoteArea quote;
    private final ConfigArea config;
    private long nextOrderId = 5001;

    public TradeArea(UserArea user, QuoteArea quote, ConfigArea config) {
        this.user = user;
        this.quote = quote;
        this.config = config;
    }

    /**
     * Places an order of the account as the server would take it (waiting, today), named from the
     * quote fixture.
     */
    public synchronized Order addOrder(String fundAccount, String market, String code, int side, double price, long quantity) {
        String name = code;
        for (QuoteArea.Security security : quote.securities) {
            if (security.code.equals(code)) {
                name = security.name;
            }
        }
        Order order = new Order(nextOrderId++, fundAccount, serverMarket(market), code, name, side, price, quantity);
        orders.add(order);
        return order;
    }

    public synchronized Holding addHolding(String fundAccount, String market, String code, String name, long quantity, double costPrice) {
        Holding holding = new Holding(fundAccount, serverMarket(market), code, name, quantity, costPrice);
        holdings.add(holding);
        return holding;
    }

    public synchronized Order order(long orderId) {
        for (Order order : orders) {
            if (order.orderId == orderId) {
                return order;
            }
        }
        return null;
    }

    private static String serverMarket(String market) {
        String m = market.toUpperCase(Locale.ROOT);
        return m.equals("SH") || m.equals("SZ") ? "HS" : m;
    }

    /**
     * The fixture's stock of the code in the market, as the trade server names it (an A-share's "hs"
     * being sh or sz); null when the market does not hold it.
     */
    private QuoteArea.Security security(String market, String code) {
        for (QuoteArea.Security security : quote.securities) {
            if (security.code.equals(code) && serverMarket(security.market).equals(serverMarket(market))) {
                return security;
            }
        }
        return null;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String op = path.substring(PREFIX.length());
        if (op.equals("currency-enum")) {
            return ok(currencies);
        }
        UserArea.User u = user.userFor(request);
        if (u == null) {
            return null;
        }
        List<String> accounts = new ArrayList<>();
        for (Map<String, Object> account : u.accounts) {
            accounts.add((String) account.get("fundAccount"));
        }
        JsonObject body = body(request);
        switch (op) {
            case "assets":
                return ok(assets(u, accounts));
            case "today-order": {
                for (Map<String, Object> account : u.accounts) {
                    if (account.get("fundAccount").equals(u.fundAccount) && "D".equals(account.get("fundAccountStatus"))) {
                        return error(107005, "The account is dormant");
                    }
                }
                return ok(beans(today(accounts, request.getRequestUrl().queryParameter("market"))));
            }
            case "order-record":
                return ok(record(accounts, body));
            case "order-detail": {
                Order order = order(Long.parseLong(request.getRequestUrl().queryParameter("orderId")));
                return order == null || !accounts.contains(order.fundAccount) ? error(107010, "No such order") : ok(order.bean());
            }
            case "order/cancel": {
                Order order = order(body.get("orderId").getAsLong());
                if (order == null || !accounts.contains(order.fundAccount) || !order.active()) {
                    return error(107011, "The order cannot be cancelled");
                }
                order.status = order.status == 3 ? 7 : 6;
                return ok(order.orderId);
            }
            case "order/modify": {
                Order order = order(body.get("orderId").getAsLong());
                long quantity = body.get("entrustQty").getAsLong();
                if (order == null || !accounts.contains(order.fundAccount) || !order.active() || quantity <= order.filled) {
                    return error(107012, "The order cannot be modified");
                }
                order.price = body.get("entrustPrice").getAsDouble();
                order.quantity = quantity;
                return ok(order.orderId);
            }
            case "order/entrust": {
                long quantity = body.get("entrustQty").getAsLong();
                if (quantity <= 0 || security(string(body, "market"), string(body, "stockCode")) == null) {
                    return error(107013, quantity <= 0 ? "The quantity must be more than 0"
                            : string(body, "stockCode") + " is not traded in this market");
                }
                return ok(addOrder(u.fundAccount, string(body, "market"), string(body, "stockCode"), integer(body, "entrustSide", 1),
                        body.get("entrustPrice").getAsDouble(), quantity).orderId);
            }
            case "fund-balance": {
                List<Map<String, Object>> balances = new ArrayList<>();
                for (Map<String, Object> account : u.accounts) {
                    if (!(Boolean) account.get("crypto")) {
                        String number = (String) account.get("fundAccount");
                        balances.add(map("fundAccount", number, "cash", cash.getOrDefault(number, 100000.0)));
                    }
                }
                return ok(balances);
            }
            case "fund-transfer": {
                String from = string(body, "fromAccount");
                String to = string(body, "toAccount");
                double amount = body.get("amount").getAsDouble();
                if (!accounts.contains(from) || !accounts.contains(to)) {
                    return error(301005, "Unknown fund account");
                }
                if (cash.getOrDefault(from, 100000.0) < amount) {
                    return error(107020, "Insufficient cash");
                }
                cash.put(from, cash.getOrDefault(from, 100000.0) - amount);
                cash.put(to, cash.getOrDefault(to, 100000.0) + amount);
                return dispatch(request, PREFIX + "fund-balance");
            }
            case "currency-balance":
                return ok(map("HKD", cash.getOrDefault(u.fundAccount, 100000.0), "USD", usdCash.getOrDefault(u.fundAccount, 0.0)));
            case "currency-exchange": {
                boolean toUsd = "HKD".equals(string(body, "from"));
                double amount = body.get("amount").getAsDouble();
                double hkd = cash.getOrDefault(u.fundAccount, 100000.0);
                double usd = usdCash.getOrDefault(u.fundAccount, 0.0);
                if ((toUsd ? hkd : usd) < amount) {
                    return error(107020, "Insufficient cash");
                }
                cash.put(u.fundAccount, toUsd ? hkd - amount : hkd + amount * USD_RATE);
                usdCash.put(u.fundAccount, toUsd ? usd + amount / USD_RATE : usd - amount);
                return ok(map("HKD", cash.get(u.fundAccount), "USD", usdCash.get(u.fundAccount)));
            }
            default:
                return null;
        }
    }

    private List<Order> today(List<String> accounts, String market) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (accounts.contains(order.fundAccount) && order.date.equals(LocalDate.now().toString())
                    && (market == null || order.market.equals(market))) {
                list.add(order);
            }
        }
        list.sort(Comparator.comparingLong((Order o) -> o.orderId).reversed());
        return list;
    }

    private static List<Map<String, Object>> beans(List<Order> list) {
        List<Map<String, Object>> beans = new ArrayList<>();
        for (Order order : list) {
            beans.add(order.bean());
        }
        return beans;
    }

    /**
     * The history by date range (a quick range of the configured days by index, or 6 with
     * start and end dates "yyyyMMdd"), status and stock, newest first, paged.
     */
    private Map<String, Object> record(List<String> accounts, JsonObject body) {
        LocalDate today = LocalDate.now();
        int flag = Integer.parseInt(string(body, "dateFlag"));
        LocalDate start;
        LocalDate end = today;
        if (flag == 6) {
            start = LocalDate.parse(string(body, "startDate"), DateTimeFormatter.BASIC_ISO_DATE);
            end = LocalDate.parse(string(body, "endDate"), DateTimeFormatter.BASIC_ISO_DATE);
        } else {
            String[] days = config.orderQueryRange.split(",");
            start = today.minusDays(Long.parseLong(days[Math.min(flag, days.length - 1)].trim()));
        }
        String status = string(body, "status");
        String code = string(body, "stockCode");
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            LocalDate date = LocalDate.parse(order.date);
            if (accounts.contains(order.fundAccount) && order.market.equals(string(body, "market"))
                    && !date.isBefore(start) && !date.isAfter(end)
                    && (status == null || String.valueOf(order.status).equals(status))
                    && (code == null || code.isEmpty() || order.code.equals(code))) {
                list.add(order);
            }
        }
        list.sort(Comparator.comparing((Order o) -> o.date).thenComparingLong(o -> o.orderId).reversed());
        int pageNum = integer(body, "pageNum", 1);
        int pageSize = integer(body, "pageSize", 30);
        int from = Math.min((pageNum - 1) * pageSize, list.size());
        return map("nowDate", today.toString(), "list", beans(list.subList(from, Math.min(from + pageSize, list.size()))),
                "pageNum", pageNum, "pages", Math.max(1, (list.size() + pageSize - 1) / pageSize));
    }

    /**
     * A card per account kind the user holds (0 all, 1 HK, 2 US, 3 A-shares, 4 US options, 5
     * digital assets) with its holdings and today's orders; a total in HKD of cash and holdings at cost.
     */
    private Map<String, Object> assets(UserArea.User u, List<String> accounts) {
        List<Map<String, Object>> cards = new ArrayList<>();
        List<Map<String, Object>> kinds = new ArrayList<>();
        boolean stock = false;
        boolean option = false;
        boolean crypto = false;
        double cashTotal = 0;
        for (Map<String, Object> account : u.accounts) {
            crypto |= (Boolean) account.get("crypto");
            stock |= !(Boolean) account.get("crypto");
            option |= Arrays.asList(((String) account.get("accountBusinessType")).split(",")).contains("300");
            cashTotal += cash.getOrDefault((String) account.get("fundAccount"), 100000.0)
                    + usdCash.getOrDefault((String) account.get("fundAccount"), 0.0) * USD_RATE;
        }
        double total = cashTotal;
        if (stock) {
            String[][] markets = {{"1", "HK", "HKD"}, {"2", "US", "USD"}, {"3", "HS", "CNY"}};
            for (String[] m : markets) {
                Map<String, Object> card = card(Integer.parseInt(m[0]), m[1], m[2], accounts);
                total += (Double) card.get("totalAsset") * ("USD".equals(m[2]) ? USD_RATE : "CNY".equals(m[2]) ? CNY_RATE : 1);
                cards.add(card);
            }
            kinds.add(map("assetKind", 2, "currency", "HKD"));
        }
        if (option) {
            cards.add(card(4, "USOPTION", "USD", accounts));
        }
        if (crypto) {
            cards.add(card(5, "CRYPTOOSL", "USD", accounts));
            kinds.add(map("assetKind", 4, "currency", "USD"));
        }
        cards.add(0, map("appCardType", 0, "currency", "HKD", "totalAsset", total, "holdInfos", new ArrayList<>(),
                "todayOrders", new ArrayList<>()));
        return map("holdAssetRespVOS", cards, "assetKindDetailList", kinds);
    }

    private Map<String, Object> card(int type, String market, String currency, List<String> accounts) {
        List<Map<String, Object>> holds = new ArrayList<>();
        double value = 0;
        for (Holding holding : holdings) {
            if (accounts.contains(holding.fundAccount) && holding.market.equals(market)) {
                QuoteArea.Security security = security(market, holding.code);
                double price = security != null ? security.price : holding.costPrice;
                holds.add(map("market", market, "stockCode", holding.code, "stockName", holding.name,
                        "quantity", holding.quantity, "costPrice", holding.costPrice, "marketValue", holding.quantity * price));
                value += holding.quantity * holding.costPrice;
            }
        }
        return map("appCardType", type, "currency", currency, "totalAsset", value, "holdInfos", holds,
                "todayOrders", beans(today(accounts, market)));
    }
}
