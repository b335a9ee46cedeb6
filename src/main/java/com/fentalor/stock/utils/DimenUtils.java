/*
 * dp2px and dp perform the same conversion through UIUtil.dip2px; getStatusBarHeight reads the
 * system status_bar_height dimension by name.
 */
package com.fentalor.stock.utils;

import android.content.Context;

import com.yx.basic.utils.UIUtil;

/**
 * Sizes in pixels.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    public static int dp2px(float dp) {
        return UIUtil.dip2px(dp);
    }

    public static int dp(float dp) {
        return UIUtil.dip2px(dp);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so the height falls back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
