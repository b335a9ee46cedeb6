/*
 * A detail grid fixed at construction to the pankou panel's full initModel set, bound with every
 * quote it observes.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import app.chart.PankouChartPanel;

/**
 * The figures beside a chart (the landscape page): the pankou chart panel's full set.
 */
public class StockExtraPankouTraditionalView extends DetailGridView {

    public final Observer<QuoteInfo> quoteInfoObserver = this::bind;

    public StockExtraPankouTraditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PankouChartPanel panel = new PankouChartPanel();
        // The model never changes afterwards, so each quote only refills the same rows.
        setModel(panel, panel.initModel());
    }
}
