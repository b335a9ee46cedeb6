package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A table's header row: each enabled child is a column title that sorts when tapped. A column's
 * state is 0 (not sorted), 1 or 2 (the two directions); a tap moves the tapped column on (1, 2,
 * then 0 again, or only between 1 and 2 with double status) and resets the others to 0.
 */
public class LandTitleContainer extends LinearLayout {

    private boolean doubleStatus;
    private int selectedIndex = -1;
    private int state;
    private OnStateChangeListener changeListener;

    public LandTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoubleStatus(boolean doubleStatus) {
        this.doubleStatus = doubleStatus;
    }

    public void setChangeListener(OnStateChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Makes the enabled children sort on a tap.
     */
    public void registerListener() {
        for (int i = 0; i < getChildCount(); i++) {
            int index = i;
            getChildAt(i).setOnClickListener(v -> {
                if (v.isEnabled()) {
                    onTitleClick(index);
                }
            });
        }
    }

    private void onTitleClick(int index) {
        int next;
        if (index != selectedIndex) {
            next = 1;
        } else if (doubleStatus) {
            next = state == 1 ? 2 : 1;
        } else {
            next = (state + 1) % 3;
        }
        reSetChildState(index, next);
        if (changeListener != null) {
            changeListener.onStateChanged(index, next);
        }
    }

    /**
     * Shows the column at index in the state, the others unsorted; an index out of the row clears
     * them all.
     */
    public void reSetChildState(int index, int state) {
        selectedIndex = index;
        this.state = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                int shown = i == index ? state : 0;
                ((TextView) child).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        shown == 1 ? R.drawable.ic_sort_desc : shown == 2 ? R.drawable.ic_sort_asc : R.drawable.ic_sort_none, 0);
            }
        }
    }

    public interface OnStateChangeListener {
        void onStateChanged(int index, int state);
    }
}
