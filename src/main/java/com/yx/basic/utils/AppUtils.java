/*
 * Static Android helpers: a main-thread check, package version lookups, device ids, an su-binary
 * check, and intents for dialing, photo capture and relaunching. Lookups that can fail return ""
 * or 0 rather than throwing. getDeviceId makes a random UUID once and keeps it in shared prefs, so
 * it lasts across restarts but not across clearing app data or reinstalling.
 */
package com.yx.basic.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;

public final class AppUtils {

    /**
     * Fixed paths checked for an su binary; only whether the file exists is tested.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su"};

    private AppUtils() {
    }

    public static boolean isMainThread() {
        // Compares the current thread's looper with the main looper. A background thread without a
        // looper gets null, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A failed package lookup or a null versionName gives "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Gives 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 requests only the basic package info, which holds the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from the settings provider becomes "".
        return id == null ? "" : id;
    }

    /**
     * True when an su binary lies on one of the usual paths.
     */
    public static boolean checkRootDevice() {
        for (String path : SU_PATHS) {
            // Returns true at the first existing path; paths not on the list are never checked.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a non-activity context, such as the application, start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the camera app for a photo written to the file.
     */
    public static Intent buildImageCaptureIntent(Context context, File file) {
        // Creates missing parent directories before the camera app writes the file there.
        file.getParentFile().mkdirs();
        // The Uri from FileUtils.getUriForFile goes into EXTRA_OUTPUT, and the write grant lets
        // the camera app write through it.
        return new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(file, context))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * This installation's id, made once and kept; the servers tell the user's devices apart by it.
     */
    public static String getDeviceId(Context context) {
        String id = SharedPrefsUtils.getTools().getString("key_device_id");
        // An empty stored value means no id yet. The first call creates one and saves it, and
        // every later call returns that saved id.
        if (id.isEmpty()) {
            id = java.util.UUID.randomUUID().toString();
            SharedPrefsUtils.getTools().saveString("key_device_id", id);
        }
        return id;
    }

    /**
     * Starts the app's launcher activity anew in a fresh task.
     */
    public static void relaunchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK with CLEAR_TASK finishes the current task's activities and starts the launcher
        // activity in a new task. The process itself is not restarted.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
