/*
 * Static helpers the economic chart code shares: dp conversion, number and volume text, text
 * placement inside a rect, fixed colours and debug logging. Most are thin wrappers over the app's
 * UI, number and log utilities, and the private constructor keeps the class from being
 * instantiated.
 */
package com.fentalor.stock.module.quote.view.economic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;

import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;

/**
 * Sizes, colours, number formats and text placement of the economic chart.
 */
public final class EconomicChartHelper {

    private EconomicChartHelper() {
    }

    public static int dipToPx(float dp) {
        return UIUtil.dip2px(dp);
    }

    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    public static String formatDecimal(int decimals, double value) {
        return Utils.reBuildNum(decimals, value);
    }

    /**
     * "name: value" with the value as a volume.
     */
    public static String formatLabel(double value, String name) {
        return name + ": " + formatVolume(value);
    }

    /**
     * A volume in K or M above a thousand: 12345 is "12.35K".
     */
    public static String formatVolume(double value) {
        // The size test uses the absolute value so negative changes get the same units: -2,500,000
        // takes the M branch as -2.5 with two decimals.
        double abs = Math.abs(value);
        if (abs >= 1e6) {
            return Utils.reBuildNum(2, value / 1e6) + "M";
        } else if (abs >= 1e3) {
            return Utils.reBuildNum(2, value / 1e3) + "K";
        }
        // Below a thousand the value keeps no decimals.
        return Utils.reBuildNum(0, value);
    }

    /**
     * Draws the text inside the rect at the edge the gravity bits name: 4 or 6 top, 8 or 10
     * bottom, 16 or 18 centre; 2 (in 6, 10, 18...) the right side, else the left; 256 sets the
     * text a quarter of the height from the centre (260 upper, 264 lower, 262 and 266 on the right).
     */
    public static void drawTextInRect(Canvas canvas, Paint paint, String text, Rect rect, int flags) {
        // Font metrics give ascent as a negative offset above the baseline and descent as a
        // positive one below it; every branch turns a wanted position into a baseline.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Bit 2 right-aligns by moving the start left by the text's measured width.
        float x = (flags & 2) != 0 ? rect.right - paint.measureText(text) : rect.left;
        float y;
        // 256 is tested first and 16 before 8, so 24 centres the text and 264 takes the lower
        // quarter; with a rect from 0 to 100 the text centres at 75 for 264 or at 25 for 260.
        if ((flags & 256) != 0) {
            y = rect.centerY() + ((flags & 8) != 0 ? 1 : -1) * rect.height() / 4f - (metrics.ascent + metrics.descent) / 2;
        } else if ((flags & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL) {
            y = rect.centerY() - (metrics.ascent + metrics.descent) / 2;
        } else if ((flags & 8) != 0) {
            // Puts the descent on the rect's bottom edge.
            y = rect.bottom - metrics.descent;
        } else {
            // Puts the top of the ascent on the rect's top edge.
            y = rect.top - metrics.ascent;
        }
        canvas.drawText(text, x, y, paint);
    }

    public static int getPrimaryLineColor() {
        return Color.parseColor("#2F6FE4");
    }

    public static int getSecondaryLineColor() {
        return Color.parseColor("#F5A623");
    }

    public static int getAxisTextColor() {
        return Color.parseColor("#999999");
    }

    public static int getBarColor() {
        return Color.parseColor("#7ED3A1");
    }

    public static void logDebug(String tag, String msg) {
        YXLog.d(tag, msg);
    }
}
