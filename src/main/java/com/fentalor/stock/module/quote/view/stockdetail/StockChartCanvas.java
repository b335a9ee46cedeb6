/*
 * Holds either a time-sharing series or a K-line series, never both, because each setter clears
 * both lists before filling one and then invalidates so onDraw repaints. onDraw scales all values
 * to one vertical range, spreads the items evenly across the width, and picks its drawing mode by
 * whether the time-sharing list is empty. The previous close given with a time-sharing series
 * joins that range, so its reference line always fits.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.utils.MarketUtils;
import com.yx.quote.domainmodel.model.quote.data.KLineData;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a time-sharing series (price and average lines over the previous close) or K-line candles.
 */
public class StockChartCanvas extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<TimeSharingData> points = new ArrayList<>();
    private final List<KLineData> bars = new ArrayList<>();
    /**
     * The previous close for time-sharing; setKLine leaves it as it was, but the K-line path never
     * reads it.
     */
    private double base;

    public StockChartCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2);
    }

    /**
     * The points of one or more days, over the close before the first.
     */
    public void setTimeSharing(List<TimeSharingData> data, double prevClose) {
        points.clear();
        bars.clear();
        points.addAll(data);
        base = prevClose;
        invalidate();
    }

    public void setKLine(List<KLineData> data) {
        points.clear();
        bars.clear();
        bars.addAll(data);
        invalidate();
    }

    public int getSeriesSize() {
        // Bars are counted only when no time-sharing points are held, which the setters make mean
        // the K-line series is active; with both empty it is 0.
        return points.isEmpty() ? bars.size() : points.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double max = Double.NEGATIVE_INFINITY;
        double min = Double.POSITIVE_INFINITY;
        for (TimeSharingData p : points) {
            max = Math.max(max, Math.max(p.getPrice(), Math.max(p.getAvg(), base)));
            min = Math.min(min, Math.min(p.getPrice(), Math.min(p.getAvg(), base)));
        }
        for (KLineData b : bars) {
            max = Math.max(max, b.getHigh());
            min = Math.min(min, b.getLow());
        }
        int n = getSeriesSize();
        // Nothing is drawn for an empty series, or when every value is equal (max equals min),
        // which would make the scale divide by zero.
        if (n == 0 || max <= min) {
            return;
        }
        // Each item gets an equal slot: 240 points on a 480-pixel view give w = 2.
        float w = getWidth() / (float) n;
        float h = getHeight();
        double range = max - min;
        if (!points.isEmpty()) {
            paint.setColor(Color.LTGRAY);
            // Y grows downward, so values map as (max - v) / range * h; with max 11, min 10 and h
            // 200, a price of 10.5 lands at y 100.
            float y0 = (float) ((max - base) / range * h);
            canvas.drawLine(0, y0, getWidth(), y0, paint);
            // Segments join neighbours, so a single point draws only the previous-close line.
            for (int i = 1; i < n; i++) {
                TimeSharingData a = points.get(i - 1);
                TimeSharingData b = points.get(i);
                paint.setColor(0xFF2F6BFF);
                canvas.drawLine((i - 1) * w, (float) ((max - a.getPrice()) / range * h), i * w,
                        (float) ((max - b.getPrice()) / range * h), paint);
                paint.setColor(0xFFF5A623);
                canvas.drawLine((i - 1) * w, (float) ((max - a.getAvg()) / range * h), i * w,
                        (float) ((max - b.getAvg()) / range * h), paint);
            }
            return;
        }
        for (int i = 0; i < n; i++) {
            KLineData b = bars.get(i);
            paint.setColor(MarketUtils.getPriceColor(b.getClose() - b.getOpen()));
            float x = i * w + w / 2;
            canvas.drawLine(x, (float) ((max - b.getHigh()) / range * h), x, (float) ((max - b.getLow()) / range * h), paint);
            float top = (float) ((max - Math.max(b.getOpen(), b.getClose())) / range * h);
            float bottom = (float) ((max - Math.min(b.getOpen(), b.getClose())) / range * h);
            // The body spans 70% of its slot and is forced at least 1 pixel tall, so an open equal
            // to the close still shows as a line.
            canvas.drawRect(i * w + w * 0.15f, top, (i + 1) * w - w * 0.15f, Math.max(bottom, top + 1), paint);
        }
    }
}
