/*
 * Formats a date by a pattern. It makes a fresh formatter on every call, so no formatter is shared
 * between threads, and it uses US locale rules for names and digits.
 */
package common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text in a given pattern, such as "yyyy-MM-dd".
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
