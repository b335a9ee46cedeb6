/*
 * Reads strings, colours and drawables from either the application context or a given context. The
 * drawable setters size the drawable to the given pixels and place it on one side of a TextView.
 */
package com.fentalor.stock.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yx.basic.base.BaseApplication;
import com.fentalor.stock.R;

/**
 * The app's strings, colours and drawables, read from the application when no screen is at hand.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int resId) {
        return BaseApplication.get().getString(resId);
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Fills the format's placeholders with args in order, so a format "%1$s shares" with "5" gives
     * "5 shares". formatString and getStringFormat return the same result.
     */
    public static String getString(int resId, Object... args) {
        return BaseApplication.get().getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return BaseApplication.get().getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(BaseApplication.get(), resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(BaseApplication.get(), resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Puts the drawable, sized width x height pixels, above the text (a tab's icon).
     */
    public static void setDrawable(Context context, TextView textView, int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds as they are, so without this step the
            // drawable would have no size. A null drawable leaves the top slot empty.
            drawable.setBounds(0, 0, width, height);
        }
        // Passing null for the other slots removes any drawable already on the left, right or
        // bottom.
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    public static String getStringFormat(int resId, Object... args) {
        return BaseApplication.get().getString(resId, args);
    }

    /**
     * Puts the drawable, sized width x height pixels, after the text.
     */
    public static void setDrawableEnd(Context context, TextView textView, int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        // The relative call puts the drawable on the end side: the right in left-to-right text and
        // the left in right-to-left text.
        textView.setCompoundDrawablesRelative(null, null, drawable, null);
    }

    public static android.content.res.ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Puts the drawable, sized width x height pixels, before the text; null takes it away.
     */
    public static void setDrawable(Context context, TextView textView, Drawable drawable, int width, int height) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The number of A-shares open to the Stock Connect, as the tip shows it.
     */
    public static String getStockCount() {
        // Read through the application, so the result is whatever that string resource holds for
        // the current locale.
        return getString(R.string.hs_stock_count);
    }

    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }
}
