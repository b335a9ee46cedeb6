/*
 * Has one static method that turns text into a single-line Base64 string and keeps no state
 * between calls.
 */
package com.fentalor.stock.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes passwords and phone numbers for the wire: Base64 of their UTF-8 bytes, so that no such
 * value travels as plain form text. The server decodes the Base64 to get the value back before it
 * compares it.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    /**
     * "" for a null or empty text.
     */
    public static String encrypt(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // NO_WRAP drops the line breaks Base64 otherwise inserts, keeping the result on one line;
        // every 3 input bytes become 4 characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
