/*
 * Draws a tile map from a list of items. setData stores the items and asks for layout and a
 * redraw. layoutTiles cuts the view into rows of rectangles whose areas follow each item's value,
 * onDraw fills and labels them, and onTouchEvent maps a lifted finger back to the tile under it.
 * Tiles are recomputed from the current size on every draw and every tap, and tile i always
 * belongs to item i.
 */
package com.fentalor.stock.module.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yx.basic.common.SingleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A heat map: one tile a plate, its size by its value, its colour by its change; a tap on a tile is
 * handed on. Tiles are laid in rows, each row as high as its share of the total.
 */
public class HeatMapView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Item> items = new ArrayList<>();
    private final List<RectF> tiles = new ArrayList<>();
    private OnItemClickListener listener;

    public HeatMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setColor(Color.WHITE);
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Red for a rise and green for a fall under the user's colour setting 1, the other way round
     * under green rise; deeper the larger the change (full at 3%), grey when flat.
     */
    public static int getColorByRoc(double roc) {
        if (roc == 0) {
            return Color.rgb(150, 150, 150);
        }
        // Depth runs from 120 for a tiny change to 220 at a change of 3 or more. A change of 1.5
        // gives 120 + 1.5 / 3 * 100 = 170.
        int depth = (int) (120 + Math.min(Math.abs(roc), 3) / 3 * 100);
        // Red when the sign of the change matches the setting: a rise under setting 1, or a fall
        // under any other setting.
        boolean red = roc > 0 == (SingleManager.getUserInfo().getLineColorHk() == 1);
        return red ? Color.rgb(depth, 40, 40) : Color.rgb(30, depth, 60);
    }

    public void setData(List<Item> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        requestLayout();
        invalidate();
    }

    public List<Item> getData() {
        return items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void layoutTiles() {
        tiles.clear();
        double total = 0;
        for (Item item : items) {
            // Negative values count as zero, so such items get a tile of zero width.
            total += Math.max(item.value, 0);
        }
        float top = 0;
        // Each row holds ceil(sqrt(n)) items. For example, 5 items give 3 per row, so one row of 3
        // and one of 2.
        int perRow = Math.max(1, (int) Math.ceil(Math.sqrt(items.size())));
        for (int start = 0; start < items.size(); start += perRow) {
            int end = Math.min(items.size(), start + perRow);
            double rowValue = 0;
            for (int i = start; i < end; i++) {
                rowValue += Math.max(items.get(i).value, 0);
            }
            // Each row's height is its share of the total value. With values 3, 1, 2, 2 in rows of
            // two, both rows sum to 4 of 8 and each takes half the height. If no value is
            // positive, the rows split the height equally.
            float height = total > 0 ? (float) (getHeight() * rowValue / total) : getHeight() / (float) Math.ceil(items.size() / (double) perRow);
            float left = 0;
            for (int i = start; i < end; i++) {
                // Within a row, widths follow each item's share of the row, so values 3 and 1 take
                // three quarters and one quarter of the width. A row with no positive value splits
                // its width evenly.
                float width = rowValue > 0 ? (float) (getWidth() * Math.max(items.get(i).value, 0) / rowValue) : getWidth() / (float) (end - start);
                tiles.add(new RectF(left, top, left + width, top + height));
                left += width;
            }
            top += height;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutTiles();
        for (int i = 0; i < tiles.size(); i++) {
            RectF tile = tiles.get(i);
            fill.setColor(items.get(i).color);
            // Inset by one pixel on each side so that neighbouring tiles show a gap.
            canvas.drawRect(tile.left + 1, tile.top + 1, tile.right - 1, tile.bottom - 1, fill);
            canvas.drawText(items.get(i).name, tile.centerX(), tile.centerY(), text);
            canvas.drawText(items.get(i).text, tile.centerX(), tile.centerY() + text.getTextSize() * 1.2f, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On finger lift, the tiles are recomputed, and every tile that contains the point fires
        // the listener with its item.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            layoutTiles();
            for (int i = 0; i < tiles.size(); i++) {
                if (tiles.get(i).contains(event.getX(), event.getY()) && listener != null) {
                    listener.onItemClick(items.get(i));
                }
            }
        }
        // Returning true for every event keeps the gesture in this view, so the up event arrives.
        return true;
    }

    /**
     * A tile: its name and change text, colour, the data it stands for and the value sizing it.
     */
    public static class Item {
        public final String name;
        public final String text;
        public final int color;
        public final Object data;
        public final double value;

        public Item(String name, String text, int color, Object data, double value) {
            this.name = name;
            this.text = text;
            this.color = color;
            this.data = data;
            this.value = value;
        }

        public Object getData() {
            return data;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }
}
