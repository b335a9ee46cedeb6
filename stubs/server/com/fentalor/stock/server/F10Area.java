// Stand-in for the broker's company-data servers (test scope): an A-share's profile and dividends,
// and a stock's finance indicators and main business, computed from the quote fixture.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.round;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * /f10-server/api/ashare/ (profile, dividend): a stock the fixture does not hold, or one that is no
 * A-share, gets no data. /news-server/api/finance/ (latest-quarter, indicator, statement,
 * main-business): a stock the fixture does not hold gets empty lists (no main business at all).
 * /news-server/api/broker-hold/history: a broker's daily holdings of a stock, paged back in time.
 */
public class F10Area implements Area {

    private static final String ASHARE = "/f10-server/api/ashare/";
    private static final String FINANCE = "/news-server/api/finance/";
    private static final String BROKER_HOLD = "/news-server/api/broker-hold/history";
    /**
     * Days of broker holdings the stand-in keeps per stock and broker, back from 2025-12-12.
     */
    private static final int HOLD_DAYS = 45;
    private static final String[] CONCEPTS = {"Liquor", "Consumer staples", "Blue chips", "Shanghai 50",
            "Dividend stocks", "Stock Connect", "MSCI China", "Brand leaders"};

    private final QuoteArea quote;

    public F10Area(QuoteArea quote) {
        this.quote = quote;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (path.equals(BROKER_HOLD)) {
            return brokerHold(request);
        }
        if (path.startsWith(FINANCE)) {
            return finance(request, path.substring(FINANCE.length()));
        }
        if (!path.startsWith(ASHARE)) {
            return null;
        }
        QuoteArea.Security s = quote.security(request.getRequestUrl().queryParameter("stockId"));
        boolean ashare = s != null && (s.market.equals("sh") || s.market.equals("sz"));
        switch (path.substring(ASHARE.length())) {
            case "profile":
                return ok(ashare ? profile(s) : null);
            case "dividend":
                return ok(ashare ? map("list", dividends(s)) : null);
            default:
                return null;
        }
    }

    private MockResponse finance(RecordedRequest request, String op) {
        QuoteArea.Security s = quote.security(request.getRequestUrl().queryParameter("stockId"));
        switch (op) {
            case "latest-quarter":
                return ok(s == null ? null : map("fiscal_year", 2025, "fiscal_quarter", s.market.equals("us") ? "4" : "3"));
            case "indicator":
                return ok(map("indicatorBeans", s == null ? List.of()
                        : indicators(s, Integer.parseInt(request.getRequestUrl().queryParameter("quarter")))));
            case "statement":
                return ok(s == null ? map("currType", 0, "list", List.of())
                        : statement(s, request.getRequestUrl().queryParameter("type")));
            case "main-business":
                return ok(s == null ? null : map("list", mainBusiness(s)));
            default:
                return null;
        }
    }

    /**
     * The broker's holdings of the stock, a page of days before pageTime (yyyyMMdd, 0 for the latest),
     * the latest first: its holding ratio moves with the broker code and the day, the close with the
     * fixture's price.
     */
    private MockResponse brokerHold(RecordedRequest request) {
        QuoteArea.Security s = quote.security(request.getRequestUrl().queryParameter("stockId"));
        String broker = request.getRequestUrl().queryParameter("brokerCode");
        long pageTime = Long.parseLong(request.getRequestUrl().queryParameter("pageTime"));
        int count = Integer.parseInt(request.getRequestUrl().queryParameter("count"));
        List<Map<String, Object>> list = new ArrayList<>();
        LocalDate day = LocalDate.of(2025, 12, 12);
        int remaining = 0;
        for (int i = 0; s != null && i < HOLD_DAYS; i++, day = day.minusDays(1)) {
            long date = Long.parseLong(day.format(DateTimeFormatter.BASIC_ISO_DATE));
            if (pageTime != 0 && date >= pageTime) {
                continue;
            }
            if (list.size() == count) {
                remaining++;
                continue;
            }
            double ratio = round(2 + Math.abs(broker.hashCode() % 500) / 100.0 + Math.sin(i / 3.0), 2);
            list.add(map("date", String.valueOf(date), "holdVolume", (long) (ratio * 1e6), "holdRatio", ratio,
                    "closePrice", round(s.price * (1 - 0.002 * i), 2), "changeVolume", (i % 2 == 0 ? 1 : -1) * (1000L + i * 37),
                    "shortSellingCount", 500L + i * 11));
        }
        return ok(map("hasMore", remaining > 0, "updateTime", 20251212170000000L, "list", list));
    }

    private static int currType(QuoteArea.Security s) {
        return s.market.equals("hk") ? 2 : s.market.equals("us") ? 3 : 1;
    }

    /**
     * Six years of indicators for the quarter, the latest first; a later quarter reports more of
     * the year.
     */
    private List<Map<String, Object>> indicators(QuoteArea.Security s, int quarter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            double scale = quarter / 4.0 * (1 - 0.06 * i);
            list.add(map("year", 2025 - i, "currType", currType(s),
                    "roeAnnual", round(18 * scale, 2), "roeAnnualYoy", 0.06, "roaAnnual", round(9 * scale, 2), "roaAnnualYoy", 0.05,
                    "peAnnual", round(s.price / (s.price / 20 * scale), 2), "peAnnualYoy", -0.04,
                    "pbAnnual", round(4 * scale, 2), "pbAnnualYoy", 0.02,
                    "epsAnnual", String.valueOf(round(s.price / 20 * scale, 2)), "epsAnnualYoy", 0.064,
                    "bpsAnnual", String.valueOf(round(s.price / 5 * scale, 2)), "bpsAnnualYoy", 0.03,
                    "ocfpsAnnual", String.valueOf(round(s.price / 15 * scale, 2)), "ocfpsAnnualYoy", -0.01,
                    "grpsAnnual", String.valueOf(round(s.price / 2 * scale, 2)), "grpsAnnualYoy", 0.08));
        }
        return list;
    }

    /**
     * Six yearly statements of the type, the latest first, scaled by the price; the investing flow
     * is an outflow, so the flows have both signs.
     */
    private Map<String, Object> statement(QuoteArea.Security s, String type) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            double base = s.price * 1e7 * (1 - 0.08 * i);
            Map<String, Object> items;
            if ("income".equals(type)) {
                items = map("revenue", base, "grossProfit", base * 0.45, "grossMargin", 45.0, "netIncome", base * 0.2,
                        "netMargin", 20.0, "roa", 9.0 - i * 0.3, "roe", 18.0 - i * 0.5, "eps", round(s.price / 20 * (1 - 0.08 * i), 2));
            } else if ("balance".equals(type)) {
                items = map("totalAssets", base * 5, "totalLiabilities", base * 2, "currentAssets", base * 2.5,
                        "currentLiabilities", base * 1.5, "currentRatio", round(2.5 / 1.5 * 100, 2), "liabilitiesRatio", 40.0,
                        "totalEquity", base * 3);
            } else {
                items = map("operating", base * 0.3, "investing", -base * 0.2, "financing", base * 0.1 * (i % 2 == 0 ? -1 : 1),
                        "netChange", base * (0.1 + 0.1 * (i % 2 == 0 ? -1 : 1)));
            }
            list.add(map("label", String.valueOf(2025 - i), "items", items));
        }
        return map("currType", currType(s), "list", list);
    }

    /**
     * The market's classifications, each with three report periods, oldest first as the app expects
     * them: six parts, the last with no income share.
     */
    private List<Map<String, Object>> mainBusiness(QuoteArea.Security s) {
        String[] classes = s.market.equals("hk") ? new String[]{"Business", "Product", "Region"}
                : s.market.equals("us") ? new String[]{"Business", "Region"} : new String[]{"Product", "Industry", "Region"};
        String currency = s.market.equals("hk") ? "HKD" : s.market.equals("us") ? "USD" : "CNY";
        List<Map<String, Object>> list = new ArrayList<>();
        for (String c : classes) {
            List<String> reports = new ArrayList<>();
            List<Map<String, Object>> periods = new ArrayList<>();
            for (int year = 2023; year <= 2025; year++) {
                reports.add(year + "-12-31");
                List<Map<String, Object>> parts = new ArrayList<>();
                double[] shares = {40, 25, 15, 10, 10, 0};
                for (int p = 0; p < shares.length; p++) {
                    double income = s.price * 1e6 * (year - 2020) * shares[p] / 100;
                    parts.add(map("mainbusiness", c + " " + (char) ('A' + p), "income", income, "rate", shares[p], "curr_name", currency));
                }
                periods.add(map("list", parts));
            }
            list.add(map("classification", c, "lst_report", reports, "lst_mainbusiness", periods, "checkedIndex", 0));
        }
        return list;
    }

    private Map<String, Object> profile(QuoteArea.Security s) {
        List<Map<String, Object>> conceptions = new ArrayList<>();
        for (int i = 0; i < CONCEPTS.length; i++) {
            conceptions.add(map("conceptionName", CONCEPTS[i], "conceptionPctchng", plateChange(conceptList(i)),
                    "platCode", conceptPlate(i), "conceptionCode", "C" + (100 + i)));
        }
        return map("profile", map("industryCode", "I" + s.code, "platCode", industryPlate(s),
                        "industryName", industryName(s), "industryPctchng", plateChange(industryPlate(s)),
                        "compName", s.name + " Co., Ltd.", "listedDate", "2001" + s.code.substring(2, 4) + "27",
                        "chairman", "Chair of " + s.name, "compBrief", s.name + " makes and sells its products."),
                "conception", conceptions,
                "maincompbus", List.of(map("majorBusiness", "Products", "businessIncome", s.price * 1e6, "proportion", 80.0),
                        map("majorBusiness", "Services", "businessIncome", s.price * 2.5e5, "proportion", 20.0)),
                "maincomparea", List.of(map("majorBusiness", "Domestic", "businessIncome", s.price * 1.25e6, "proportion", 100.0)),
                "holder", map("holderNum", 150000 + s.code.hashCode() % 1000, "holdingEach", 8400.0,
                        "topShareHolderName", s.name + " Group", "topShareHoldingRate", 54.07, "pledgeNum", 0.5,
                        "shareHoldingRate", 70.12, "floatHoldingRate", 45.3, "organHoldingRate", 66.6));
    }

    /**
     * The change of the plate of the code, as the quote area quotes it, in hundredths of a percent.
     */
    private double plateChange(String code) {
        QuoteArea.Security plate = quote.quoted("sh" + code);
        return round((plate.price - plate.lastClose) / plate.lastClose * 10000, 1);
    }

    private static String industryPlate(QuoteArea.Security s) {
        return "BK0" + s.code.substring(3);
    }

    private static String industryName(QuoteArea.Security s) {
        return s.name + " industry";
    }

    /**
     * Every other concept has a plate of its own, the rest only a concept code.
     */
    private static String conceptPlate(int i) {
        return i % 2 == 0 ? "BK0" + (400 + i) : null;
    }

    /**
     * The concept's plate, else its stock list's (CONCEPT_ and its concept code).
     */
    private static String conceptList(int i) {
        return conceptPlate(i) != null ? conceptPlate(i) : "CONCEPT_C" + (100 + i);
    }

    /**
     * The plates the profiles name, for MarketArea to quote from their members: each A-share's
     * industry, and each concept's, of every A-share (a concept without a plate under its stock
     * list's code, CONCEPT_ and its concept code).
     */
    static List<MarketArea.Plate> plates(List<QuoteArea.Security> securities) {
        List<MarketArea.Plate> plates = new ArrayList<>();
        List<String> aShares = new ArrayList<>();
        for (QuoteArea.Security s : securities) {
            if (s.market.equals("sh") || s.market.equals("sz")) {
                aShares.add(s.id());
                plates.add(new MarketArea.Plate("sh", "PROFILE", industryPlate(s), industryName(s), s.id()));
            }
        }
        for (int i = 0; i < CONCEPTS.length; i++) {
            plates.add(new MarketArea.Plate("sh", "PROFILE", conceptList(i), CONCEPTS[i], aShares.toArray(new String[0])));
        }
        return plates;
    }

    /**
     * Twelve years of cash dividends, the latest first, growing with the price.
     */
    private List<Map<String, Object>> dividends(QuoteArea.Security s) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            int year = 2025 - i;
            double cash = round(s.price / 10 * Math.pow(0.9, i), 2);
            list.add(map("reportPeriod", year + " annual", "plan", "10 for " + cash + " cash", "exDate", (year + 1) + "-06-20"));
        }
        return list;
    }
}
