/*
 * Plots several stocks' close series as lines of change from each series' first close, on one
 * shared vertical scale. setKLineNode turns the K-lines into change arrays and legend strings,
 * then asks for a redraw. onDraw scales all lines between the common minimum and maximum, which
 * always include zero, and writes each legend in the band at the top.
 */
package com.fentalor.stock.module.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Several stocks' K-lines on one chart: each stock's closes as its change from its first close, one
 * colour a stock, with a legend of the names and their last change (also the view's content
 * description).
 */
public class MultiKlineView extends View {

    private static final int[] COLORS = {Color.parseColor("#1E6FE8"), Color.parseColor("#E8871E"), Color.parseColor("#7A5AE0")};
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<double[]> changes = new ArrayList<>();
    private final List<String> legends = new ArrayList<>();

    public MultiKlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(UIUtil.dip2px(1.5f));
        textPaint.setTextSize(UIUtil.dip2px(11));
    }

    /**
     * The K-lines by the position of their stock in stocks; keys outside the stocks are left out.
     */
    public void setKLineNode(Map<Integer, List<KLineData>> klines, List<Stock> stocks) {
        changes.clear();
        legends.clear();
        for (int i = 0; i < stocks.size(); i++) {
            List<KLineData> list = klines.get(i);
            // A stock without K-lines gets an empty array, so its legend shows -- and its line has
            // no points.
            double[] change = new double[list == null ? 0 : list.size()];
            for (int j = 0; j < change.length; j++) {
                // Change from the first close: closes of 10, 11 and 9 give 0, 0.1 and -0.1.
                change[j] = list.get(j).getClose() / list.get(0).getClose() - 1;
            }
            changes.add(change);
            legends.add(String.format("%s %s%%", stocks.get(i).getName(),
                    change.length == 0 ? "--" : Utils.reBuildNum(2, change[change.length - 1] * 100)));
        }
        setContentDescription(String.join(" | ", legends));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starting both bounds at zero keeps the zero line inside the range even when all changes
        // share a sign.
        double max = 0;
        double min = 0;
        for (double[] change : changes) {
            for (double value : change) {
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
        }
        // The top band, two text heights tall, holds the legends; the lines use the rest of the
        // height.
        float top = textPaint.getTextSize() * 2;
        float height = getHeight() - top;
        for (int i = 0; i < changes.size(); i++) {
            double[] change = changes.get(i);
            linePaint.setColor(COLORS[i % COLORS.length]);
            textPaint.setColor(COLORS[i % COLORS.length]);
            // The legend of stock i starts at i thirds of the width.
            canvas.drawText(legends.get(i), i * getWidth() / 3f, textPaint.getTextSize(), textPaint);
            Path path = new Path();
            for (int j = 0; j < change.length; j++) {
                // Points spread evenly across the full width; a single point sits at the left
                // edge.
                float x = change.length == 1 ? 0 : j * getWidth() / (float) (change.length - 1);
                // The maximum maps to the top of the line area and the minimum to its bottom, e.g.
                // with a max of 0.1 and a min of -0.1 a change of 0 sits at mid-height. With no
                // spread, all points sit at mid-height.
                float y = max == min ? top + height / 2 : (float) (top + (max - change[j]) / (max - min) * height);
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
