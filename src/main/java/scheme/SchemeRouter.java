/*
 * The entry point for links already delivered to a screen. isSupported checks the scheme. handle
 * then either switches the main screen's tab itself or passes the link to RouteNavigator, which
 * for a main link reopens the main screen with it.
 */
package scheme;

import android.app.Activity;
import android.net.Uri;

import com.fentalor.stock.enter.MainActivity;

import route.RouteNavigator;

/**
 * Handles a link of the app's own scheme that reached a screen (the main screen's data URI, a
 * push message's link). Main-screen links pick the tab: main_optstocks, main_trade and main_fund,
 * or main?tag= with a tab's tag (price, market, info, trade, me, fund). Other links open their
 * screen through RouteNavigator.
 */
public final class SchemeRouter {

    private static final String[] TAB_TAGS = {"price", "market", "info", "trade", "me", "fund"};

    private SchemeRouter() {
    }

    public static boolean isSupported(String scheme) {
        return "fentaLor-goto".equalsIgnoreCase(scheme);
    }

    /**
     * On the main screen a main-screen link picks its tab (an unknown tag does nothing); anywhere
     * else the link opens its screen.
     */
    public static void handle(Activity activity, Uri uri) {
        // String.valueOf turns a missing host into "null", which matches no target, so the
        // comparisons never see null.
        String target = String.valueOf(uri.getHost());
        if (activity instanceof MainActivity && (target.equals("main") || target.startsWith("main_"))) {
            int tab = tabOf(target, uri.getQueryParameter("tag"));
            // A -1 from an unknown target or tag leaves the current tab unchanged.
            if (tab >= 0) {
                ((MainActivity) activity).selectTab(tab, "");
            }
        } else {
            RouteNavigator.navigate(activity, uri.toString());
        }
    }

    /**
     * The main screen's tab the link picks, -1 for none.
     */
    private static int tabOf(String target, String tag) {
        switch (target) {
            case "main_optstocks":
                // main_optstocks shares index 0 with the price tag, main_trade shares 3 with
                // trade, and main_fund shares 5 with fund.
                return 0;
            case "main_trade":
                return 3;
            case "main_fund":
                return 5;
            case "main":
                // A tag's array index is its tab, so main?tag=info gives 2; a missing tag matches
                // nothing and gives -1.
                for (int i = 0; i < TAB_TAGS.length; i++) {
                    if (TAB_TAGS[i].equals(tag)) {
                        return i;
                    }
                }
                return -1;
            default:
                return -1;
        }
    }
}
