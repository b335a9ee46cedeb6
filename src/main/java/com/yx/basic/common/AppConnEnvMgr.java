/*
 * Stores the chosen environment value as a string in the default prefs and maps it to an
 * Environment singleton and a display name. Every getter rereads prefs, so a switch made by
 * setCurrEnvValue takes effect at the next call.
 */
package com.yx.basic.common;

import com.yx.basic.model.http.env.EnvPrd;
import com.yx.basic.model.http.env.EnvSit;
import com.yx.basic.model.http.env.EnvUat;
import com.yx.basic.model.http.env.Environment;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.SharedPrefsUtils;

/**
 * The server environment the app talks to: "prd" (the default), "sit" or "uat", kept in the
 * default prefs.
 */
public final class AppConnEnvMgr {

    private static final String KEY_CONN_ENV = "key_conn_env";

    private AppConnEnvMgr() {
    }

    public static String getCurrEnvValue() {
        return SharedPrefsUtils.getTools().getString(KEY_CONN_ENV, "prd");
    }

    /**
     * Switching to another environment marks it as changed, so the main screen restarts on it.
     */
    public static void setCurrEnvValue(String value) {
        // value must not be null. Saving the same value again writes nothing and leaves the
        // changed flag alone.
        if (!value.equals(getCurrEnvValue())) {
            SharedPrefsUtils.getTools().saveString(KEY_CONN_ENV, value);
            GlobalSettingManager.setChangedEnv(true);
        }
    }

    public static String getCurrEnvName() {
        return getEnvName(getCurrEnvValue());
    }

    /**
     * The display name of an environment value: "PRD", "SIT" or "UAT".
     */
    public static String getEnvName(String value) {
        if ("sit".equals(value)) {
            return "SIT";
        }
        // Any value other than "sit" or "uat", "dev" for example, shows as "PRD".
        return "uat".equals(value) ? "UAT" : "PRD";
    }

    /**
     * Counts any stored value but "prd" as a test environment, even an unknown one that
     * getEnvironment maps to EnvPrd.
     */
    public static boolean isTestEnv() {
        return !"prd".equals(getCurrEnvValue());
    }

    public static Environment getEnvironment() {
        return getEnvironment(getCurrEnvValue());
    }

    private static Environment getEnvironment(String value) {
        if ("sit".equals(value)) {
            return EnvSit.INSTANCE;
        }
        if ("uat".equals(value)) {
            return EnvUat.INSTANCE;
        }
        return EnvPrd.INSTANCE;
    }
}
