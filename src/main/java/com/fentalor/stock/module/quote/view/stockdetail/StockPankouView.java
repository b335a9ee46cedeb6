/*
 * On each quote, picks an indicator model for the stock's kind, swaps the grid to it only when the
 * model's class changes, and then binds the quote. The grade limits how many rows stay visible and
 * is applied again after every swap, since a new model brings new rows. setViewModel empties the
 * grid, so the next quote installs a model afresh.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import app.quote.model.IndicatorModelBasic;
import app.quote.model.IndicatorModelBasicWithLimits;
import app.quote.model.IndicatorModelBreadthTurnover;
import app.quote.model.IndicatorModelBreadthVolume;
import app.quote.model.IndicatorModelOption;
import app.quote.model.IndicatorModelStock;
import app.quote.model.IndicatorModelStockExtended;
import app.quote.model.IndicatorModelWarrant;
import quote.detail.DetailCallbacks;

/**
 * The quote tab's handicap: the detail grid of the model for the stock's kind, which the first
 * quote tells (its type1), filled on every quote. The grade is how many lines show (0 all).
 */
public class StockPankouView extends DetailGridView {

    private int grade;

    public final Observer<QuoteInfo> quoteInfoObserver = this::onQuote;

    public StockPankouView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        // The view model is not kept; an empty model and column list reset the grid for the next
        // stock.
        setModel(null, new int[0]);
    }

    private void onQuote(QuoteInfo info) {
        if (info == null || info.getStock() == null) {
            return;
        }
        DetailCallbacks model = modelFor(info.getStock());
        // Comparing classes keeps the rows when later quotes map to the same kind; a fresh
        // instance is made on every quote but used only on a change.
        if (getModel() == null || getModel().getClass() != model.getClass()) {
            setModel(model, model.initModel());
            updateGrade(grade);
        }
        bind(info);
    }

    public void updateGrade(int grade) {
        this.grade = grade;
        for (int i = 0; i < getChildCount(); i++) {
            // With grade 3, rows 0 to 2 stay visible and the rest are gone; grade 0 shows every
            // row.
            getChildAt(i).setVisibility(grade == 0 || i < grade ? VISIBLE : GONE);
        }
    }

    /**
     * Options, warrants, indexes (HK by turnover, others by volume), funds (A-share ones with their
     * limits) and stocks (US ones with their after-hours trading and structure).
     */
    static DetailCallbacks modelFor(Stock stock) {
        // Options are checked before type1, so they never reach the switch.
        if (stock.isUSStockOpt()) {
            return new IndicatorModelOption();
        }
        switch (stock.getType1()) {
            case 3:
                return new IndicatorModelWarrant();
            case 6:
                return stock.isHKStock() ? new IndicatorModelBreadthTurnover() : new IndicatorModelBreadthVolume();
            case 2:
                return stock.isHSStock() ? new IndicatorModelBasicWithLimits() : new IndicatorModelBasic();
            default:
                return stock.isUSStock() ? new IndicatorModelStockExtended() : new IndicatorModelStock();
        }
    }
}
