/*
 * Static helpers for stock screens: rise, fall and flat colors, icons and backgrounds, titles and
 * currency names from codes, and launching routes, web pages, browsers and app stores. Each color
 * helper reads SingleManager.getUserInfo().getLineColorHk() on every call, so results follow the
 * current setting without caching. Navigation runs through handleJump and handleBanner, which
 * dispatch on integer jump types to RouteNavigator, CommonWebViewActivity, InfoDetailActivity or
 * an ACTION_VIEW intent. handleJump first sends a logged-out user to LoginActivity when login is
 * needed, then replays itself from onLoginResult.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.log.YXLog;
import route.RouteNavigator;

import java.util.List;

/**
 * 市场相关的工具类
 */
@SuppressWarnings("PMD.GodClass")
public abstract class MarketUtils {

    /**
     * 获取涨时的颜色资源
     *
     * @return
     */
    public static int getRiseColorRes() {
        // A setting of 1 keeps rise as R.color.rise; any other value swaps the pair, so gains use
        // R.color.fall.
        return SingleManager.getUserInfo().getLineColorHk() == 1 ? R.color.rise
                : R.color.fall;
    }

    /**
     * 获取跌时的颜色资源
     *
     * @return
     */
    public static int getFallColorRes() {
        // Mirror of getRiseColorRes: for the same setting the two always return opposite
        // resources.
        return SingleManager.getUserInfo().getLineColorHk() == 1 ? R.color.fall
                : R.color.rise;
    }

    public static boolean rateApp(Activity activity) {
        // Opens this app's own store page and returns false when the store could not be launched.
        String packageName = activity.getPackageName();
        return openGooglePlay(activity, packageName);
    }

    public static int getTickRiseDrawableRes() {
        // Setting 1 gives the red rise tick and any other value the green one;
        // getTickFallDrawableRes pairs the opposite colors.
        return SingleManager.getUserInfo().getLineColorHk() == 1
                ? R.drawable.ic_tick_rise_red
                : R.drawable.ic_tick_rise_green;
    }

    /**
     * 获取涨跌时文字显示的颜色，未区分主题
     */
    public static int getRiseColor() {
        // Same resource choice as getRiseColorRes, resolved to a color int against the application
        // context.
        return ResourceUtils.getColor(BaseApplication.get(), SingleManager.getUserInfo().getLineColorHk() == 1
                ? R.color.rise
                : R.color.fall);
    }

    public static int getFallColor() {
        return ResourceUtils.getColor(BaseApplication.get(), SingleManager.getUserInfo().getLineColorHk() == 1
                ? R.color.fall
                : R.color.rise);
    }

    public static String getMarketTitle(String mub, String cdType) {
        // A switch on a String throws NullPointerException when cdType is null; codes with no case
        // give an empty title.
        switch (cdType) {
            case "CONCEPT_ALL":
                // Only the concept list depends on mub: "hs" gives panel_concept, and any other
                // value gives concept_all.
                return ResourceUtils.getString(TextUtils.equals(mub, "hs") ? R.string.panel_concept : R.string.concept_all);
            case "DAILYFUNDING_ALL":
                return ResourceUtils.getString(R.string.margin_daily);
            case "CONNECT_ALL":
                return ResourceUtils.getString(R.string.hs_shares_all);
            case "INDUSTRY_ALL":
                return ResourceUtils.getString(R.string.hot_industry);
            case "MKTETF_ALL":
                return ResourceUtils.getString(R.string.hk_etf);
            case "HK_ALL":
                return ResourceUtils.getString(R.string.hk_all);
            case "MAIN_ALL":
                return ResourceUtils.getString(R.string.mainboard_all);
            case "GEM_ALL":
                return ResourceUtils.getString(R.string.gem_all);
            case "HS_ALL":
                return ResourceUtils.getString(R.string.hs_all);
            case "HOTETFSECOND_EBK001":
                return ResourceUtils.getString(R.string.hot_etf);
            case "NEW_ALL":
                return ResourceUtils.getString(R.string.ipo_center);
            case "STAR_ALL":
                return ResourceUtils.getString(R.string.star_all);
            case "US_ALL":
                return ResourceUtils.getString(R.string.us_all);
            default:
                return "";
        }
    }

    /**
     * 获取涨跌的背景drawable
     */
    public static Drawable getPriceBackground(double pricePercent) {
        // A negative change with setting 1 gives the fall background, zero gives the flat one and
        // a positive change the rise one; any other setting swaps rise and fall. For example, -1.2
        // with setting 2 gives shape_bg_stock_price_rise.
        int lineColor = SingleManager.getUserInfo().getLineColorHk();
        int resId;
        if (pricePercent < 0) {
            resId = lineColor == 1 ? R.drawable.shape_bg_stock_price_fall
                    : R.drawable.shape_bg_stock_price_rise;
        } else if (pricePercent == 0) {
            resId = R.drawable.shape_bg_stock_price_flat;
        } else {
            resId = lineColor == 1 ? R.drawable.shape_bg_stock_price_rise
                    : R.drawable.shape_bg_stock_price_fall;
        }
        return ResourceUtils.getDrawable(BaseApplication.get(), resId);

    }

    /**
     * 设置股票文字颜色
     * 判断根据跌涨获取文字颜色
     */
    public static void setPriceTextColor(double mub, TextView view) {
        // Delegates to getPriceColor, so the sign and setting rules of resolvePriceColor apply.
        view.setTextColor(getPriceColor(mub));
    }

    /**
     * @param mub
     * @return
     */
    public static int getPriceColor(double mub) {
        // Resolves against the application context; call resolvePriceColor directly to supply
        // another context.
        return resolvePriceColor(BaseApplication.get(), mub);
    }

    public static int resolvePriceColor(Context context, double mub) {
        // Same sign rule as getPriceBackground: with setting 1, 0.5 gives R.color.rise and -0.5
        // gives R.color.fall, while zero gives R.color.flat under any setting.
        int lineColor = SingleManager.getUserInfo().getLineColorHk();
        int colorRes;
        if (mub < 0) {
            colorRes = lineColor == 1 ? R.color.fall : R.color.rise;
        } else if (mub == 0) {
            colorRes = R.color.flat;
        } else {
            colorRes = lineColor == 1 ? R.color.rise : R.color.fall;
        }
        return ResourceUtils.getColor(context, colorRes);
    }

    public static Drawable getPriceFallIcon() {
        int lineColor = SingleManager.getUserInfo().getLineColorHk();
        // This helper tests for setting 2: 2 gives the red fall icon, and any other value, 1
        // included, gives the green one.
        int resId = lineColor == 2
                ? R.drawable.ic_price_fall_red
                : R.drawable.ic_price_fall_green;
        return ResourceUtils.getDrawable(resId);
    }

    public static Drawable getPriceRiseIcon() {
        int lineColor = SingleManager.getUserInfo().getLineColorHk();
        // Also tests for setting 2: 2 gives green and any other value red, so the rise and fall
        // icons always differ in color.
        int resId = lineColor == 2
                ? R.drawable.ic_price_rise_green
                : R.drawable.ic_price_rise_red;
        return ResourceUtils.getDrawable(resId);
    }

    public static boolean isDisabled() {
        return false;
    }

    public static boolean isSupported() {
        return true;
    }

    public static void openBerichCourse(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Intent intent = new Intent();
            // The intent carries only a deep-link URI. When no installed activity resolves it,
            // startActivity throws ActivityNotFoundException.
            intent.setData(Uri.parse("fentaLor-goto://berich.stock.app/main?tag=course"));
            activity.startActivity(intent);
        } catch (Throwable e) {
            // Every throwable is logged and swallowed; only ActivityNotFoundException is also
            // passed to handleActivityNotFound.
            YXLog.e("launch Beerich Error", e);
            if (e instanceof ActivityNotFoundException) {
                handleActivityNotFound(activity);
            }
        }
    }

    public static void openMarketHome(Activity activity) {

        // Builds the quotes page on the web domain from HttpDomainPath and opens it in the in-app
        // web view with an empty title.
        CommonWebViewActivity.start(activity,
                "", HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index"));
    }

    public static void openMarketQuotes(Activity activity, String market) {
        // The query is appended after the hash fragment, so market is part of the fragment route;
        // for example, "us" gives .../quotes.html#/index?market=us.
        CommonWebViewActivity.start(activity,
                "",
                HttpDomainPath.buildWebUrl(
                        "/transaction/marketing/quotes.html#/index")
                        + "?market=" + market);
    }

    public static int getPriceBackgroundRes(double pricePercent) {
        // Same choice as getPriceBackground, but returns the bg_stock_price_* resource id rather
        // than a drawable; for example, 0.0 gives bg_stock_price_flat.
        int lineColor = SingleManager.getUserInfo().getLineColorHk();
        int resId;
        if (pricePercent < 0) {
            resId = lineColor == 1 ? R.drawable.bg_stock_price_fall
                    : R.drawable.bg_stock_price_rise;
        } else if (pricePercent == 0) {
            resId = R.drawable.bg_stock_price_flat;
        } else {
            resId = lineColor == 1 ? R.drawable.bg_stock_price_rise
                    : R.drawable.bg_stock_price_fall;
        }
        return resId;

    }

    public static int getTickFallDrawableRes() {
        return SingleManager.getUserInfo().getLineColorHk() == 1
                ? R.drawable.ic_tick_fall_green
                : R.drawable.ic_tick_fall_red;
    }

    /**
     * 处理设置界面跳转
     *
     * @param context
     * @param jumpType UserUIConfigResponse.JUMP_EXPLORER, JUMP_APP, JUMP_H5
     * @param adUrl    跳转的url地址
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static void handleJump(Context context, int jumpType, String adUrl, boolean needLogin) {

        // Only BaseActivity contexts are handled: the login path needs its startActivityForResult
        // callback and the browser path casts to it. Any other context does nothing.
        if (!(context instanceof BaseActivity)) {
            return;
        }
        // When login is required but missing, the jump is deferred: LoginActivity starts, and its
        // result reaches onLoginResult, which re-runs handleJump with the same arguments.
        if (needLogin && !SingleManager.getUserInfo().isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);

            ((BaseActivity) context).startActivityForResult(intent, (activity, requestCode, resultCode, data) -> onLoginResult(context, jumpType, adUrl, needLogin, activity, requestCode, resultCode, data));
            return;
        } else {
            // A jump type matching none of the three constants is ignored without logging; an
            // empty adUrl is logged but not opened.
            if (jumpType == UserUIConfigResponse.JUMP_EXPLORER) {
                YXLog.i("YXUtils", "setting" + "类型为外部浏览器页：" + adUrl);
                if (!TextUtils.isEmpty(adUrl)) {
                    // Goes through openInBrowser, which also skips finishing or destroyed
                    // activities and swallows launch failures.
                    openInBrowser((BaseActivity) context, adUrl);
                }
            } else if (jumpType == UserUIConfigResponse.JUMP_APP) {
                YXLog.i("YXUtils", "setting类型为跳转原生:" + adUrl);
                if (!TextUtils.isEmpty(adUrl)) {
                    RouteNavigator.navigate(context, adUrl);
                }
            } else if (jumpType == UserUIConfigResponse.JUMP_H5) {
                YXLog.i("YXUtils", "setting类型为内部H5页:" + adUrl);
                if (!TextUtils.isEmpty(adUrl)) {
                    CommonWebViewActivity.start(context,
                            "", adUrl);
                }
            }

        }
    }

    /**
     * Re-entry happens only on RESULT_OK with the user now logged in, so a cancelled login ends
     * the jump. Because the login check then passes, handleJump does not come back here again.
     */
    private static void onLoginResult(Context context, int jumpType, String adUrl,
                                      boolean needLogin, BaseActivity activity, int requestcode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (SingleManager.getUserInfo().isLogin()) {
                handleJump(context, jumpType, adUrl, needLogin);
            }
        }
    }

    /**
     * 处理banner跳转
     **/
    @SuppressWarnings("checkstyle:MagicNumber")
    public static void handleBanner(Context context,
                                    int jumpType, String adUrl,
                                    String adTitle,
                                    String from) {
        // A null context ends silently; unlike handleJump, any Context is accepted here.
        if (context == null) {
            return;
        }
        // Banner codes: 0 is only logged, 1 and 2 open InfoDetailActivity with that type, 3 opens
        // the in-app web view, 4 opens an external ACTION_VIEW and 5 routes natively. Other values
        // are logged as errors.
        if (jumpType == 0) {
            YXLog.w("YXUtils", "默认Banner类型");
        } else if (jumpType == 1) {
            // For types 1 and 2, adUrl is not passed on; only adTitle and the from tag reach
            // InfoDetailActivity.
            InfoDetailActivity.start(context,
                    "",
                    1, adTitle, null, from);
        } else if (jumpType == 2) {
            InfoDetailActivity.start(context,
                    "",
                    2, adTitle, null, from);
        } else if (jumpType == 5) {
            //跳转原生
            YXLog.i("YXUtils", "banner类型为跳转原生:" + adUrl);
            if (!TextUtils.isEmpty(adUrl)) {
                RouteNavigator.navigate(context, adUrl);
            }
        } else if (jumpType == 3) {
            //内部H5
            YXLog.i("YXUtils", "banner类型为内部H5页:" + adUrl);
            if (!TextUtils.isEmpty(adUrl)) {
                CommonWebViewActivity.start(context,
                        "",
                        adUrl);
            }
        } else if (jumpType == 4) {
            //这跳外部浏览器
            YXLog.i("YXUtils", "banner类型为外部H5页:" + adUrl);
            if (!TextUtils.isEmpty(adUrl)) {
                // startActivity is called here without a try/catch, so a URL no app can open
                // raises ActivityNotFoundException to the caller.
                final Intent intent = new Intent();
                intent.setData(Uri.parse(adUrl));
                intent.setAction("android.intent.action.VIEW");
                context.startActivity(intent);
            }
        } else {
            YXLog.e("YXUtils", "其他未知的banner类型");
        }
    }

    private static void handleActivityNotFound(Activity activity) {
    }

    public static boolean openGooglePlay(Activity activity, String packageName) {
        // The https store link is pinned with setPackage to the store app package, so only that
        // app may handle it. If that app is absent, startActivity throws and the method returns
        // false.
        String googlePlayPath = "https://play.google.com/store/apps/details?id=";
        final String marketPackageName = "com.android.vending";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(googlePlayPath + packageName));
            intent.setPackage(marketPackageName);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            YXLog.e("GOOGLEAPI", e);
        }
        return false;
    }

    public static boolean isHuaweiAppMarketInstalled(Context context) {
        // Checks for one fixed app-market package name through isPackageInstalled.
        return isPackageInstalled(context, "com.huawei.appmarket");
    }

    /**
     * 判断目标应用是否安装在设备上
     *
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean found = false;
        // getInstalledPackages(0) asks for no extra package details; the loop scans the whole list
        // and stops at the first exact name match.
        final PackageManager pm = context.getPackageManager();
        final List<PackageInfo> packageInfoList = pm
                .getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfoList) {
            if (TextUtils.equals(packageInfo.packageName, packageName)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static void openAppMarket(Context context, String packageName, Runnable onFinish) {
        try {
            // An empty package name skips the launch and runs onFinish at once. onFinish also runs
            // when the launch throws, but not after a successful launch.
            if (Check.isEmpty(packageName)) {
                onFinish.run();
            } else {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setPackage("com.huawei.appmarket");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            onFinish.run();
        }
    }

    public static String getCurrencyName(Context context, int cdg) {
        // Codes 0, 1 and 2 map to yuan, US dollar and HK dollar names; any other code gives "--".
        switch (cdg) {
            case 0: {
                return ResourceUtils.getString(context, R.string.chinese_yuan);
            }
            case 1: {
                return ResourceUtils.getString(context, R.string.us_dollar);
            }
            case 2: {
                return ResourceUtils.getString(context, R.string.hk_dollar);
            }
        }
        return "--";
    }

    public static void handleAdBanner(Context context, int jumpType, String schemeUrl, String htmlUrl) {
        // The scheme URL becomes the jump target and the HTML URL fills handleBanner's title slot,
        // with the from tag fixed to "ad_banner".
        handleBanner(context, jumpType, schemeUrl, htmlUrl, "ad_banner");
    }

    public static void handleBannerClick(Context context, int type, String url) {
        // The single url serves both as jump target and as title.
        handleAdBanner(context, type, url, url);
    }

    public static void handleBannerWithLogin(Context context, int type, String url) {
        // Login is required only for the IPO center deep link, and other URLs jump directly. Here
        // type is read as a handleJump constant, not as a banner code.
        handleJump(context, type, url, isIpoCenterLink(url));
    }

    public static boolean isIpoCenterLink(String url) {
        // A String switch throws NullPointerException on a null url; only the exact deep-link
        // string matches.
        switch (url) {
            case "fentaLor-goto://ipo_center":
                return true;
            default:
                return false;
        }
    }

    public static boolean isHuaweiChannel() {
        // Compares the build channel from Global with one fixed channel name.
        return TextUtils.equals(Global.getChannel(), "huaweiplay");
    }

    public static String defaultIfEmpty(String str, String value) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one returns value.
        if (TextUtils.isEmpty(str)) {
            str = value;
        }
        return str;
    }

    public static String getStringOrDefault(String str, int resId) {
        // The resource string is loaded even when str is non-empty and ends up unused.
        return defaultIfEmpty(str, ResourceUtils.getString(resId));
    }

    public static void openUrl(Context context, String url) {
        // A plain ACTION_VIEW with no package. Launch failures are logged and swallowed, so
        // callers get no signal.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            YXLog.e("YXUtils", ex);
        }
    }

    public static void openInBrowser(Activity activity, String url) {
        // Returns early for a gone activity or an empty URL, so callers need not check either.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            final Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            activity.startActivity(intent);
        } catch (Throwable e) {
            YXLog.e("open explorer Error", e);
        }
    }

}
