/*
 * Extracts a zip stream into a folder entry by entry, closing the stream when done or on failure.
 */
package com.yx.basic.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Unpacks the zip stream into dir, replacing files that exist when overwrite, and closes it.
     */
    public static void unZip(Context context, InputStream zip, String dir, boolean overwrite) throws IOException {
        try (ZipInputStream in = new ZipInputStream(zip)) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(dir, entry.getName());
                String root = new File(dir).getCanonicalPath();
                String path = target.getCanonicalPath();
                // Both paths are made canonical, so "../" parts or links that resolve outside dir
                // end the unpacking with an IOException; entries already written stay.
                if (!path.equals(root) && !path.startsWith(root + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (overwrite || !target.exists()) {
                    target.getParentFile().mkdirs();
                    // Copies only the current entry's bytes, since ZipInputStream ends each entry
                    // at its boundary.
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
