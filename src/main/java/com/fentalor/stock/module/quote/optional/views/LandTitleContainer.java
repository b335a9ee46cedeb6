/*
 * Keeps one sort type and state for a row of title views and redraws every title's sort icon from
 * them. registerListener wires each child to its column number. A click works out the next state
 * and reSetChildState redraws; only then does the listener get the new pair.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A row of sortable column titles. Column i has type i + 1; a tap on a column sorts by it, a tap
 * on the sorted one turns the order (state 1 descending, 2 ascending; 0 unsorted, only without
 * the double status).
 */
public class LandTitleContainer extends LinearLayout {

    private boolean doubleStatus;
    private int type;
    private int state;
    private OnStateChangeListener listener;

    public LandTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call after the children exist; children added later get no listener.
     */
    public void registerListener() {
        for (int i = 0; i < getChildCount(); i++) {
            int column = i + 1;
            getChildAt(i).setOnClickListener(v -> onColumnClick(column));
        }
    }

    public void setDoubleStatus(boolean doubleStatus) {
        this.doubleStatus = doubleStatus;
    }

    public void setChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    private void onColumnClick(int column) {
        // type starts at 0, so the first tap on any column sorts it descending.
        if (column != type) {
            reSetChildState(column, 1);
        } else {
            // For the same column, 1 goes to 2. 2 goes to 0 without the double status and to 1
            // with it. 0 goes to 1.
            reSetChildState(column, state == 1 ? 2 : state == 2 && !doubleStatus ? 0 : 1);
        }
        if (listener != null) {
            // The listener is told after the icons are redrawn, and gets the stored pair.
            listener.onStateChanged(type, state);
        }
    }

    /**
     * Shows the column of the type in the state and the others unsorted.
     */
    public void reSetChildState(int type, int state) {
        this.type = type;
        this.state = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                // Children that are not TextViews still take an index, so column numbers follow
                // child order.
                int icon = i + 1 != type || state == 0 ? R.drawable.ic_sort_none
                        : state == 1 ? R.drawable.ic_sort_desc : R.drawable.ic_sort_asc;
                ((TextView) child).setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            }
        }
    }

    public interface OnStateChangeListener {
        void onStateChanged(int type, int state);
    }
}
