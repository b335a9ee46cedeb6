/*
 * Keeps all days in one list, newest last, and draws only the window that fits the width, placed
 * by scrollItems. Three chart objects, rebuilt when the data or size changes, split the height and
 * draw that window; the cross line is drawn over them. A touch moves the cross line and reports it
 * through KLineListener; once it passes the touch slop it becomes a drag that scrolls the window
 * instead. Nothing is drawn until the view has both a size and data.
 */
package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import app.chart.economic.EconomicCandleChart;
import app.chart.economic.EconomicVolumeChart;
import app.chart.economic.SellingRatioVolumeChart;

/**
 * A broker's holding history of a stock, oldest day on the left: the holding ratio and the close as
 * two lines, the change in shares held and the short selling as bars under them. A drag scrolls
 * back in time; a touch shows the cross line on a day, hidden again when the finger lifts if
 * auto-hide is on.
 */
public class EconomicView extends View {

    public interface KLineListener {
        void onScrolled(int startIndex, int totalCount, int startX, boolean isRightDirection);

        /**
         * mainIndex is -1 with null data when the cross line goes away; isShowLeft is true when
         * the touch is on the right half of the view.
         */
        void onCrossDataChanged(int mainIndex, CrossData mainData, CrossData lineData, boolean isShowLeft);
    }

    private final List<CrossData> items = new ArrayList<>();
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every day takes itemWidth plus itemSpacing pixels; that pitch converts between x positions,
     * day counts and drag distances.
     */
    private final int itemWidth = UIUtil.dip2px(6);
    private final int itemSpacing = UIUtil.dip2px(2);
    private final int touchSlop;
    private Stock stock;
    private KLineListener listener;
    private boolean autoHideCrossLine;
    private int textHeight = UIUtil.dip2px(20);
    private EconomicCandleChart candleChart;
    private EconomicVolumeChart volumeChart;
    private SellingRatioVolumeChart sellingChart;
    /**
     * How many days the right edge is scrolled back from the latest.
     */
    private int scrollItems;
    private int crossIndex = -1;
    private float downX;
    /**
     * scrollItems at the down event; a drag adds its distance in days to this rather than to the
     * current value.
     */
    private int downScroll;
    private boolean dragging;

    public EconomicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        crossPaint.setColor(Color.GRAY);
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setOnKLineListener(KLineListener listener) {
        this.listener = listener;
    }

    public void setAutoHideCrossLine(boolean autoHide) {
        this.autoHideCrossLine = autoHide;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * The days, oldest first; older days added in front keep the days shown in place.
     */
    public void setData(List<CrossData> data) {
        items.clear();
        items.addAll(data);
        buildCharts();
        invalidate();
    }

    public List<CrossData> getData() {
        return items;
    }

    public void clearData() {
        items.clear();
        scrollItems = 0;
        crossIndex = -1;
        buildCharts();
        invalidate();
    }

    public void clear() {
        clearData();
        stock = null;
    }

    private int visibleCount() {
        // At least one, so an unmeasured view still yields a window; for example 800 px wide at a
        // 16 px pitch shows 50 days.
        return Math.max(1, getWidth() / (itemWidth + itemSpacing));
    }

    public int getStartIndex() {
        // With 120 days, 50 visible and scrollItems 10 the window starts at 60; fewer days than
        // the window clamps the start to 0.
        return Math.max(0, items.size() - visibleCount() - scrollItems);
    }

    public int getEndIndex() {
        // Clamped to the last day, so the window is shorter than visibleCount when there are few
        // days; with an empty list it is -1.
        return Math.min(items.size() - 1, getStartIndex() + visibleCount() - 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildCharts();
    }

    private void buildCharts() {
        int w = getWidth(), h = getHeight();
        // onDraw checks only candleChart, so an empty or unmeasured view draws nothing.
        if (w == 0 || h == 0 || items.isEmpty()) {
            candleChart = null;
            return;
        }
        // With a height of 1000 and textHeight 40: candle area 0 to 600, volume label strip 600 to
        // 640, volume bars 640 to 800, selling strip 800 to 840, selling bars 840 to 1000.
        int candleBottom = h * 6 / 10;
        int volumeBottom = h * 8 / 10;
        candleChart = new EconomicCandleChart(stock, items, new Rect(0, 0, w, candleBottom), new Rect(0, 0, w, 0), textHeight / 2);
        volumeChart = new EconomicVolumeChart(stock, items, new Rect(0, candleBottom + textHeight, w, volumeBottom),
                new Rect(0, candleBottom, w, candleBottom + textHeight), textHeight / 2);
        sellingChart = new SellingRatioVolumeChart(stock, items, new Rect(0, volumeBottom + textHeight, w, h),
                new Rect(0, volumeBottom, w, volumeBottom + textHeight), textHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (candleChart == null) {
            return;
        }
        int start = getStartIndex(), end = getEndIndex();
        candleChart.draw(canvas, 0, start, end, itemWidth, itemSpacing, crossIndex);
        volumeChart.draw(canvas, 0, start, end, itemWidth, itemSpacing, crossIndex);
        sellingChart.draw(canvas, 0, start, end, itemWidth, itemSpacing, crossIndex);
        if (crossIndex >= start && crossIndex <= end) {
            // Centre of the day's slot: with 12 px bars at a 16 px pitch, the day at offset 2 in
            // the window is at 32 + 6 = 38.
            float x = (crossIndex - start) * (itemWidth + itemSpacing) + itemWidth / 2f;
            canvas.drawLine(x, 0, x, getHeight(), crossPaint);
        }
    }

    private int indexAt(float x) {
        // Slot under x counted from the window's start and clamped to its last day; at a 16 px
        // pitch x = 100 falls in slot 6.
        return Math.min(getEndIndex(), getStartIndex() + (int) (x / (itemWidth + itemSpacing)));
    }

    private void showCross(float x) {
        if (items.isEmpty()) {
            return;
        }
        crossIndex = indexAt(x);
        CrossData data = items.get(crossIndex);
        if (listener != null) {
            listener.onCrossDataChanged(crossIndex, data, data, x > getWidth() / 2f);
        }
        invalidate();
    }

    private void hideCross() {
        crossIndex = -1;
        if (listener != null) {
            listener.onCrossDataChanged(-1, null, null, false);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScroll = scrollItems;
                dragging = false;
                // A touch shows the cross line at once and a later drag removes it; returning true
                // keeps the following move and up events coming.
                showCross(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    hideCross();
                }
                if (dragging) {
                    int max = Math.max(0, items.size() - visibleCount());
                    // Dragging right adds days, moving back in time; the result stays between 0
                    // and the count that puts the oldest day at the left edge. At a 16 px pitch a
                    // 50 px drag adds 3 days.
                    scrollItems = Math.max(0, Math.min(max, downScroll + (int) ((event.getX() - downX) / (itemWidth + itemSpacing))));
                    invalidate();
                    if (listener != null) {
                        // Reports the new start, the total and the down position; the flag is true
                        // for a rightward drag.
                        listener.onScrolled(getStartIndex(), items.size(), (int) downX, event.getX() > downX);
                    }
                } else {
                    showCross(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without auto-hide the cross line stays after the finger lifts until a drag hides
                // it or clearData resets it.
                if (autoHideCrossLine && crossIndex >= 0) {
                    hideCross();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
