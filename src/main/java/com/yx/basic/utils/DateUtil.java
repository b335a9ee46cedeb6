/*
 * Formats and parses dates for display: millisecond or second timestamps become pattern text,
 * texts become Date objects, and news times become relative labels read from the app's string
 * resources. generateDate is the one parser that getDateByStr and generateDate2 go through. It and
 * changeDateFormat build a fresh SimpleDateFormat with Locale.ROOT on every call, so threads share
 * no formatter state.
 */
package com.yx.basic.utils;

import android.text.TextUtils;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import common.DateFormatter;

/**
 * Dates and times as the screens show them.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * The time in milliseconds in the pattern.
     */
    public static String getStrTimeFormat(long time, String pattern) {
        return DateFormatter.format(new Date(time), pattern);
    }

    /**
     * The date written in the pattern; null when empty or unreadable.
     */
    public static Date generateDate2(String text, String pattern) {
        return generateDate(text, pattern);
    }

    /**
     * A news time (milliseconds) as a row shows it: "just now" within a minute, minutes within an
     * hour, hours within a day, else month, day and time.
     */
    public static String getNewsPublishTime(long time) {
        // Integer division truncates: 59,999 ms is 0 minutes and so "just now", and 150 minutes is
        // 2 hours; a time in the future gives a negative count and also "just now".
        long minutes = (System.currentTimeMillis() - time) / 60000L;
        if (minutes < 1) {
            return BaseApplication.get().getString(R.string.news_just_now);
        }
        if (minutes < 60) {
            return BaseApplication.get().getString(R.string.news_minutes_ago, minutes);
        }
        if (minutes < 24 * 60) {
            return BaseApplication.get().getString(R.string.news_hours_ago, minutes / 60);
        }
        return getStrTimeFormat(time, "MM-dd HH:mm");
    }

    /**
     * The sticky header's time of a news flash, from seconds.
     */
    public static String getStickTimeStr(long seconds) {
        // Seconds are scaled to milliseconds first: 1,500 seconds becomes 1,500,000 ms.
        return getStrTimeFormat(seconds * 1000L, "yyyy-MM-dd HH:mm");
    }

    public static String formatDateToStr(Date date, String pattern) {
        return date == null ? null : DateFormatter.format(date, pattern);
    }

    /**
     * The date written in the pattern; null when empty or unreadable.
     */
    public static Date generateDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // parse reads only as much of the text as the pattern needs and ignores the rest; with
            // the default lenient parsing, out-of-range fields roll over instead of failing.
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A "yyyy-MM-dd" date as a title: in the short pattern within the server date's year, else in
     * the full one.
     */
    public static String getDateByStr(String date, String serverDate, String fullPattern, String shortPattern) {
        Date d = generateDate(date, "yyyy-MM-dd");
        // An empty or unreadable date comes back unchanged, null included.
        if (d == null) {
            return date;
        }
        // The year test compares text, not dates: the date's first four characters must begin
        // serverDate, so serverDate has to start with a four-digit year; a null serverDate always
        // picks the full pattern.
        boolean sameYear = serverDate != null && date.length() >= 4 && serverDate.startsWith(date.substring(0, 4));
        return formatDateToStr(d, sameYear ? shortPattern : fullPattern);
    }

    /**
     * The date in the new pattern; the text as it came when it does not fit the old one.
     */
    public static String changeDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // Parses with fromPattern, then formats that Date with toPattern; both formatters use
            // Locale.ROOT.
            return new SimpleDateFormat(toPattern, Locale.ROOT).format(new SimpleDateFormat(fromPattern, Locale.ROOT).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
