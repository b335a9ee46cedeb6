/*
 * Stateless display helpers: clipboard text, masked phone numbers and e-mail addresses,
 * placeholders for empty text, and number formatting. The rounding methods build each BigDecimal
 * from String.valueOf(value), the shortest decimal text of the double, so 7.765 rounds as written
 * rather than by the binary value nearest it. addCommaForNumStr formats through DecimalFormat with
 * English symbols instead.
 */
package com.yx.basic.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Small helpers on the system services, phone numbers and e-mail addresses masked for display,
 * and numbers formatted for display.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The text on the clipboard, or "" when it holds none.
     */
    public static CharSequence getClipboardText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read; coerceToText also gives text for URI and intent items.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text;
    }

    /**
     * Hides the middle of a phone number: "13812345678" gives "138****5678", "98765432" gives
     * "98****32", as UserInfo shows the user's own. Numbers shorter than 6 digits are shown whole.
     */
    public static String encryptPhoneNumber(String phone) {
        if (phone == null || phone.length() < 6) {
            return phone;
        }
        // Eleven or more digits keep three in front and four behind; shorter numbers keep two and
        // two, so "1234567890" gives "12****90".
        int keep = phone.length() >= 11 ? 3 : 2;
        return phone.substring(0, keep) + "****" + phone.substring(phone.length() - (keep == 3 ? 4 : 2));
    }

    /**
     * Hides the name part of an e-mail address but its first two letters: "alice@mail.com" gives
     * "al***@mail.com". A text without "@" is shown whole.
     */
    public static String encryptEmail(String email) {
        // indexOf <= 0 also covers a text starting with "@", which has no name part to keep.
        if (TextUtils.isEmpty(email) || email.indexOf('@') <= 0) {
            return email;
        }
        int at = email.indexOf('@');
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }

    /**
     * The text, or "--" when it is empty.
     */
    public static String rebuildStringWithNoneEmpty(String text) {
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    /**
     * The number with the given decimals (half up), e.g. reBuildNum(2, 7.765) = "7.77".
     */
    public static String reBuildNum(int scale, double value) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static String reBuildNum(int scale, String value) {
        // Text that is not a number comes back unchanged.
        return isDouble(value) ? reBuildNum(scale, Double.parseDouble(value)) : value;
    }

    /**
     * The number with the given decimals and thousands commas, e.g. 10107.7 gives "10,107.70".
     */
    public static String addCommaForNumStr(int scale, double value) {
        // Scale 2 builds "#,##0.00"; a scale of 0 or less builds "#,##0" with no decimal point.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (scale > 0) {
            pattern.append('.');
            for (int i = 0; i < scale; i++) {
                pattern.append('0');
            }
        }
        // English symbols give "," and "." whatever the device locale; HALF_UP replaces
        // DecimalFormat's default HALF_EVEN, so 2.5 at scale 0 gives "3".
        DecimalFormat format = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * As addCommaForNumStr, with the given text for a zero.
     */
    public static String addCommaForNumStr(int scale, double value, String zero) {
        // -0.0 also equals 0 and gets the zero text.
        return value == 0 ? zero : addCommaForNumStr(scale, value);
    }

    public static boolean isDouble(String text) {
        try {
            Double.parseDouble(text);
            // Null throws NullPointerException and empty text throws NumberFormatException, so
            // both give false; text such as "1e3" counts as a number.
            return !TextUtils.isEmpty(text);
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The number rounded up to the given decimals, e.g. up(1010.001, 2) = 1010.01.
     */
    public static BigDecimal up(double value, int scale) {
        // UP rounds away from zero, so -1010.001 gives -1010.01.
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.UP);
    }

    /**
     * As reBuildNum, with a "+" before a positive number.
     */
    public static String reBuildNumWidthSign(int scale, double value) {
        String text = reBuildNum(scale, value);
        // Zero and negatives get no "+"; a negative keeps the "-" that reBuildNum writes.
        return value > 0 ? "+" + text : text;
    }

    public static double round(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean doubleEqualsZero(double value) {
        // With a tolerance of 1e-9, 0.0000000001 counts as zero.
        return Math.abs(value) < 1e-9;
    }

    /**
     * The number with a comma between each group of three digits: 1234567 is "1,234,567".
     */
    public static String addCommaForLongNum(long num) {
        // Locale.US fixes the separator to a comma; negatives keep their sign, so -1234 gives
        // "-1,234".
        return String.format(java.util.Locale.US, "%,d", num);
    }
}
