/*
 * Draws three rectangles side by side, each as wide as its share of the total count, in the rise,
 * flat and fall colours.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * A bar split by how many stocks rose, stayed flat and fell.
 */
public class MarketOverviewView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All zero at first, so nothing is drawn until data arrives; updateData must pass at least
     * three counts.
     */
    private int[] counts = new int[3];

    public MarketOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rise, flat and fall counts.
     */
    public void updateData(int[] counts) {
        this.counts = counts;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = counts[0] + counts[1] + counts[2];
        // A zero total draws nothing and avoids dividing by zero.
        if (total == 0) {
            return;
        }
        int[] colors = {MarketUtils.getRiseColor(), ResourceUtils.getColor(R.color.flat), MarketUtils.getFallColor()};
        float left = 0;
        for (int i = 0; i < 3; i++) {
            // Counts of 60, 20 and 20 on a 500px view give widths of 300, 100 and 100px.
            float width = getWidth() * counts[i] / (float) total;
            paint.setColor(colors[i]);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
            left += width;
        }
    }
}
