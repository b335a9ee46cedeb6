/*
 * Base of the quote tabs. Before the base class's onCreate runs, it fetches the page's shared
 * StockDetailViewModel and the stock id, so both are already set for everything that follows.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.base.BaseBindFragment;

/**
 * A tab of the stock detail page showing its quote: it shares the page's StockDetailViewModel
 * (its parent StockDetailFragment's) and knows the stock by its id.
 */
public abstract class BaseQuoteFragment<VB extends ViewBinding> extends BaseBindFragment<VB> {

    protected StockDetailViewModel viewModel;

    protected String stockCode;

    protected Fragment analyzeFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        viewModel = StockDetailViewModel.of(this);
        // Null when the shared model has no stock yet.
        stockCode = viewModel.stock == null ? null : viewModel.stock.getId();
        super.onCreate(savedInstanceState);
    }
}
