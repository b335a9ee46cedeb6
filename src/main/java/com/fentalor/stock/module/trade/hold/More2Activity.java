/*
 * Opens the same function page as MoreActivity, under its own activity class, through the shared
 * start helper.
 */
package com.fentalor.stock.module.trade.hold;

import android.app.Activity;

/**
 * Every function, as a market's function grid opens them.
 */
public class More2Activity extends MoreActivity {

    public static void start(Activity activity, String market, boolean isHome) {
        start(activity, More2Activity.class, market, isHome);
    }
}
