/*
 * An eagerly built singleton that hands out fixed polling intervals in seconds, plus two static
 * settings. One is the environment id, taken from Global's app type on each call. The other is a
 * changed-environment flag kept in the shared prefs through SharedPrefsUtils. The intervals are
 * constants with no stored setting behind them, so nothing needs setting up first. The flag
 * persists across restarts until it is set to false.
 */
package com.yx.basic.model.setting;

import com.yx.basic.common.Global;
import com.yx.basic.utils.SharedPrefsUtils;

/**
 * App-wide settings: the environment id that picks the HS hosts, and whether the server
 * environment was switched since the main screen last restarted.
 */
public final class GlobalSettingManager {

    private static final String KEY_CHANGED_ENV = "key_changed_env";

    /**
     * Built when the class loads, so get() needs no lock.
     */
    private static final GlobalSettingManager INSTANCE = new GlobalSettingManager();

    private GlobalSettingManager() {
    }

    public static GlobalSettingManager get() {
        return INSTANCE;
    }

    /**
     * Seconds between quote polls of a real-time watch, and of a delayed-quote watch.
     */
    public int getQuoteResendFreq() {
        // A fixed 5 s; no stored setting can change it.
        return 5;
    }

    public int getDelayQuoteRealtimeFreq() {
        // Delayed quotes poll every 15 s, three times the real-time interval.
        return 15;
    }

    /**
     * Seconds between polls of a ranked list (warrants, an option chain).
     */
    public int getRankPallFreq() {
        return 5;
    }

    /**
     * Between polls of the small trends.
     */
    public int getTrendFreq() {
        // A fixed 60 s, the longest interval here.
        return 60;
    }

    /**
     * Between polls of the market pages' rank lists.
     */
    public int getMarketRankRefreshFreq() {
        return 10;
    }

    /**
     * Between polls of a market page's status figures (the derivatives pages' underlying).
     */
    public int getMarketStatusFreq() {
        return 5;
    }

    /**
     * The organisation whose hosts the environments serve; compared with Organization app types.
     */
    public static int getEnvId() {
        return Global.getAppType();
    }

    public static boolean isChangedEnv() {
        // Gives false when the flag was never stored.
        return SharedPrefsUtils.getTools().getBoolean(KEY_CHANGED_ENV, false);
    }

    public static void setChangedEnv(boolean changed) {
        // Stored under key_changed_env, which isChangedEnv reads back.
        SharedPrefsUtils.getTools().saveBoolean(KEY_CHANGED_ENV, changed);
    }
}
