package com.yx.basic.common;

import android.content.Context;

import java.io.File;

/**
 * App-wide settings fixed at start: build mode, channel, language and the app's folders.
 */
public final class Global {

    /**
     * The build this app is: a release build for the broker's clients.
     */
    private static final String BUILD_MODE = "release";

    private static final String CHANNEL = "official";

    public static String APP_DIR = "";
    public static String CACHE_DIR = "";
    public static String DOWNLOAD_DIR = "";
    public static String NATIVE_CAMERA_CACHE = "";

    private static boolean logOpen = true;
    private static boolean ratelsOpen = true;

    private Global() {
    }

    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        APP_DIR = root.getAbsolutePath() + File.separator + "fentalor";
        CACHE_DIR = context.getCacheDir().getAbsolutePath();
        DOWNLOAD_DIR = APP_DIR + File.separator + "download";
        NATIVE_CAMERA_CACHE = APP_DIR + File.separator + "camera";
    }

    public static boolean isReleaseBuildMode() {
        return "release".equals(BUILD_MODE);
    }

    public static boolean isDebugBuildMode() {
        return "debug".equals(BUILD_MODE);
    }

    public static String getBuildModel() {
        return BUILD_MODE;
    }

    public static String getBuildTime() {
        return "";
    }

    public static String getApkChannel() {
        return CHANNEL;
    }

    public static String getChannel() {
        return CHANNEL;
    }

    /**
     * The white-label organisation this app is built for; 0 is none of them.
     */
    public static int getAppType() {
        return 0;
    }

    /**
     * 1 simplified Chinese, 2 traditional Chinese (the default), 3 English.
     */
    public static int getAppLangType() {
        String language = java.util.Locale.getDefault().getLanguage();
        String country = java.util.Locale.getDefault().getCountry();
        if ("en".equals(language)) {
            return 3;
        }
        if ("zh".equals(language) && "CN".equals(country)) {
            return 1;
        }
        return 2;
    }

    public static boolean isLogOpen() {
        return logOpen;
    }

    public static void setLogOpen(boolean open) {
        logOpen = open;
    }

    /**
     * Whether web pages use the offline packages.
     */
    public static boolean isRatelsOpen() {
        return ratelsOpen;
    }

    public static void setRatelsOpen(boolean open) {
        ratelsOpen = open;
    }
}
