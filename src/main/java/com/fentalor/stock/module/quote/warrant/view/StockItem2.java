/*
 * Shows an underlying in the warrant list header. setStockInfo fills the name and code from a
 * Stock. bindRealtimeData fills the price and change from the first entry of a realtime stream,
 * and replaces the name with that entry's stock name.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.Locale;

/**
 * The warrant list's underlying: its name and code, and its live price and change.
 */
public class StockItem2 extends LinearLayout {

    private final TextView nameView;
    private final TextView codeView;
    private final TextView priceView;
    private final TextView changeView;

    public StockItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_warrant_stock_item, this, true);
        nameView = findViewById(R.id.tv_stock_name);
        codeView = findViewById(R.id.tv_stock_code);
        priceView = findViewById(R.id.tv_stock_price);
        changeView = findViewById(R.id.tv_stock_change);
    }

    public void setStockInfo(Stock stock) {
        nameView.setText(stock == null ? "" : stock.getName());
        // A null stock blanks both; otherwise code "ABC" in market "us" shows "ABC.US".
        codeView.setText(stock == null ? "" : stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT));
    }

    public void bindRealtimeData(RealtimeStream stream) {
        if (stream.getInfos().isEmpty()) {
            // An empty stream leaves the values last shown in place.
            return;
        }
        nameView.setText(stream.getInfos().get(0).getStock().getName());
        QuoteData quote = stream.getInfos().get(0).getQuote_data();
        priceView.setText(String.format(Locale.ROOT, "%.3f", quote.getNow()));
        // Change and rate both carry a sign: a change of 0.5 with a roc of 1.25 shows "+0.500
        // +1.25%".
        changeView.setText(String.format(Locale.ROOT, "%+.3f %+.2f%%", quote.getChange(), quote.getRoc()));
        // Price and change both take MarketUtils' color for the change, so the two always match.
        priceView.setTextColor(MarketUtils.getPriceColor(quote.getChange()));
        changeView.setTextColor(MarketUtils.getPriceColor(quote.getChange()));
    }
}
