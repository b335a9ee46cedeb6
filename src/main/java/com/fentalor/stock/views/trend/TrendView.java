/*
 * Draws a stock's trend points as one stroked polyline scaled to fill the view. onDraw finds the
 * lowest and highest price and spreads the points evenly from the left edge to the right. It maps
 * prices so the low sits on the bottom edge and the high on the top, and takes the stroke colour
 * from MarketUtils for the last price minus the first.
 */
package com.fentalor.stock.views.trend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.utils.MarketUtils;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.List;

/**
 * A small day line of a stock, coloured by whether it ends above where it began.
 */
public class TrendView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TrendData data;

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
    }

    public void setData(TrendData data) {
        this.data = data;
        invalidate();
    }

    public TrendData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two points cannot form a line, and size - 1 below would then divide by zero.
        if (data == null || data.getPoints().size() < 2) {
            return;
        }
        List<TimeSharingData> points = data.getPoints();
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (TimeSharingData point : points) {
            min = Math.min(min, point.getPrice());
            max = Math.max(max, point.getPrice());
        }
        // A flat series would divide by zero, so its range becomes 1 and every point maps to the
        // bottom edge.
        double range = max - min == 0 ? 1 : max - min;
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            // Example: 5 points across a width of 400 px give x = 0, 100, 200, 300 and 400.
            float x = getWidth() * i / (float) (points.size() - 1);
            // Inverted because canvas y grows downward: with min 10, max 12 and a height of 100, a
            // price of 11 lands at y = 50.
            float y = (float) (getHeight() - (points.get(i).getPrice() - min) / range * getHeight());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setColor(MarketUtils.getPriceColor(points.get(points.size() - 1).getPrice() - points.get(0).getPrice()));
        canvas.drawPath(path, paint);
    }

    /**
     * Told when a long press on a trend starts (1) and ends, with the point under the finger.
     */
    public interface LongPressListener {
        void onLongPressing(int state, TimeSharingData data);
    }

    public interface OnLongPressListener extends LongPressListener {
    }
}
