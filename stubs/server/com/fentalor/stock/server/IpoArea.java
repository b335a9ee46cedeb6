// Stand-in for the broker's IPO server (test scope): offers, each user's IPO balance and their
// public-offer applications and international placements, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.error;
import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.round;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The IPO server under /ipo-server/api/. A public-offer application costs its lot's amount plus the
 * booking fee (cash), or the cash put in plus the interest on the rest (financing); a placement
 * costs its amount plus the fee. The cost is taken from the user's IPO balance in the offer's
 * currency, and given back on a change or withdrawal. Codes: 300101 not logged in, 100058 trade
 * login needed, 406593 balance too low for a cash application, 409919 balance too low for a
 * financed one or a placement, 406500 not open / unknown.
 */
public class IpoArea implements Area {

    private static final String PREFIX = "/ipo-server/api/";
    public static final int HKD = 2;
    public static final int USD = 1;

    private final UserArea users;
    public final Map<String, Offer> offers = new LinkedHashMap<>();
    /**
     * Each user's IPO balance by currency (moneyType), by uuid.
     */
    private final Map<Long, Map<Integer, Double>> balances = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> records = new HashMap<>();
    private final Map<Long, List<Map<String, Object>>> placements = new HashMap<>();
    /**
     * Banners by page slot, and notices by system config code; none until set.
     */
    public final Map<Integer, List<Map<String, Object>>> banners = new HashMap<>();
    public final Map<String, String> configs = new HashMap<>();
    private int nextApply = 50001;

    /**
     * An offer: the stock, its price and board lot, fees and financing terms.
     */
    public static class Offer {
        public final String ipoId;
        public final String market;
        public final String code;
        public final String name;
        public final double price;
        public final int lot;
        public double bookingFee = 50;
        public double financingFee = 100;
        public double interestRate = 0.035;
        public int interestDay = 7;
        public int financingMultiple = 10;
        public long endMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3);

        Offer(String ipoId, String market, String code, String name, double price, int lot) {
            this.ipoId = ipoId;
            this.market = market;
            this.code = code;
            this.name = name;
            this.price = price;
            this.lot = lot;
        }

        int moneyType() {
            return market.equals("us") ? USD : HKD;
        }

        double amount(int shares) {
            return round(shares * price, 2);
        }
    }

    IpoArea(UserArea users) {
        this.users = users;
        offers.put("1001", new Offer("1001", "hk", "02599", "Fentalor Robotics", 10.0, 500));
        offers.put("1002", new Offer("1002", "hk", "02618", "Harbour Bio", 4.2, 1000));
        offers.put("2001", new Offer("2001", "us", "FNTL", "Fentalor Cloud Inc.", 20.0, 1));
    }

    /**
     * Puts money on the user's IPO balance in the currency (moneyType 1 USD, 2 HKD).
     */
    public synchronized void deposit(UserArea.User user, int moneyType, double amount) {
        balances.computeIfAbsent(user.uuid, k -> new HashMap<>()).merge(moneyType, amount, Double::sum);
    }

    public synchronized double balance(UserArea.User user, int moneyType) {
        return balances.getOrDefault(user.uuid, new HashMap<>()).getOrDefault(moneyType, 0.0);
    }

    /**
     * The user's public-offer applications, as the server holds them.
     */
    public synchronized List<Map<String, Object>> records(UserArea.User user) {
        return records.computeIfAbsent(user.uuid, k -> new ArrayList<>());
    }

    public synchronized List<Map<String, Object>> placements(UserArea.User user) {
        return placements.computeIfAbsent(user.uuid, k -> new ArrayList<>());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    private static double number(JsonObject body, String key) {
        String value = string(body, key);
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String op = path.substring(PREFIX.length());
        JsonObject body = Envelope.body(request);
        switch (op) {
            case "today-count":
                return ok(map("applying", String.valueOf(offers.size()), "publish", "0", "list", "0", "waitListing", "0", "grey", "0"));
            case "ipo-list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Offer offer : offers.values()) {
                    list.add(info(offer, null));
                }
                return ok(list);
            }
            case "banner":
                return ok(map("bannerList", banners.getOrDefault(Integer.parseInt(request.getRequestUrl().queryParameter("showPage")), new ArrayList<>())));
            case "system-config": {
                List<Map<String, Object>> list = new ArrayList<>();
                body.getAsJsonArray("codes").forEach(code -> {
                    if (configs.containsKey(code.getAsString())) {
                        list.add(map("content", configs.get(code.getAsString())));
                    }
                });
                return ok(map("list", list));
            }
            default:
                break;
        }
        UserArea.User user = users.userFor(request);
        if (user == null) {
            return error(300101, "Please log in");
        }
        switch (op) {
            case "ipo-info": {
                Offer offer = offers.get(string(body, "ipoId"));
                return offer == null ? error(406500, "No such offer") : ok(info(offer, user));
            }
            case "capital":
                return ok(map("yxIpoBalance", String.valueOf(round(balance(user, Integer.parseInt(string(body, "moneyType"))), 2))));
            case "ipo-records":
                return ok(records(user));
            case "record":
                for (Map<String, Object> record : records(user)) {
                    if (record.get("applyId").equals(string(body, "applyId"))) {
                        return ok(record);
                    }
                }
                return error(406500, "No such application");
            case "ecm-info": {
                Offer offer = offers.get(request.getRequestUrl().queryParameter("ipoId"));
                if (offer == null || !offer.market.equals("us")) {
                    return error(406500, "No placement for this offer");
                }
                return ok(map("ecmId", "E" + offer.ipoId, "stockName", offer.name, "stockCode", offer.code, "moneyType", USD,
                        "ecmFee", 10.0, "exchangeType", 5, "defineName", user.nickname, "price", offer.price,
                        "leastAmount", offer.price * 100, "ecmLetterList", new ArrayList<>()));
            }
            case "ecm-records":
                return ok(placements(user));
            case "ecm-record":
                for (Map<String, Object> placement : placements(user)) {
                    if (placement.get("applyId").equals(request.getRequestUrl().queryParameter("applyId"))) {
                        return ok(placement);
                    }
                }
                return error(406500, "No such placement");
            case "ecm-reward":
                return ok(map("couponName", null));
            default:
                break;
        }
        if (!user.authStatus) {
            return error(100058, "Enter your trade password");
        }
        switch (op) {
            case "apply": {
                Offer offer = offers.get(string(body, "ipoId"));
                if (offer == null) {
                    return error(406500, "No such offer");
                }
                Map<String, Object> record = map("applyId", String.valueOf(nextApply), "ipoId", offer.ipoId);
                MockResponse refused = apply(user, offer, record, integer(body, "applyQuantity", 0),
                        Integer.parseInt(string(body, "applyType")), number(body, "cash"));
                if (refused != null) {
                    return refused;
                }
                nextApply++;
                records(user).add(0, record);
                return ok(map("status", 0));
            }
            case "modify": {
                Map<String, Object> record = null;
                for (Map<String, Object> item : records(user)) {
                    if (item.get("applyId").equals(string(body, "applyId"))) {
                        record = item;
                    }
                }
                if (record == null || (int) record.get("status") != 1) {
                    return error(406500, "The application cannot be changed");
                }
                double held = held(record);
                if (integer(body, "actionType", 0) == 1) {
                    deposit(user, (int) record.get("moneyType"), held);
                    record.putAll(map("status", 4, "labelCode", 4, "statusName", "Withdrawn", "deductStatusName", "Refunded",
                            "refundFlag", 2, "refundAmount", held, "accountCanCancel", false, "accountCanModify", false));
                    return ok(map("status", 0));
                }
                deposit(user, (int) record.get("moneyType"), held);
                Map<String, Object> changed = new LinkedHashMap<>(record);
                MockResponse refused = apply(user, offers.get((String) record.get("ipoId")), changed, integer(body, "applyQuantity", 0),
                        (int) record.get("applyType"), number(body, "cash"));
                if (refused != null) {
                    deposit(user, (int) record.get("moneyType"), -held);
                    return refused;
                }
                record.putAll(changed);
                return ok(map("status", 0));
            }
            case "ecm-apply":
            case "ecm-modify": {
                Map<String, Object> placement = null;
                if (op.equals("ecm-modify")) {
                    for (Map<String, Object> item : placements(user)) {
                        if (item.get("applyId").equals(string(body, "applyId"))) {
                            placement = item;
                        }
                    }
                    if (placement == null) {
                        return error(406500, "No such placement");
                    }
                    deposit(user, USD, (double) placement.get("totalAmount"));
                }
                Offer offer = placement == null ? offers.get(string(body, "ecmId").substring(1)) : offers.get((String) placement.get("ipoId"));
                double money = number(body, "subMoney");
                double total = round(money + 10.0, 2);
                if (total > balance(user, USD)) {
                    if (placement != null) {
                        deposit(user, USD, -(double) placement.get("totalAmount"));
                    }
                    return error(409919, "Not enough cash for the placement");
                }
                deposit(user, USD, -total);
                if (placement == null) {
                    placement = map("applyId", String.valueOf(nextApply++), "ipoId", offer.ipoId, "stockName", offer.name,
                            "stockCode", offer.code, "listExchanges", "NASDAQ", "moneyType", USD, "status", 1, "ecmStatus", 1,
                            "statusName", "Applied", "capitalStatusName", "Frozen", "channel", 0, "accountCanCancel", true,
                            "accountCanModify", true, "ecmFee", 10.0, "allocatQty", 0, "refundFlag", 0, "refundAmount", 0.0,
                            "orderTime", time(System.currentTimeMillis()), "ecmEndTime", time(offer.endMillis), "publishTime", "");
                    placements(user).add(0, placement);
                }
                placement.putAll(map("applyAmount", money, "totalAmount", total, "subMoney", string(body, "subMoney"),
                        "applyQuantity", Integer.parseInt(string(body, "applyQuantity"))));
                return ok(null);
            }
            case "ecm-cancel":
                for (Map<String, Object> placement : placements(user)) {
                    if (placement.get("applyId").equals(string(body, "applyId")) && (int) placement.get("status") == 1) {
                        deposit(user, USD, (double) placement.get("totalAmount"));
                        placement.putAll(map("status", 4, "statusName", "Withdrawn", "accountCanCancel", false, "accountCanModify", false,
                                "refundFlag", 2, "refundAmount", placement.get("totalAmount")));
                        return ok(null);
                    }
                }
                return error(406500, "The placement cannot be withdrawn");
            default:
                return null;
        }
    }

    /**
     * What the application holds of the balance: its amount with the fee (cash), or the cash put
     * in and the interest (financing).
     */
    private static double held(Map<String, Object> record) {
        return (int) record.get("applyType") == 1 ? (double) record.get("applyAmount")
                : round((double) record.get("cash") + (double) record.get("financingAmount"), 2);
    }

    /**
     * Fills the record for shares of the offer paid by the type, taking its cost from the balance;
     * the refusal when the lot, the cash or the balance does not do.
     */
    private MockResponse apply(UserArea.User user, Offer offer, Map<String, Object> record, int shares, int applyType, double cash) {
        if (shares <= 0 || shares % offer.lot != 0) {
            return error(406500, "Apply for whole lots");
        }
        double amount = offer.amount(shares);
        double balance = balance(user, offer.moneyType());
        if (applyType == 1) {
            double cost = round(amount + offer.bookingFee, 2);
            if (cost > balance) {
                return error(406593, "Not enough cash for the application");
            }
            deposit(user, offer.moneyType(), -cost);
            record.putAll(map("applyAmount", cost, "handlingFee", offer.bookingFee, "cash", cost, "financingBalance", 0.0,
                    "financingAmount", 0.0, "applyTypeName", "Cash"));
        } else {
            double borrow = round(amount + offer.financingFee - cash, 2);
            double interest = round(borrow * offer.interestRate * offer.interestDay / 365, 2);
            if (cash < amount / offer.financingMultiple || borrow < 0) {
                return error(406500, "The cash is outside the financing limits");
            }
            if (cash + interest > balance) {
                return error(409919, "Not enough cash for the financed application");
            }
            deposit(user, offer.moneyType(), -round(cash + interest, 2));
            record.putAll(map("applyAmount", round(amount + offer.financingFee, 2), "handlingFee", offer.financingFee, "cash", cash,
                    "financingBalance", borrow, "financingAmount", interest, "applyTypeName", "Financing"));
        }
        long now = System.currentTimeMillis();
        record.putAll(map("stockName", offer.name, "stockCode", offer.code, "moneyType", offer.moneyType(), "applyType", applyType,
                "labelCode", 1, "status", 1, "ipoStatus", 1, "statusName", "Applied", "failReason", "", "channel", 0,
                "accountCanCancel", true, "accountCanModify", true, "proCancelGuide", false, "applyQuantity", shares,
                "allottedQuantity", 0, "refundFlag", 0, "refundAmount", 0.0, "interestRate", offer.interestRate,
                "interestDay", offer.interestDay, "cancelDeductInterest", 0, "deductStatusName", "Deducted",
                "createTime", time(now), "endTime", time(offer.endMillis), "publishTime", time(offer.endMillis + TimeUnit.DAYS.toMillis(2))));
        return null;
    }

    private Map<String, Object> info(Offer offer, UserArea.User user) {
        long now = System.currentTimeMillis();
        boolean applied = false;
        if (user != null) {
            for (Map<String, Object> record : records(user)) {
                applied |= record.get("ipoId").equals(offer.ipoId) && (int) record.get("status") == 1;
            }
            for (Map<String, Object> placement : placements(user)) {
                applied |= placement.get("ipoId").equals(offer.ipoId) && (int) placement.get("status") == 1;
            }
        }
        List<Map<String, Object>> lots = new ArrayList<>();
        for (int n : new int[]{1, 2, 5, 10}) {
            double amount = offer.amount(n * offer.lot);
            lots.add(map("shared_applied", n * offer.lot, "applied_amount", amount,
                    "leastCash", Math.ceil(amount / offer.financingMultiple * 100) / 100));
        }
        return map("ipoId", offer.ipoId, "exchangeType", offer.market, "market", offer.market, "stockName", offer.name,
                "stockCode", offer.code, "moneyType", offer.moneyType(), "supportCash", true, "supportFinance", !offer.market.equals("us"),
                "ipoRemainingTime", Math.max(0, offer.endMillis - now) / 1000, "applied", applied,
                "financingEndTime", time(offer.endMillis - TimeUnit.DAYS.toMillis(1)), "serverTime", time(now),
                "financingAccountDiff", 0, "financingMultiple", offer.financingMultiple, "interestRate", offer.interestRate,
                "interestDay", offer.interestDay, "ipoFinancingRatios", new ArrayList<>(), "enableEnough", true,
                "bookingFee", offer.bookingFee, "bookFeeOriginal", String.valueOf(offer.bookingFee), "financingFee", offer.financingFee,
                "bookFeeOriginalFinancing", String.valueOf(offer.financingFee), "tips", "", "financingTips", "",
                "endTime", time(offer.endMillis), "qtyAndCharges", lots);
    }
}
