package com.yx.basic.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {

    private DateUtil() {
    }

    public static String formatDateToStr(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.ROOT).format(date);
    }

    /**
     * The date written in the pattern; null when empty or unreadable.
     */
    public static Date generateDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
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
        if (d == null) {
            return date;
        }
        boolean sameYear = serverDate != null && date.length() >= 4 && serverDate.startsWith(date.substring(0, 4));
        return formatDateToStr(d, sameYear ? shortPattern : fullPattern);
    }
}
