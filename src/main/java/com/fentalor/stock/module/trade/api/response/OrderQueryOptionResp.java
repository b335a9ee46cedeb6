/*
 * Works out the bounds of the order-history date picker from a list of quick ranges in days. The
 * constructor sets maxDate to midnight today by the device clock and minDate the longest range
 * earlier. refreshOffsetTime then takes a day from the server, stores how far it lies from the
 * device's midnight in offsetMillis, and recomputes both dates. Later calls to
 * refreshWithOffsetTime therefore stay on the server's calendar. The label methods only format
 * quickRanges through string resources.
 */
package com.fentalor.stock.module.trade.api.response;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The order history's date choices: the quick ranges on offer (in days, shortest first) and the
 * dates a query may span, counted back from today on the server's calendar.
 */
public class OrderQueryOptionResp {

    /**
     * Kept as passed in. The list must not be null, because the constructor already reads it; an
     * empty list gives a range of zero days.
     */
    private final List<Integer> quickRanges;
    /** The server's day minus the device's, in milliseconds. */
    private long offsetMillis;
    private Date minDate;
    private Date maxDate;

    public OrderQueryOptionResp(List<Integer> quickRanges) {
        this.quickRanges = quickRanges;
        refreshWithOffsetTime();
    }

    /**
     * Takes serverTime ("yyyy-MM-dd") as today; an unreadable date keeps the device's.
     */
    public void refreshOffsetTime(String serverTime) {
        try {
            Date serverDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(serverTime);
            // If the server's day is one day ahead of the device's, offsetMillis is 86,400,000
            // (leaving aside a daylight-saving shift), and the dates then count from the server's
            // midnight.
            offsetMillis = serverDay.getTime() - startOfDay(System.currentTimeMillis()).getTime();
        } catch (ParseException | NullPointerException e) {
            // A null or unreadable serverTime resets the offset to zero rather than keeping an
            // earlier one.
            offsetMillis = 0;
        }
        refreshWithOffsetTime();
    }

    /**
     * Sets the dates from today: the latest is today, the earliest the longest range before it.
     */
    public OrderQueryOptionResp refreshWithOffsetTime() {
        Calendar calendar = Calendar.getInstance();
        // Adds the offset to the current instant and then truncates to midnight, so maxDate is
        // always a midnight.
        calendar.setTime(startOfDay(System.currentTimeMillis() + offsetMillis));
        maxDate = calendar.getTime();
        // Example: quickRanges [7, 30, 90] puts minDate 90 days before maxDate, and Calendar.add
        // carries the count across a year end.
        calendar.add(Calendar.DAY_OF_YEAR, -longestRange());
        minDate = calendar.getTime();
        return this;
    }

    public List<Integer> getQuickRanges() {
        return quickRanges;
    }

    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public String getRangeText() {
        return ResourceUtils.getString(R.string.order_query_range_tip, longestRange());
    }

    public List<String> getQuickDataList() {
        List<String> labels = new ArrayList<>();
        for (int days : quickRanges) {
            labels.add(ResourceUtils.getString(R.string.order_query_quick_days, days));
        }
        return labels;
    }

    private int longestRange() {
        // Collections.max does not depend on order, so the list need not be sorted.
        return quickRanges.isEmpty() ? 0 : Collections.max(quickRanges);
    }

    private static Date startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
