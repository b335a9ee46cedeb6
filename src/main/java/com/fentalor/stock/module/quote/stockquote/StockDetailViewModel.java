/*
 * Holds one detail page's stock and keeps its realtime quote flowing into live data that the page
 * and its tabs observe. loadQuoteInfo opens a single quote watch for the stock at the user's
 * permission level, replacing any earlier one. Each answer goes through onQuote, which updates the
 * quote, sets the page model on the first quote only, and always republishes the raw stream.
 * refreshQuoteLevel recomputes the values that depend on permission, and onCleared closes the
 * watch together with the model.
 */
package com.fentalor.stock.module.quote.stockquote;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.Collections;

import io.reactivex.rxjava3.disposables.Disposable;
import ui.warning.PageModel;

/**
 * The stock of one detail page and its quote, shared by the page's tabs.
 */
public class StockDetailViewModel extends ViewModel {

    private static final String TAG = "StockDetailViewModel";

    /**
     * Set by StockDetailFragment right after creation. loadQuoteInfo and permission() read it, so
     * it must be set before either runs.
     */
    public Stock stock;

    /**
     * The stock whose expired US quote permission the notice bar tells of.
     */
    public Stock tempStock;

    /**
     * Whether the stock trades on the grey market (before its listing).
     */
    public final MutableLiveData<Boolean> greyMarketData = new MutableLiveData<>();

    private final MutableLiveData<QuoteInfo> quoteInfoLiveData = new MutableLiveData<>();

    /**
     * Each answer of the quote watch, asked for or pushed.
     */
    public final MutableLiveData<RealtimeStream> quoteSourceLiveData = new MutableLiveData<>();

    public final MutableLiveData<Boolean> refreshEnabledLiveData = new MutableLiveData<>(true);

    /**
     * Set (to null) when the user asks for a fresh snapshot of a quote that is not pushed.
     */
    public final MutableLiveData<Object> delayInfoLiveData = new MutableLiveData<>();

    public final MutableLiveData<PageModel> pageModelLiveData = new MutableLiveData<>();

    /**
     * The user's quote permission in the stock's market.
     */
    public final MutableLiveData<Integer> levelLiveData = new MutableLiveData<>();

    /**
     * The open watch. Only one is kept, since loadQuoteInfo disposes the previous watch before
     * starting the next.
     */
    private Disposable quoteWatch;

    /**
     * The page's model as a fragment inside it shares it: its StockDetailFragment's, or the
     * fragment's own outside a detail page.
     */
    public static StockDetailViewModel of(Fragment fragment) {
        // Walks up the parent chain to the nearest StockDetailFragment, however deep the fragment
        // is nested. If none is found, the model is scoped to the fragment itself and is a fresh
        // one with no stock set.
        Fragment owner = fragment.getParentFragment();
        while (owner != null && !(owner instanceof StockDetailFragment)) {
            owner = owner.getParentFragment();
        }
        return new ViewModelProvider(owner == null ? fragment : owner).get(StockDetailViewModel.class);
    }

    public Stock getStock() {
        return stock;
    }

    public LiveData<QuoteInfo> getQuoteInfoLiveData() {
        return quoteInfoLiveData;
    }

    /**
     * The quote of the page's stock (its id).
     */
    public LiveData<QuoteInfo> quoteInfo(String code) {
        return quoteInfoLiveData;
    }

    private int permission() {
        return SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
    }

    /**
     * Takes the user's quote permission anew, and with it what the page shows.
     */
    public void refreshQuoteLevel() {
        // permission() reads the user's level again on each call, so a change since the watch
        // began shows here. The running watch keeps the level it started with until loadQuoteInfo
        // runs again.
        levelLiveData.setValue(permission());
        QuoteInfo info = quoteInfoLiveData.getValue();
        // The page model needs a quote's stock, so before the first quote only the level is
        // updated.
        if (info != null) {
            pageModelLiveData.setValue(new PageModel(info.getStock(), permission()));
        }
    }

    /**
     * Watches the stock's quote anew: at once, then at the quote layer's interval.
     */
    public void loadQuoteInfo() {
        if (quoteWatch != null) {
            quoteWatch.dispose();
        }
        RealtimeStream stream = QuoteManager.buildRealtimeStream(Collections.singletonList(stock), 1, permission());
        // The watch is not tied to a view lifecycle: it lives until it is replaced here or
        // onCleared runs.
        quoteWatch = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, QuoteManager.DEFAULT_FREQ)
                .subscribe(this::onQuote, e -> YXLog.e(TAG, e));
    }

    private void onQuote(RealtimeStream stream) {
        if (stream.isSuccessed() && !stream.getInfos().isEmpty()) {
            QuoteInfo info = stream.getInfos().get(0);
            // Checked before setValue, so the page model is built once, on the first successful
            // quote; later quotes update only the quote.
            boolean first = quoteInfoLiveData.getValue() == null;
            quoteInfoLiveData.setValue(info);
            if (first) {
                pageModelLiveData.setValue(new PageModel(info.getStock(), permission()));
            }
        }
        // Set for failed and empty answers too, so observers such as the refresh spinner hear of
        // every answer.
        quoteSourceLiveData.setValue(stream);
    }

    @Override
    protected void onCleared() {
        if (quoteWatch != null) {
            quoteWatch.dispose();
        }
    }
}
