/*
 * Shows the stock's name and code from attachStock, then keeps the name and a price line current
 * from the view model's quote LiveData, observed forever between updateViewModel and release. A
 * scroll listener flips the flipper from the name and code child to the price child once the
 * scroll passes this view's height, and flipperRestore goes back to the first. The previous and
 * next arrows are wired only when setToggleConsumer is called.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.util.Consumer;
import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

/**
 * The detail page's title: back, the stock's name above its code (or, once the page scrolled, its
 * price), and the previous/next arrows through the list it was opened from.
 */
public class StockTitleView extends LinearLayout {

    private final TextView nameView;
    private final TextView codeView;
    private final TextView priceView;
    private final ViewFlipper flipper;
    private final View prevView;
    private final View nextView;
    private StockDetailViewModel viewModel;

    /**
     * Held in a field so the same instance can be removed in release.
     */
    private final Observer<QuoteInfo> quoteObserver = this::showQuote;

    /**
     * Shows the price once the vertical scroll exceeds this title's own height; a 120-pixel title
     * flips at y 121.
     */
    public final View.OnScrollChangeListener scrollListener = (v, x, y, oldX, oldY) -> showPrice(y > getHeight());

    public StockTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_stock_title, this, true);
        nameView = findViewById(R.id.stock_title_name);
        codeView = findViewById(R.id.stock_title_code);
        priceView = findViewById(R.id.stock_title_price);
        flipper = findViewById(R.id.stock_title_flipper);
        prevView = findViewById(R.id.stock_title_prev);
        nextView = findViewById(R.id.stock_title_next);
        // The cast fails unless the view's context is an Activity.
        findViewById(R.id.stock_title_back).setOnClickListener(v -> ((Activity) getContext()).onBackPressed());
    }

    public void attachStock(Stock stock) {
        if (stock == null) {
            return;
        }
        // A null or empty name falls back to the code.
        nameView.setText(stock.getName() == null || stock.getName().isEmpty() ? stock.getCode() : stock.getName());
        // Code ABC in market us shows as ABC.US.
        codeView.setText(stock.getCode() + "." + stock.getMarket().toUpperCase(Locale.ROOT));
        // The price stays blank until a quote fills it in.
        priceView.setText("");
    }

    /**
     * Shows the arrows; the consumer gets true for next, false for previous.
     */
    public void setToggleConsumer(Consumer<Boolean> consumer) {
        prevView.setVisibility(VISIBLE);
        nextView.setVisibility(VISIBLE);
        prevView.setOnClickListener(v -> consumer.accept(false));
        nextView.setOnClickListener(v -> consumer.accept(true));
    }

    public void flipperRestore() {
        flipper.setDisplayedChild(0);
    }

    private void showPrice(boolean price) {
        flipper.setDisplayedChild(price ? 1 : 0);
    }

    /**
     * Follows the quote of the page's stock from now on.
     */
    public void updateViewModel(StockDetailViewModel model) {
        // Removes the observer from any earlier model first, so switching stocks never leaves two
        // quote sources feeding the title.
        release();
        viewModel = model;
        if (model != null) {
            attachStock(model.stock);
            // observeForever ignores lifecycles, so the observer stays attached until release is
            // called.
            model.getQuoteInfoLiveData().observeForever(quoteObserver);
        }
    }

    public void release() {
        if (viewModel != null) {
            viewModel.getQuoteInfoLiveData().removeObserver(quoteObserver);
            viewModel = null;
        }
    }

    private void showQuote(QuoteInfo info) {
        if (info == null || info.getStock() == null) {
            return;
        }
        // A quote with no name keeps the one already shown.
        if (info.getStock().getName() != null && !info.getStock().getName().isEmpty()) {
            nameView.setText(info.getStock().getName());
        }
        QuoteData data = info.getQuote_data();
        if (data != null) {
            priceView.setText(String.format(Locale.ROOT, "%.3f  %+.3f  %+.2f%%", data.getNow(), data.getChange(), data.getRoc()));
        }
    }
}
