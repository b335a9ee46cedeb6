/*
 * Maps the plot area, inset by fixed pixel margins, into one slot per bottom label; bars and lines
 * are placed by slot and scaled into the area by y(). The left and right scales are computed
 * separately so the two kinds of series can have different ranges. Nothing is drawn without data
 * or period labels.
 */
package com.fentalor.stock.module.quote.view.finance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;

/**
 * Draws a FinanceChartData: the left-scale series as bars, the right-scale series as lines, the
 * period labels along the bottom, the value labels at the sides, and the zero line when the data
 * takes in zero.
 */
public class FinanceChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FinanceChartData data;
    private String quarterName;

    public FinanceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(24f);
    }

    public void setData(FinanceChartData data) {
        this.data = data;
        invalidate();
    }

    public FinanceChartData getData() {
        return data;
    }

    public void setQuarterName(String quarterName) {
        this.quarterName = quarterName;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        // Margins in pixels: 80 at each side for the value labels, 20 above, and 40 below for the
        // period labels.
        float left = 80, right = getWidth() - 80, top = 20, bottom = getHeight() - 40;
        ChartEntryList periods = data.getEntryList(ChartEntryList.BOTTOM);
        int count = periods == null ? 0 : periods.size();
        if (count == 0 || right <= left) {
            return;
        }
        float step = (right - left) / count;
        // The bar scale always includes 0 so bars grow from a zero baseline, and the 1e-9 floor
        // keeps max above min so y() never divides by zero when all values are equal.
        double min = Math.min(0, data.getMinValue()), max = Math.max(Math.max(0, data.getMaxValue()), min + 1e-9);
        int bars = data.series.size();
        for (int s = 0; s < bars; s++) {
            ChartSeries series = data.series.get(s);
            paint.setColor(series.getColor());
            for (int i = 0; i < series.values.size() && i < count; i++) {
                // Bars fill the middle 60% of the slot, split evenly among the series: with a 100
                // px slot and two series, series 0 spans 20 to 50 and series 1 spans 50 to 80.
                float x = left + step * i + step * 0.2f + step * 0.6f / bars * s;
                canvas.drawRect(x, y(series.values.get(i), min, max, top, bottom), x + step * 0.6f / bars,
                        y(0, min, max, top, bottom), paint);
            }
        }
        // The line scale takes in 0 only with includeZero.
        double lineMin = data.isIncludeZero() ? Math.min(0, data.getLowerBound()) : data.getLowerBound();
        double lineMax = Math.max(data.isIncludeZero() ? Math.max(0, data.getUpperBound()) : data.getUpperBound(), lineMin + 1e-9);
        if (data.isIncludeZero()) {
            paint.setColor(Color.GRAY);
            float zero = y(0, lineMin, lineMax, top, bottom);
            canvas.drawLine(left, zero, right, zero, paint);
        }
        for (ChartSeries series : data.axisSeries) {
            paint.setColor(series.getColor());
            for (int i = 1; i < series.values.size() && i < count; i++) {
                // Each segment joins the centres of slots i-1 and i, so a series needs at least
                // two values to show.
                canvas.drawLine(left + step * (i - 0.5f), y(series.values.get(i - 1), lineMin, lineMax, top, bottom),
                        left + step * (i + 0.5f), y(series.values.get(i), lineMin, lineMax, top, bottom), paint);
            }
        }
        paint.setColor(getContext().getColor(R.color.textColorSecond));
        for (int i = 0; i < count; i++) {
            canvas.drawText(periods.get(i).label, left + step * i + step * 0.2f, getHeight() - 8, paint);
        }
        // Side labels sit at the y of their own value on the matching scale, the left ones at x =
        // 4 and the right ones just past the plot.
        drawSide(canvas, data.getEntryList(ChartEntryList.LEFT), 4, min, max, top, bottom);
        drawSide(canvas, data.getEntryList(ChartEntryList.RIGHT), right + 4, lineMin, lineMax, top, bottom);
    }

    private void drawSide(Canvas canvas, ChartEntryList labels, float x, double min, double max, float top, float bottom) {
        if (labels != null) {
            for (ChartEntry entry : labels) {
                canvas.drawText(entry.label, x, y(entry.value, min, max, top, bottom), paint);
            }
        }
    }

    private static float y(double value, double min, double max, float top, float bottom) {
        // Linear map with min on bottom and max on top; with min 0, max 200, top 20 and bottom 220
        // a value of 50 lands at 170.
        return (float) (bottom - (value - min) / (max - min) * (bottom - top));
    }
}
