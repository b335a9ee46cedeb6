package com.yx.basic.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date texts from one pattern to another.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * The date in the new pattern; the text as it came when it does not fit the old one.
     */
    public static String changeDateFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
