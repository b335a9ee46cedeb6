/*
 * Inflates a title, a "more" view, a clear view and a flex flow, and draws one chip per stock from
 * its own copy of the list. resetStocks and foldFlow both redraw the whole flow through
 * showStocks, and a chip tap hands its stock to the callback. The more and clear views get no
 * click listener here; callers reach them through getMoreV and getClearV.
 */
package com.fentalor.stock.module.quote.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.google.android.flexbox.FlexboxLayout;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import callbacks.Callback1;

/**
 * A titled flow of stock names (the search history, the popular searches). Folded it shows the
 * first FOLD_COUNT; its "more" view unfolds it, its clear view is the caller's to handle.
 */
public class StockFlowLayout extends LinearLayout {

    public static final int FOLD_COUNT = 8;

    private final TextView titleView;
    private final TextView moreView;
    private final View clearView;
    private final FlexboxLayout flow;
    private final List<Stock> stocks = new ArrayList<>();
    private Callback1<Stock> callBack;
    /**
     * Starts folded.
     */
    private boolean fold = true;

    public StockFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with this view as the parent, so the lookups below find the views inside it.
        LayoutInflater.from(context).inflate(R.layout.view_stock_flow, this, true);
        titleView = findViewById(R.id.tv_flow_title);
        moreView = findViewById(R.id.tv_flow_more);
        clearView = findViewById(R.id.tv_flow_clear);
        flow = findViewById(R.id.flow_stocks);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCallBack(Callback1<Stock> callBack) {
        this.callBack = callBack;
    }

    public View getMoreV() {
        return moreView;
    }

    public View getClearV() {
        return clearView;
    }

    public void showClear(boolean show) {
        clearView.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isFold() {
        return fold;
    }

    public void foldFlow(boolean fold) {
        this.fold = fold;
        showStocks();
    }

    public void resetStocks(List<Stock> list) {
        // The list is copied, so later changes to the caller's list show only after another reset;
        // null empties the flow.
        stocks.clear();
        if (list != null) {
            stocks.addAll(list);
        }
        showStocks();
    }

    private void showStocks() {
        // Every redraw inflates all chips anew.
        flow.removeAllViews();
        // With 12 stocks, folded shows 8 and unfolded shows 12; with 5 stocks, both show 5.
        int shown = fold ? Math.min(FOLD_COUNT, stocks.size()) : stocks.size();
        for (int i = 0; i < shown; i++) {
            Stock stock = stocks.get(i);
            TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_stock_flow, flow, false);
            chip.setText(stock.getName());
            chip.setOnClickListener(v -> {
                // The callback is read at tap time, so it may be set after the stocks.
                if (callBack != null) {
                    callBack.invoke(stock);
                }
            });
            flow.addView(chip);
        }
        // Only more than FOLD_COUNT stocks show the more view: 9 stocks show it and 8 hide it. Its
        // text is the unfold string while folded and the fold string while open.
        moreView.setVisibility(stocks.size() > FOLD_COUNT ? VISIBLE : GONE);
        moreView.setText(fold ? R.string.search_unfold : R.string.search_fold);
    }
}
