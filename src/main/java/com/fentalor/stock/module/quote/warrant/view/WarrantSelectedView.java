/*
 * Shows an underlying's counts of calls, puts, bulls and bears as one line of text formatted from
 * a string resource.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;

/**
 * How many warrants of each type the underlying has: calls and puts, and bulls and bears.
 */
public class WarrantSelectedView extends TextView {

    public WarrantSelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param showCbAd true tells of the CBBCs too
     */
    public void bindData(WarrantTopResponse top, String stockId, boolean showCbAd) {
        // A null response leaves the view's text and visibility as they were.
        if (top == null) {
            return;
        }
        setVisibility(VISIBLE);
        // The resource receives the counts in the order call, put, bull, bear.
        setText(getContext().getString(R.string.warrant_top, top.call, top.put, top.bull, top.bear));
    }
}
