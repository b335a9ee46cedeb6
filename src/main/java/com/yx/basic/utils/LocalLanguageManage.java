/*
 * Stores the chosen language code under "key_select_language" in the default prefs and applies it.
 * saveSelectLanguage stores the code and then applies it, applySelectLanguage reapplies the stored
 * code, and both go through applyLanguage.
 */
package com.yx.basic.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The language the user picked (1 simplified Chinese, 2 traditional Chinese, 3 English): saved,
 * and made the app's locale so screens built afterwards use it, again at each start.
 */
public final class LocalLanguageManage {

    private LocalLanguageManage() {
    }

    public static void saveSelectLanguage(Context context, int languageType) {
        SharedPrefsUtils.getTools().saveInteger("key_select_language", languageType);
        applyLanguage(context, languageType);
    }

    /**
     * At the app's start: the language picked before, if any, is made the locale again.
     */
    public static void applySelectLanguage(Context context) {
        int languageType = SharedPrefsUtils.getTools().getInteger("key_select_language", 0);
        // 0 is the default when nothing was ever saved, and then the device locale is left as it
        // is.
        if (languageType != 0) {
            applyLanguage(context, languageType);
        }
    }

    private static void applyLanguage(Context context, int languageType) {
        // Any code other than 1 or 3, 2 included, gives zh-HK.
        Locale locale = languageType == 1 ? Locale.SIMPLIFIED_CHINESE
                : languageType == 3 ? Locale.US : new Locale("zh", "HK");
        // Sets both the JVM default, which Locale-dependent formatting reads, and the application
        // resources' locale, which resource lookups read.
        Locale.setDefault(locale);
        Context app = context.getApplicationContext();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(locale);
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
    }
}
