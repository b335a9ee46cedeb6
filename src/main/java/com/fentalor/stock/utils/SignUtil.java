/*
 * Hashes the UTF-8 bytes of the text with SHA-256 and writes each of the 32 bytes as two
 * lower-case hex digits, which gives a 64-character string.
 */
package com.fentalor.stock.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs the query of a web page the app opens: the lower-case hex SHA-256 of the text, which the
 * page's server computes again over the same fields to check them.
 */
public final class SignUtil {

    private SignUtil() {
    }

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x keeps the leading zero, so the byte 10 becomes "0a". A negative byte is
                // written from its low 8 bits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
