/*
 * Draws a horizontal bar cut into segments, one per part that setData takes from a MultiOverview.
 * Each segment is as wide as its share of the parts' sum and is colored from a three-color cycle.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.bean.market.MultiOverview;

/**
 * A bar split into the overview's parts, each its share of the width.
 */
public class MultiPercentBar extends View {

    private static final int[] COLORS = {Color.rgb(230, 69, 69), Color.rgb(160, 160, 160), Color.rgb(39, 174, 96)};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] parts = new float[0];

    public MultiPercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(MultiOverview data) {
        parts = data.getParts();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (float part : parts) {
            total += part;
        }
        float left = 0;
        // The total check skips drawing when the parts sum to zero or there are none, so no width
        // divides by zero. Parts of 2, 1 and 1 on a 400-pixel view give widths 200, 100 and 100.
        for (int i = 0; i < parts.length && total > 0; i++) {
            float width = getWidth() * parts[i] / total;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
            left += width;
        }
    }
}
