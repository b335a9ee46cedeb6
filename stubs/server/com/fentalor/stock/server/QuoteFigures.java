// Stand-in for the broker's quote server (test scope): the figures it adds to a quote (the day's
// trading, valuations, a warrant's or an option's terms) and the time-sharing and K-line series it
// answers, all computed from the fixture's prices.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.round;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class QuoteFigures {

    /**
     * A company's or fund's own figures: lot size, shares, earnings, book value and dividend per share.
     */
    static class Profile {
        int lot;
        double shares;
        double floatShares;
        double eps;
        double epsTtm;
        double bps;
        double dps;
    }

    /**
     * A warrant's or an option's terms on its underlying.
     */
    static class Derivative {
        String underlying;
        double strike;
        double ratio;
        boolean put;
        String maturity;
    }

    /**
     * The day's trading so far.
     */
    static class Day {
        double open;
        double high;
        double low;
        double volume;
        double amount;
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    /**
     * Time-sharing points a day: every five minutes of 09:30-12:00 and 13:00-16:00.
     */
    private static final int POINTS = 66;

    private final QuoteArea quote;
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<String, Derivative> derivatives = new HashMap<>();
    /**
     * Concurrent, as MarketArea's rank rows read the day outside QuoteArea's lock.
     */
    private final Map<String, Day> days = new ConcurrentHashMap<>();

    QuoteFigures(QuoteArea quote) {
        this.quote = quote;
    }

    void profile(String id, int lot, double shares, double floatShares, double eps, double epsTtm, double bps, double dps) {
        Profile p = new Profile();
        p.lot = lot;
        p.shares = shares;
        p.floatShares = floatShares;
        p.eps = eps;
        p.epsTtm = epsTtm;
        p.bps = bps;
        p.dps = dps;
        profiles.put(id, p);
    }

    void derivative(String id, String underlying, double strike, double ratio, boolean put, String maturity) {
        Derivative d = new Derivative();
        d.underlying = underlying;
        d.strike = strike;
        d.ratio = ratio;
        d.put = put;
        d.maturity = maturity;
        derivatives.put(id, d);
    }

    private int lot(QuoteArea.Security s) {
        Profile p = profiles.get(s.id());
        return p == null ? 100 : p.lot;
    }

    private Day day(QuoteArea.Security s) {
        return days.computeIfAbsent(s.id(), id -> {
            Day d = new Day();
            d.open = s.lastClose;
            d.high = Math.max(s.lastClose, s.price);
            d.low = Math.min(s.lastClose, s.price);
            d.volume = lot(s) * 1000.0;
            d.amount = d.volume * (s.lastClose + s.price) / 2;
            return d;
        });
    }

    /**
     * A trade at the security's new price: the day's range and volume grow.
     */
    void trade(QuoteArea.Security s, int lots) {
        Day d = day(s);
        d.high = Math.max(d.high, s.price);
        d.low = Math.min(d.low, s.price);
        d.volume += lots * (double) lot(s);
        d.amount += lots * (double) lot(s) * s.price;
    }

    /**
     * The quote's figures beyond its price, by the security's kind.
     */
    Map<String, Object> of(QuoteArea.Security s) {
        Map<String, Object> m = new LinkedHashMap<>();
        Day d = s.type1 == 6 ? index(s) : day(s);
        m.put("open", d.open);
        m.put("high", d.high);
        m.put("low", d.low);
        m.put("volume", d.volume);
        m.put("amount", round(d.amount, 3));
        m.put("avgPrice", round(d.amount / d.volume, 3));
        m.put("amplitude", round((d.high - d.low) / s.lastClose * 100, 3));
        if ("sh".equals(s.market) || "sz".equals(s.market)) {
            m.put("upperLimit", round(s.lastClose * 1.1, 3));
            m.put("lowerLimit", round(s.lastClose * 0.9, 3));
        }
        Profile p = profiles.get(s.id());
        if (p != null) {
            m.put("lotSize", p.lot);
            m.put("totalShare", p.shares);
            m.put("circShare", p.floatShares);
            m.put("turnoverRate", round(d.volume / p.floatShares * 100, 3));
            m.put("peStatic", round(s.price / p.eps, 3));
            m.put("peTtm", round(s.price / p.epsTtm, 3));
            m.put("pb", round(s.price / p.bps, 3));
            m.put("dividend", p.dps);
            m.put("divYield", round(p.dps / s.price * 100, 3));
        }
        if (s.type1 == 6) {
            int up = 0;
            int down = 0;
            int draw = 0;
            for (QuoteArea.Security member : members(s)) {
                if (member.price > member.lastClose) {
                    up++;
                } else if (member.price < member.lastClose) {
                    down++;
                } else {
                    draw++;
                }
            }
            m.put("upNum", up);
            m.put("downNum", down);
            m.put("drawNum", draw);
        }
        Derivative t = derivatives.get(s.id());
        QuoteArea.Security u = t == null ? null : quote.security(t.underlying);
        if (u != null) {
            double cost = s.price * t.ratio;
            double sign = t.put ? -1 : 1;
            m.put("underlyingPrice", u.price);
            m.put("strike", t.strike);
            m.put("maturity", t.maturity);
            double intrinsic = Math.max(0, sign * (u.price - t.strike));
            if (s.type1 == 3) {
                m.put("entRatio", t.ratio);
                m.put("premium", round(sign * ((t.strike + sign * cost) / u.price - 1) * 100, 3));
                m.put("gearing", round(u.price / cost, 3));
                m.put("breakeven", round(t.strike + sign * cost, 3));
                m.put("convPrice", round(cost, 3));
                m.put("inOut", round(sign * (u.price / t.strike - 1) * 100, 3));
                m.put("lastTrading", t.maturity);
            } else {
                m.put("optionType", t.put ? "Put" : "Call");
                m.put("multiplier", 100);
                m.put("contractSize", 100);
                m.put("inValue", round(intrinsic, 3));
                m.put("timeValue", round(s.price - intrinsic, 3));
            }
        }
        return m;
    }

    /**
     * The stocks of an index's market.
     */
    private List<QuoteArea.Security> members(QuoteArea.Security index) {
        List<QuoteArea.Security> list = new ArrayList<>();
        for (QuoteArea.Security s : quote.securities) {
            if (s.type1 == 1 && s.market.equals(index.market)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * An index trades what its members trade.
     */
    private Day index(QuoteArea.Security s) {
        Day d = day(s);
        d.volume = 0;
        d.amount = 0;
        for (QuoteArea.Security member : members(s)) {
            d.volume += day(member).volume;
            d.amount += day(member).amount;
        }
        d.amount = d.amount == 0 ? d.volume * s.price : d.amount;
        d.volume = d.volume == 0 ? 1 : d.volume;
        return d;
    }

    private static double seed(QuoteArea.Security s) {
        return Math.abs(s.code.hashCode() % 1000) / 100.0;
    }

    /**
     * The closes of the last n trading days, today's (the price) first: yesterday's is the last
     * close, the earlier ones walk back from it.
     */
    private double[] closes(QuoteArea.Security s, int n) {
        double[] closes = new double[n + 1];
        closes[0] = s.price;
        if (n > 0) {
            closes[1] = s.lastClose;
        }
        for (int k = 2; k <= n; k++) {
            closes[k] = closes[k - 1] / (1 + 0.015 * Math.sin(seed(s) + k * 1.3));
        }
        return closes;
    }

    private static LocalDate tradingDay(int back) {
        LocalDate date = LocalDate.now();
        while (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY) {
            date = date.minusDays(1);
        }
        for (int i = 0; i < back; i++) {
            do {
                date = date.minusDays(1);
            } while (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY);
        }
        return date;
    }

    /**
     * The time-sharing points of the last days (1 today only), oldest first: each day runs from the
     * previous close to its own close, with its running average price.
     */
    List<Map<String, Object>> timeSharing(String id, int dayCount) {
        List<Map<String, Object>> list = new ArrayList<>();
        QuoteArea.Security s = quote.quoted(id);
        if (s == null) {
            return list;
        }
        int n = Math.max(1, dayCount);
        double[] closes = closes(s, n + 1);
        int lot = lot(s);
        for (int k = n - 1; k >= 0; k--) {
            double from = closes[k + 1];
            double to = closes[k];
            String date = tradingDay(k).format(DATE);
            double volume = 0;
            double amount = 0;
            for (int i = 1; i <= POINTS; i++) {
                double t = i / (double) POINTS;
                double price = round(from + (to - from) * t + from * 0.004 * Math.sin(seed(s) + i / 4.0) * Math.sin(Math.PI * t), 3);
                double v = lot * (20 + 10 * Math.abs(Math.sin(seed(s) + i)));
                volume += v;
                amount += v * price;
                int minute = i <= 30 ? 9 * 60 + 30 + i * 5 : 13 * 60 + (i - 30) * 5;
                list.add(map("time", date + String.format("%02d%02d", minute / 60, minute % 60),
                        "price", price, "avg", round(amount / volume, 3), "volume", v));
            }
        }
        return list;
    }

    /**
     * K-line bars (type 7 day, 8 week, 9 month), oldest first, the last one today's.
     */
    Map<String, Object> kline(String id, int type, int count) {
        QuoteArea.Security s = quote.quoted(id);
        List<Map<String, Object>> list = new ArrayList<>();
        if (s == null) {
            return map("market", null, "code", null, "list", list);
        }
        int span = type == 9 ? 21 : type == 8 ? 5 : 1;
        int n = Math.max(1, count);
        double[] closes = closes(s, n * span + 1);
        for (int bar = n - 1; bar >= 0; bar--) {
            int newest = bar * span;
            int oldest = newest + span - 1;
            double open = closes[oldest + 1];
            double close = closes[newest];
            double high = Math.max(open, close);
            double low = Math.min(open, close);
            for (int k = newest; k <= oldest; k++) {
                high = Math.max(high, closes[k] * (1 + 0.004 * Math.abs(Math.sin(seed(s) + 2 * k))));
                low = Math.min(low, closes[k] * (1 - 0.004 * Math.abs(Math.cos(seed(s) + 3 * k))));
            }
            list.add(map("time", Long.parseLong(tradingDay(newest).format(DATE)), "open", round(open, 3),
                    "high", round(high, 3), "low", round(low, 3), "close", round(close, 3),
                    "volume", lot(s) * (2000.0 + 1000 * Math.abs(Math.sin(seed(s) + bar))) * span));
        }
        return map("market", s.market, "code", s.code, "list", list);
    }
}
