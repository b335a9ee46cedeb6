/*
 * Builds a grid one cell at a time. addItemView appends a name-and-value pair, and setItemValue
 * later fills the value of the cell at that position.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A grid of name and value cells (e.g. a stock's concepts and their change), in columns.
 */
public class HandicapView extends GridLayout {

    public HandicapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a cell with its name; the value is set by setItemValue at the cell's index.
     */
    public void addItemView(String text, boolean clickable, View.OnClickListener listener) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setPadding(0, 12, 24, 12);
        TextView name = new TextView(getContext());
        name.setText(text);
        name.setTextColor(getContext().getColor(R.color.text_primary));
        TextView value = new TextView(getContext());
        value.setGravity(Gravity.END);
        value.setPadding(16, 0, 0, 0);
        cell.addView(name);
        cell.addView(value);
        cell.setClickable(clickable);
        if (clickable) {
            cell.setOnClickListener(listener);
        }
        // A weight of 1 on both row and column, with a width of 0, makes the cells of a row share
        // its width equally.
        GridLayout.LayoutParams params = new GridLayout.LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
        params.width = 0;
        addView(cell, params);
    }

    public void setItemValue(int index, String text, int color) {
        // The index is the cell's order of adding, and the value view is the cell's second child.
        // An index out of range, or a child that isn't such a cell, fails here.
        TextView value = (TextView) ((LinearLayout) getChildAt(index)).getChildAt(1);
        value.setText(text);
        value.setTextColor(color);
    }
}
