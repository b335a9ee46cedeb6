/*
 * Turns a link into an explicit Intent chosen by its host, the target. Each known target sets a
 * screen's class name as a string, with extras taken from the link's query or fixed. buildIntent
 * returns null for anything it cannot place, and navigate turns that null into a warning log, so
 * callers need no checks. Because screens are named by string, only the package manager lookup at
 * the end decides whether one exists.
 */
package route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fentalor.stock.R;
import com.fentalor.stock.module.option.OptionSearchActivity;
import com.yx.basic.utils.log.YXLog;

/**
 * Opens the app's own links, "fentaLor-goto://target?params" as the app builds them. Each target
 * names a screen of the app; a link of another scheme, a target with no screen, or a screen that
 * is not registered, does nothing. The main-screen targets (main?tag=, main_optstocks,
 * main_trade, main_fund) go to the main screen with the link, where SchemeRouter picks the tab.
 */
public final class RouteNavigator {

    private static final String TAG = "RouteNavigator";
    private static final String SCHEME = "fentaLor-goto";
    private static final String PACKAGE = "com.fentalor.stock.";

    private RouteNavigator() {
    }

    /**
     * The intent that opens the link's screen, or null when there is none.
     */
    public static Intent buildIntent(Context context, String url) {
        // No context or an empty link gives null before any parsing.
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String target = uri.getHost();
        // The scheme compares case-insensitively, and a link without a host has no target.
        if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || target == null) {
            return null;
        }
        Intent intent = new Intent();
        if (target.equals("main") || target.startsWith("main_")) {
            // Any host starting with "main_" lands here, whether SchemeRouter knows it or not.
            // CLEAR_TOP with SINGLE_TOP reuses a running main screen, which receives the link as a
            // new intent instead of a second copy starting.
            intent.setClassName(context, PACKAGE + "enter.MainActivity").setData(uri)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (target.equals("user_login")) {
            intent.setClassName(context, PACKAGE + "module.user.LoginActivity");
        } else if (target.equals("webview")) {
            // The page URL is the rest of the link, taken as written: it has a query of its own.
            int start = url.indexOf("url=");
            // indexOf searches the whole link, so the first "url=" anywhere wins. For example,
            // "webview?url=a?b=1" hands over "a?b=1", and a link without one passes an empty URL.
            intent.setClassName(context, PACKAGE + "module.web.CommonWebViewActivity")
                    .putExtra("key_title", "")
                    .putExtra("key_url", start < 0 ? "" : url.substring(start + 4));
        } else if (target.equals("ipo_center")) {
            intent.setClassName(context, PACKAGE + "module.quote.market.NewStockCenterActivity");
        } else if (target.equals("internal_information")) {
            // A link without newsid passes null as the news id.
            intent.setClassName(context, PACKAGE + "module.web.InfoDetailActivity")
                    .putExtra("key_title", "")
                    .putExtra("key_news_id", uri.getQueryParameter("newsid"));
        } else if (target.equals("option_search")) {
            intent.setClassName(context, PACKAGE + "module.option.OptionSearchActivity");
        } else if (target.equals("intraday_stocks")) {
            intent.setClassName(context, PACKAGE + "module.quote.optional.OptIntradayStockActivity")
                    .putExtra("argMarket", uri.getQueryParameter("market"));
        } else if (target.equals("hk_etf")) {
            intent.setClassName(context, PACKAGE + "module.quote.market.HkEtfRankActivity")
                    .putExtra("market", "hk").putExtra("platecode", "MKTETF_ALL").putExtra("SORT_TYPE", 1);
        } else if (target.equals("range_rank")) {
            String market = uri.getQueryParameter("market");
            // market "us" gives US_ALL and "hs" gives HS_ALL; anything else, a missing market
            // included, gives HK_ALL.
            intent.setClassName(context, PACKAGE + "module.quote.market.RangeRankActivity")
                    .putExtra("market", market).putExtra("SORT_TYPE", 1)
                    .putExtra("platecode", "us".equals(market) ? "US_ALL" : "hs".equals(market) ? "HS_ALL" : "HK_ALL");
        } else if (target.equals("market_rank")) {
            String rankCode = uri.getQueryParameter("rankCode");
            // A rank code starting with US, such as US_ALL, sets market "us"; any other code, or
            // none, sets "hk". The code itself is the plate.
            intent.setClassName(context, PACKAGE + "module.quote.market.StockRankListActivity")
                    .putExtra("market", rankCode != null && rankCode.startsWith("US") ? "us" : "hk")
                    .putExtra("platecode", rankCode).putExtra("SORT_TYPE", 1);
        } else if (target.equals("adr") || target.equals("pre_after_rank") || target.equals("stock_screener")) {
            // No screen of their own: the full rank list of the HK stocks with US ADRs, of the US
            // market (its latest prices, the extended hours' included), or of the market to screen.
            String market = target.equals("pre_after_rank") ? "us" : uri.getQueryParameter("market");
            // adr always uses ADR_ALL with the link's market. pre_after_rank forces market "us"
            // and so US_ALL. stock_screener maps its market as range_rank does.
            intent.setClassName(context, PACKAGE + "module.quote.market.StockRankListActivity")
                    .putExtra("market", market).putExtra("SORT_TYPE", 1)
                    .putExtra("platecode", target.equals("adr") ? "ADR_ALL"
                            : "us".equals(market) ? "US_ALL" : "hs".equals(market) ? "HS_ALL" : "HK_ALL")
                    .putExtra("title", context.getString(target.equals("adr") ? R.string.hk_adrs
                            : target.equals("pre_after_rank") ? R.string.pre_after_rank : R.string.stock_picker_title));
        } else {
            return null;
        }
        // A class name that no installed activity answers to also gives null, so navigate never
        // starts an unknown component.
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    /**
     * Opens the link's screen; a link with none does nothing.
     */
    public static void navigate(Context context, String url) {
        Intent intent = buildIntent(context, url);
        if (intent == null) {
            YXLog.w(TAG, "no screen for " + url);
            return;
        }
        // The component is always set above, so getComponent is not null here. For this screen the
        // built intent is dropped and launch opens it instead.
        if (OptionSearchActivity.class.getName().equals(intent.getComponent().getClassName())) {
            // The option search opens through its permission gate.
            OptionSearchActivity.launch(context, 0, null);
            return;
        }
        // An activity started from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
