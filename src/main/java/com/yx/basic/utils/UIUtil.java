/*
 * Screen helpers: dp and sp to pixels through the application's display metrics, screen and
 * navigation-bar sizes, and window settings for an activity's dim level, status-bar colour and
 * status-bar icon shade.
 */
package com.yx.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.yx.basic.base.BaseApplication;

public final class UIUtil {

    private UIUtil() {
    }

    private static DisplayMetrics metrics() {
        // Falls back to the system resources while BaseApplication.get() is null, so conversions
        // work before the application exists.
        Resources resources = BaseApplication.get() != null ? BaseApplication.get().getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        // Uses the same rounding with scaledDensity, which also carries the user's font size.
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getWindowScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // Reads the platform dimension for the bar's height, or 0 when the resource is missing; it
        // says nothing about whether the bar is shown.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void checkRadio(RadioGroup group, int id) {
        group.check(id);
    }

    /**
     * Dims the window behind a popup: 1 is undimmed.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Dark status-bar icons, for a light page.
     */
    public static void lightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR here, and AND-NOT in darkMode, change only the light-status-bar flag and keep every
        // other flag already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Light status-bar icons, for a dark page.
     */
    public static void darkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
