package com.yx.basic.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * Small helpers on the system services, and phone numbers and e-mail addresses masked for
 * display.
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
        int keep = phone.length() >= 11 ? 3 : 2;
        return phone.substring(0, keep) + "****" + phone.substring(phone.length() - (keep == 3 ? 4 : 2));
    }

    /**
     * Hides the name part of an e-mail address but its first two letters: "alice@mail.com" gives
     * "al***@mail.com". A text without "@" is shown whole.
     */
    public static String encryptEmail(String email) {
        if (TextUtils.isEmpty(email) || email.indexOf('@') <= 0) {
            return email;
        }
        int at = email.indexOf('@');
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }

    /**
     * The number with scale decimals, rounded half up: reBuildNum(2, 1.005) is "1.01".
     */
    public static String reBuildNum(int scale, double value) {
        return new java.math.BigDecimal(String.valueOf(value)).setScale(scale, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * As reBuildNum, with a "+" before a positive number.
     */
    public static String reBuildNumWidthSign(int scale, double value) {
        String text = reBuildNum(scale, value);
        return value > 0 ? "+" + text : text;
    }

    public static double round(double value, int scale) {
        return new java.math.BigDecimal(String.valueOf(value)).setScale(scale, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean doubleEqualsZero(double value) {
        return Math.abs(value) < 1e-9;
    }
}
