/*
 * A static wrapper over one boolean preference. A value never saved reads as true, so the
 * confirmation stays on until setTipEnabled(false) stores otherwise.
 */
package prefs;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * Whether the quick-order confirmation is shown before an order is placed.
 */
public final class QuickOrderPrefs {

    private static final String KEY_TIP_ENABLED = "key_quick_order_tip_enabled";

    private QuickOrderPrefs() {
    }

    public static boolean isTipEnabled() {
        return SharedPrefsUtils.getTools().getBoolean(KEY_TIP_ENABLED, true);
    }

    public static void setTipEnabled(boolean enabled) {
        SharedPrefsUtils.getTools().saveBoolean(KEY_TIP_ENABLED, enabled);
    }
}
