package com.fentalor.stock.module.quote.stockquote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.Collections;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The stock of one detail page and its quote, shared by the page's tabs.
 */
public class StockDetailViewModel extends ViewModel {

    private static final String TAG = "StockDetailViewModel";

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

    private Disposable quoteWatch;

    public Stock getStock() {
        return stock;
    }

    public LiveData<QuoteInfo> getQuoteInfoLiveData() {
        return quoteInfoLiveData;
    }

    /**
     * Watches the stock's quote anew: at once, then at the quote layer's interval.
     */
    public void loadQuoteInfo() {
        if (quoteWatch != null) {
            quoteWatch.dispose();
        }
        RealtimeStream stream = QuoteManager.buildRealtimeStream(Collections.singletonList(stock), 1, 0);
        quoteWatch = QuoteModelHelper.getQuoteManager().beginWatchStream(stream, QuoteManager.DEFAULT_FREQ)
                .subscribe(this::onQuote, e -> YXLog.e(TAG, e));
    }

    private void onQuote(RealtimeStream stream) {
        if (stream.isSuccessed() && !stream.getInfos().isEmpty()) {
            quoteInfoLiveData.setValue(stream.getInfos().get(0));
        }
    }

    @Override
    protected void onCleared() {
        if (quoteWatch != null) {
            quoteWatch.dispose();
        }
    }
}
