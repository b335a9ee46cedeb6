/*
 * Watches one index's realtime quote from onStart to onStop and writes its name, price and rate of
 * change as this view's text, coloured by the change. The watch stream comes from the quote
 * manager at its default frequency, with the user's quote permission for the hk market. Each
 * successful, non-empty push redraws the text.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.Collections;
import java.util.Locale;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The Hang Seng Index's price line under the quote, watched while the page shows.
 */
public class StockIndexView extends AppCompatTextView implements DefaultLifecycleObserver {

    private static final String TAG = "StockIndexView";
    /**
     * The running watch, disposed in onStop.
     */
    private Disposable watch;

    public StockIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        int permission = SingleManager.getUserInfo().getQuotePermission("hk");
        watch = QuoteModelHelper.getQuoteManager().beginWatchStream(QuoteManager.buildRealtimeStream(
                        Collections.singletonList(Stock.newStock("hk", "HSI")), 1, permission), QuoteManager.DEFAULT_FREQ)
                .subscribe(stream -> {
                    // Failed or empty pushes leave the last shown text in place.
                    if (stream.isSuccessed() && !stream.getInfos().isEmpty()) {
                        show(stream.getInfos().get(0));
                    }
                }, e -> YXLog.e(TAG, e));
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        if (watch != null) {
            watch.dispose();
        }
    }

    private void show(QuoteInfo info) {
        // The rate carries its sign and a percent sign, so a rate of 1.234 prints as +1.23%.
        setText(String.format(Locale.ROOT, "%s  %.2f  %+.2f%%", info.getStock().getName(),
                info.getQuote_data().getNow(), info.getQuote_data().getRoc()));
        setTextColor(MarketUtils.getPriceColor(info.getQuote_data().getChange()));
    }
}
