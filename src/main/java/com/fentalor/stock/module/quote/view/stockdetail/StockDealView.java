/*
 * Loads today's time-sharing points once, totals the volume traded at each price, and lists the
 * five largest totals. The first quote after creation or after setNeedRequest(true) starts the
 * request, and request clears the flag so later quotes do not ask again. Detaching from the window
 * cancels the request, and attaching again reloads only if a request exists and reports disposed.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The day's trades by price: the five prices that traded most today, from the time-sharing
 * points, asked for again on the quote after a refresh.
 */
public class StockDealView extends LinearLayout {

    private static final String TAG = "StockDealView";
    private static final int ROWS = 5;
    private StockDetailViewModel viewModel;
    /**
     * Starts true, so the first quote after creation loads the trades.
     */
    private boolean needRequest = true;
    private Disposable disposable;

    public final Observer<QuoteInfo> quoteInfoObserver = info -> {
        if (needRequest) {
            request();
        }
    };

    public StockDealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }

    private void request() {
        if (viewModel == null || viewModel.stock == null) {
            return;
        }
        // Cleared before the request goes out, so quotes arriving while it runs do not start a
        // second one.
        needRequest = false;
        String id = viewModel.stock.getId();
        int permission = SingleManager.getUserInfo().getQuotePermission(viewModel.stock.getMarket());
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleTimeSharingStream(Collections.singletonList(viewModel.stock), 1, permission))
                .subscribe(stream -> show(stream.getDataInfos().get(id)), e -> YXLog.e(TAG, e));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no request yet there is nothing to resume here; the first quote does the loading.
        if (disposable != null && disposable.isDisposed()) {
            request();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void show(List<TimeSharingData> points) {
        // Old rows go first, so a null result leaves the list empty.
        removeAllViews();
        if (points == null) {
            return;
        }
        // Grouping by exact price: points at 10.0 with 100 and 50 and one at 10.1 with 200 give
        // 150 at 10.0 and 200 at 10.1.
        Map<Double, Double> byPrice = new TreeMap<>();
        for (TimeSharingData p : points) {
            byPrice.merge(p.getPrice(), p.getVolume(), Double::sum);
        }
        List<Map.Entry<Double, Double>> rows = new ArrayList<>(byPrice.entrySet());
        // Sorted by total volume, largest first, so 10.1 (200) leads 10.0 (150); equal totals keep
        // the TreeMap's price order because List.sort is stable.
        rows.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        // Fewer than five prices show as that many rows.
        for (Map.Entry<Double, Double> row : rows.subList(0, Math.min(ROWS, rows.size()))) {
            TextView line = new TextView(getContext());
            line.setText(getContext().getString(R.string.deal_row, String.format(Locale.ROOT, "%.3f", row.getKey()),
                    String.format(Locale.ROOT, "%.0f", row.getValue())));
            line.setPadding(32, 4, 32, 4);
            addView(line);
        }
    }
}
