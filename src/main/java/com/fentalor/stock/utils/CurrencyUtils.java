/*
 * Maps market codes, order status values and date-range indexes to server ids, currency codes and
 * display labels. Labels come from string resources, and date-range labels prefer the order query
 * option sent by the server over the bundled array. All methods are static and keep no state.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp;
import com.yx.basic.base.BaseApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Market and currency text as the broker's servers expect it.
 */
public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    /**
     * A stock symbol in the servers' form: trimmed and upper case ("aapl " gives "AAPL"); "" for
     * null.
     */
    public static String formatSymbol(String symbol) {
        return symbol == null ? "" : symbol.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * The servers' market id: hk 0, us 1, A-shares 2.
     */
    public static int toMarketId(String market) {
        // The comparison is exact: anything other than "hk" or "us", including null or "HK", maps
        // to 2.
        return "hk".equals(market) ? 0 : "us".equals(market) ? 1 : 2;
    }

    /**
     * The label of an order status filter value (null for all statuses).
     */
    public static String getOrderStatusText(String status) {
        // Values are compared as exact strings, so "00" or " 0" does not match "0".
        if (status == null) {
            return ResourceUtils.getString(R.string.order_status);
        }
        switch (status) {
            case "0":
                return ResourceUtils.getString(R.string.traded_all);
            case "3":
                return ResourceUtils.getString(R.string.part_traded);
            case "2":
                return ResourceUtils.getString(R.string.waiting_traded);
            case "7":
                return ResourceUtils.getString(R.string.part_removed);
            case "6":
                return ResourceUtils.getString(R.string.had_removed);
            case "-1":
                return ResourceUtils.getString(R.string.place_order_fail);
            // Any status not listed above gets the traded_scrap label.
            default:
                return ResourceUtils.getString(R.string.traded_scrap);
        }
    }

    /**
     * The label of a quick date range by its index: in the server's order query option, else in
     * R.array.order_date_filter; flag 6 is a custom range.
     */
    public static String getDateFlagText(int dateFlag) {
        // When the server option is present, its list is used even if it is empty; then every flag
        // falls outside it and gets the custom label.
        OrderQueryOptionResp option = AppConfigManager.INSTANCE.getOrderQueryOption();
        List<String> ranges = option != null ? option.getQuickDataList()
                : Arrays.asList(BaseApplication.get().getResources().getStringArray(R.array.order_date_filter));
        // An index outside the list, such as -1, or 6 in a six-entry list, gives the custom-range
        // label.
        return dateFlag >= 0 && dateFlag < ranges.size() ? ranges.get(dateFlag) : ResourceUtils.getString(R.string.diy);
    }

    /**
     * The currency a market trades in: "HKD", "USD" (US and crypto) or "CNY".
     */
    public static String getCurrencyType(String market) {
        // Comparison ignores case, unlike toMarketId; hs, sh and sz all give CNY, and every other
        // code, null included, gives USD.
        if ("hk".equalsIgnoreCase(market)) {
            return "HKD";
        }
        if ("hs".equalsIgnoreCase(market) || "sh".equalsIgnoreCase(market) || "sz".equalsIgnoreCase(market)) {
            return "CNY";
        }
        return "USD";
    }
}
