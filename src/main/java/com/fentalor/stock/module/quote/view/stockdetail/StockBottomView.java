/*
 * Wires the warning entry to open StockWarningActivity for the view model's stock, and exposes an
 * observer that shows or hides the grey-market mark. The view model is read at tap time, so
 * updateViewModel must come before the entry is tapped.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.StockWarningActivity;

/**
 * The detail page's bottom bar: the entries that act on the page's stock, and the grey-market
 * mark while the stock trades before its listing.
 */
public class StockBottomView extends LinearLayout {

    private StockDetailViewModel viewModel;

    /**
     * Only Boolean.TRUE shows the mark; false or null hides it.
     */
    public final Observer<Boolean> greyMarketLiveData = grey ->
            findViewById(R.id.stock_bottom_grey).setVisibility(Boolean.TRUE.equals(grey) ? VISIBLE : GONE);

    public StockBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set after inflation, when the child views exist.
        findViewById(R.id.stock_bottom_warning).setOnClickListener(v -> StockWarningActivity.start(getContext(), viewModel.stock));
    }

    public void updateViewModel(StockDetailViewModel model, Integer greyType) {
        viewModel = model;
    }

    public StockDetailViewModel getViewModel() {
        return viewModel;
    }

    public void release() {
        viewModel = null;
    }
}
