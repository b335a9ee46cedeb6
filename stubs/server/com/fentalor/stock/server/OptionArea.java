// Stand-in for the broker's quote server (test scope): the option chains of the quote fixture's US
// securities, computed per maturity from the underlying's price.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.round;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The option chain under /quotes-server/api/option/chain: for each US security of the fixture, a
 * chain per maturity (the next four Fridays), strikes in steps around the previous close, and a
 * call and a put per strike priced from the underlying's price now (intrinsic value plus a time
 * value that grows with the days left); the quote server quotes the options it hands out.
 */
public class OptionArea implements Area {

    private static final String PATH = "/quotes-server/api/option/chain";
    /**
     * Strikes on each side of the one nearest the previous close.
     */
    private static final int SIDE = 8;
    /**
     * A chain option's id: the underlying's code, the maturity (yyMMdd), C or P, the strike times 1000.
     */
    private static final Pattern CODE = Pattern.compile("usoption([A-Z]+)(\\d{6})([CP])(\\d{8})", Pattern.CASE_INSENSITIVE);

    private final QuoteArea quote;
    /**
     * The maturities on offer, yyyyMMdd.
     */
    public final List<Long> maturities = new ArrayList<>();

    OptionArea(QuoteArea quote) {
        this.quote = quote;
        quote.option = this;
        LocalDate friday = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.next(DayOfWeek.FRIDAY));
        for (int i = 0; i < 4; i++) {
            maturities.add(Long.parseLong(friday.plusWeeks(i).format(DateTimeFormatter.BASIC_ISO_DATE)));
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.equals(PATH)) {
            return null;
        }
        JsonObject body = Envelope.body(request);
        QuoteArea.Security underlying = quote.security("us" + string(body, "code"));
        long maturity = body.get("maturityDate").getAsLong();
        if (maturity == 0 && underlying != null) {
            maturity = maturities.get(0);
        }
        List<Map<String, Object>> calls = new ArrayList<>();
        List<Map<String, Object>> puts = new ArrayList<>();
        if (underlying != null && maturities.contains(maturity)) {
            List<Double> strikes = window(strikes(underlying.lastClose), body.get("pricePivot").getAsDouble(),
                    integer(body, "len", 0), integer(body, "pageMode", 0));
            LocalDate date = LocalDate.parse(String.valueOf(maturity), DateTimeFormatter.BASIC_ISO_DATE);
            for (double strike : strikes) {
                calls.add(row(option(underlying, date, strike, true), strike));
                puts.add(row(option(underlying, date, strike, false), strike));
            }
        }
        return ok(map("maturityDates", underlying == null ? Collections.emptyList() : maturities,
                "maturityDate", maturity, "call", calls, "put", puts));
    }

    private static List<Double> strikes(double lastClose) {
        double step = lastClose < 50 ? 1 : lastClose < 200 ? 5 : 10;
        double centre = Math.round(lastClose / step) * step;
        List<Double> strikes = new ArrayList<>();
        for (int i = -SIDE; i <= SIDE; i++) {
            strikes.add(centre + i * step);
        }
        return strikes;
    }

    /**
     * Page mode 2: len strikes centred on the pivot. Other modes: the strikes from the pivot on,
     * len of them (0: all).
     */
    private static List<Double> window(List<Double> strikes, double pivot, int len, int pageMode) {
        int first = 0;
        while (first < strikes.size() && strikes.get(first) < pivot) {
            first++;
        }
        if (len <= 0) {
            return pageMode == 2 ? strikes : strikes.subList(first, strikes.size());
        }
        int from = pageMode == 2 ? Math.max(0, first - len / 2) : first;
        int to = Math.min(strikes.size(), from + len);
        if (pageMode == 2) {
            from = Math.max(0, to - len);
        }
        return strikes.subList(from, to);
    }

    /**
     * The option of the id (usoption and a code that a chain hands out) as the quote server quotes
     * it: priced as its chain prices it now, its terms with the quote's figures; null when no chain
     * holds it.
     */
    QuoteArea.Security security(String id) {
        Matcher m = CODE.matcher(id);
        QuoteArea.Security underlying = m.matches() ? quote.security("us" + m.group(1)) : null;
        if (underlying == null || !maturities.contains(Long.parseLong("20" + m.group(2)))) {
            return null;
        }
        double strike = Long.parseLong(m.group(4)) / 1000.0;
        if (!strikes(underlying.lastClose).contains(strike)) {
            return null;
        }
        LocalDate date = LocalDate.parse("20" + m.group(2), DateTimeFormatter.BASIC_ISO_DATE);
        boolean call = "C".equalsIgnoreCase(m.group(3));
        QuoteArea.Security option = option(underlying, date, strike, call);
        quote.figures.derivative(option.id(), underlying.id(), strike, 100, !call, date.toString());
        return option;
    }

    private static QuoteArea.Security option(QuoteArea.Security underlying, LocalDate date, double strike, boolean call) {
        long days = Math.max(1, ChronoUnit.DAYS.between(LocalDate.now(ZoneOffset.UTC), date));
        double now = price(underlying.price, strike, days, call);
        double last = price(underlying.lastClose, strike, days + 1, call);
        String code = String.format(Locale.ROOT, "%s%s%s%08d", underlying.code,
                date.format(DateTimeFormatter.ofPattern("yyMMdd")), call ? "C" : "P", Math.round(strike * 1000));
        String name = String.format(Locale.ROOT, "%s %s %s %s", underlying.code,
                date.format(DateTimeFormatter.ISO_LOCAL_DATE), strip(strike), call ? "Call" : "Put");
        return new QuoteArea.Security("usoption", code, name, 7, 701, last, now, false);
    }

    private static Map<String, Object> row(QuoteArea.Security o, double strike) {
        return map("market", o.market, "code", o.code, "name", o.name, "strikePrice", strike,
                "quote_data", map("now", o.price, "last_close", o.lastClose, "change", round(o.price - o.lastClose, 2),
                        "roc", o.lastClose == 0 ? 0 : round((o.price - o.lastClose) / o.lastClose * 100, 2)));
    }

    private static double price(double spot, double strike, long days, boolean call) {
        double intrinsic = Math.max(0, call ? spot - strike : strike - spot);
        double time = spot * 0.004 * Math.sqrt(days) * spot / (spot + Math.abs(spot - strike) * 4);
        return round(intrinsic + time, 2);
    }

    private static String strip(double strike) {
        return strike == Math.rint(strike) ? String.valueOf((long) strike) : String.valueOf(strike);
    }
}
