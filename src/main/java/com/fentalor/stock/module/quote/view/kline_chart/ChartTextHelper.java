/*
 * Static text drawing for the charts, anchored at a left x and a vertical centre rather than at a
 * baseline.
 */
package com.fentalor.stock.module.quote.view.kline_chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Text on the charts, placed by its left edge and vertical centre.
 */
public final class ChartTextHelper {

    private ChartTextHelper() {
    }

    /**
     * Draws the text from x, centred on y; flags are the gravity bits the callers pass (16 is
     * vertically centred).
     */
    public static void drawText(Canvas canvas, Paint paint, String text, int x, int y, int flags) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Shifting by half of ascent plus descent moves the baseline so the glyph box is centred
        // on y.
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, paint);
    }

    public static float getTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }
}
