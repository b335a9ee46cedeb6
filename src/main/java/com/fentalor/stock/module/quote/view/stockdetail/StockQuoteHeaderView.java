/*
 * Observes quotes and writes the current price and its change and rate, both coloured by the
 * change's sign through MarketUtils. Quotes without quote data are ignored, leaving the last
 * values shown.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

/**
 * The quote tab's head: the price, its change and rate in the rise or fall colour, and the
 * refresh link of a quote that is not pushed.
 */
public class StockQuoteHeaderView extends LinearLayout {

    private final TextView priceView;
    private final TextView changeView;

    /**
     * Only looked up here; nothing in this class sets its click listener or visibility.
     */
    public final View quoteRefreshView;

    public final Observer<QuoteInfo> quoteInfoObserver = this::showQuote;

    public StockQuoteHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_stock_quote_header, this, true);
        priceView = findViewById(R.id.header_price);
        changeView = findViewById(R.id.header_change);
        quoteRefreshView = findViewById(R.id.header_refresh);
    }

    private void showQuote(QuoteInfo info) {
        QuoteData data = info == null ? null : info.getQuote_data();
        if (data == null) {
            return;
        }
        // One colour, taken from the change, is used for both lines.
        int color = MarketUtils.getPriceColor(data.getChange());
        // Prices under 10 get three decimals and others two: 9.5 shows as 9.500 and 12.3 as 12.30.
        priceView.setText(String.format(Locale.ROOT, data.getNow() < 10 ? "%.3f" : "%.2f", data.getNow()));
        priceView.setTextColor(color);
        // Both figures carry an explicit sign, for example +0.150  +1.52%.
        changeView.setText(String.format(Locale.ROOT, "%+.3f  %+.2f%%", data.getChange(), data.getRoc()));
        changeView.setTextColor(color);
    }
}
