/*
 * Holds static helpers only. Its one helper hashes a whole file with MD5 and writes the digest out
 * as text.
 */
package com.yx.quote.network.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Util {

    private Util() {
    }

    /**
     * The file's MD5 in lower-case hex; null when it cannot be read.
     */
    public static String getFileMD5(File file) {
        try {
            StringBuilder hex = new StringBuilder();
            // The whole file is read into memory at once before it is hashed.
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                // %02x writes a Byte as unsigned two-digit hex, so -1 becomes "ff" and 10 becomes
                // "0a"; the 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
