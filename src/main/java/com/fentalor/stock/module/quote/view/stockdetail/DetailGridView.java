/*
 * Builds one cell per distinct label, two cells to a horizontal line, and keeps each label's
 * DetailItem and cell under the same key. On each quote the model fills the items in place, and
 * render copies value, colour, icon and click handler into the cells. setModel must run before
 * bind does anything.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import quote.detail.DetailCallbacks;
import quote.detail.DetailItem;

/**
 * Rows of a quote's figures, two a line: the labels of a model (an IndicatorModel or a chart
 * panel), each filled through the model on every quote.
 */
public class DetailGridView extends LinearLayout {

    /**
     * Insertion order keeps the cells in the order of the labels given.
     */
    private final LinkedHashMap<Integer, DetailItem> items = new LinkedHashMap<>();
    /**
     * Holds a cell for every key of items; render relies on that.
     */
    private final Map<Integer, View> cells = new HashMap<>();
    private DetailCallbacks model;

    public DetailGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public DetailCallbacks getModel() {
        return model;
    }

    /**
     * Lays out the labels' rows, each showing "--" until a quote fills it.
     */
    public void setModel(DetailCallbacks model, int[] labels) {
        this.model = model;
        // Everything from the previous model is dropped before the new layout is built.
        items.clear();
        cells.clear();
        removeAllViews();
        LinearLayout line = null;
        for (int label : labels) {
            // Repeated labels are skipped, so they take no cell.
            if (items.containsKey(label)) {
                continue;
            }
            // An even count starts a new line; the first label always does, so line is set before
            // use. A lone last cell takes the whole line, since its weight is the only one.
            if (items.size() % 2 == 0) {
                line = new LinearLayout(getContext());
                addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            DetailItem item = new DetailItem(label);
            items.put(label, item);
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_grid, line, false);
            ((TextView) cell.findViewById(R.id.detail_title)).setText(item.getTitle());
            line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            cells.put(label, cell);
        }
        render();
    }

    public void bind(QuoteInfo info) {
        if (model != null && info != null) {
            model.processData(info, items);
            render();
        }
    }

    private void render() {
        for (Map.Entry<Integer, DetailItem> entry : items.entrySet()) {
            DetailItem item = entry.getValue();
            View cell = cells.get(entry.getKey());
            TextView value = cell.findViewById(R.id.detail_value);
            value.setText(item.getValue());
            value.setTextColor(item.getValueColor());
            ImageView icon = cell.findViewById(R.id.detail_icon);
            // An icon resource of -1 means no icon.
            icon.setVisibility(item.getIconRes() == -1 ? GONE : VISIBLE);
            if (item.getIconRes() != -1) {
                icon.setImageResource(item.getIconRes());
            }
            cell.setOnClickListener(item.getClickListener());
            // Only cells with a listener take clicks.
            cell.setClickable(item.getClickListener() != null);
        }
    }
}
