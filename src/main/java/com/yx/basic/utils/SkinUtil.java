/*
 * Stores the theme choice under "key_skin_mode" in the default prefs and applies it in two places:
 * the application resources' uiMode and AppCompat's default night mode. isSkinNightMode reads that
 * uiMode back, so it matches the saved choice only after applySkinMode has run.
 */
package com.yx.basic.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;

import com.yx.basic.base.BaseApplication;

public final class SkinUtil {

    private SkinUtil() {
    }

    /**
     * True while the app shows the night theme: the saved mode, or the device's when it follows it.
     */
    public static boolean isSkinNightMode() {
        int mode = BaseApplication.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }


    private static final String KEY_SKIN_MODE = "key_skin_mode";

    public static int getSkinMode() {
        // Gives 0, white, when nothing was saved.
        return SharedPrefsUtils.getTools().getInteger(KEY_SKIN_MODE, 0);
    }

    public static void saveSkinMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(KEY_SKIN_MODE, mode);
        applySkinMode();
    }

    /**
     * Makes the saved mode (0 white, 1 night, 2 the system's) the app's, when saved and at each
     * start: first the app's resources, as the saved language is, then AppCompat's night mode,
     * which the live screens follow.
     */
    public static void applySkinMode() {
        int mode = getSkinMode();
        Resources res = BaseApplication.get().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // Any mode other than 0 or 1 copies the night bits of the system configuration.
        int night = mode == 1 ? Configuration.UI_MODE_NIGHT_YES : mode == 0 ? Configuration.UI_MODE_NIGHT_NO
                : Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Clears only the night bits and sets the chosen ones, keeping the type bits of uiMode:
        // for mode 1, a normal-type NIGHT_NO config becomes normal-type NIGHT_YES.
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | night;
        res.updateConfiguration(config, res.getDisplayMetrics());
        AppCompatDelegate.setDefaultNightMode(mode == 1 ? AppCompatDelegate.MODE_NIGHT_YES
                : mode == 0 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }
}
