/*
 * Static file helpers: a URI another app can open, an APK's package info, deleting folder trees,
 * and reading or writing whole files as UTF-8 text. The deleting methods walk folders depth first
 * and empty each one before deleting it, because a folder that still holds files cannot be
 * deleted.
 */
package com.yx.basic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of the app: content URIs handed to other apps, APK files and folders.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A URI another app may read the file through: the app's FileProvider (authority
     * "<package>.fileprovider") from Android 7 on, a file URI before.
     */
    public static Uri getUriForFile(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException when the file lies outside the paths
            // the provider is configured to share.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The package an APK file holds (its package name and version), or null when there is no
     * such file or it is no APK.
     */
    public static PackageInfo getAPKInfo(String path, Context context) {
        // This check returns null for a missing path or a folder without asking the package
        // manager; flags 0 ask for no extra details.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void clearDirectory(String path) {
        if (path == null) {
            return;
        }
        File[] children = new File(path).listFiles();
        // listFiles gives null when the path is not a folder or cannot be read, and then nothing
        // is deleted.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // The child folder is emptied first, so the delete below can remove it.
                clearDirectory(child.getAbsolutePath());
            }
            child.delete();
        }
    }

    /**
     * The UTF-8 text of an asset file; IOException when the app ships no such asset.
     */
    public static String readStringFromAssets(String path, Context context) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The bytes are gathered whole and decoded once, so a multibyte UTF-8 character split
            // between two 4096-byte reads still decodes correctly.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static void deleteAllFile(File file) {
        // For a plain file listFiles is null, so only the delete below runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static String readStringFromFile(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static String readStringFromFile(String path) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static void writeStringToFile(String text, String path) throws IOException {
        File file = new File(path);
        // Creates any missing parent folders; Files.write then creates the file or truncates an
        // existing one.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
