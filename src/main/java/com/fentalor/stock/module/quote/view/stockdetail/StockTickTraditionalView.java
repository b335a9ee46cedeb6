/*
 * Adds a line for each successful realtime stream push: the local clock time, the price, and the
 * volume since the previous push, coloured by the change. Lines go on top and the list keeps at
 * most ten. The rows container is found in onFinishInflate, so setViewModel and setMarketStatus
 * rely on the view having been inflated with a tick_rows child.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The tick record: each quote that came (asked for or pushed) as a line of its time, price and
 * the volume traded since the one before, newest on top; under it the delay note with its
 * "more" link.
 */
public class StockTickTraditionalView extends LinearLayout implements LifecycleObserver {

    private static final int ROWS = 10;
    private LinearLayout ticks;
    /**
     * Cumulative volume of the last push; null means the next push is the first and reports 0
     * traded.
     */
    private Double lastVolume;

    public final Observer<RealtimeStream> quoteInfoObserver = this::onStream;

    public StockTickTraditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ticks = findViewById(R.id.tick_rows);
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        // The view model is not kept; switching stocks only clears the lines.
        ticks.removeAllViews();
    }

    /**
     * The trading status the record follows; null (a refresh) starts it again.
     */
    public void setMarketStatus(Integer status) {
        // Any non-null status leaves the record as it is.
        if (status == null) {
            ticks.removeAllViews();
            lastVolume = null;
        }
    }

    private void onStream(RealtimeStream stream) {
        if (stream == null || !stream.isSuccessed() || stream.getInfos().isEmpty()) {
            return;
        }
        QuoteInfo info = stream.getInfos().get(0);
        if (info.getQuote_data() == null || info.getQuote_data().getVolume() == null) {
            return;
        }
        double volume = info.getQuote_data().getVolume();
        // Cumulative volumes of 1000 then 1500 give a first line of 0 and a second of 500.
        double traded = lastVolume == null ? 0 : volume - lastVolume;
        lastVolume = volume;
        TextView line = new TextView(getContext());
        line.setText(String.format(Locale.ROOT, "%s  %.3f  %.0f",
                new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date()), info.getQuote_data().getNow(), traded));
        line.setTextColor(MarketUtils.getPriceColor(info.getQuote_data().getChange()));
        ticks.addView(line, 0);
        // After the insert at 0, index 10 is the eleventh and oldest line, dropped to keep ten.
        if (ticks.getChildCount() > ROWS) {
            ticks.removeViewAt(ROWS);
        }
    }
}
