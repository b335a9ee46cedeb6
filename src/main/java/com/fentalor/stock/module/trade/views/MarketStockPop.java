/*
 * A full-width, focusable popup for choosing a stock by typing a search key. Each text change asks
 * the quote manager for up to 20 matching stocks in the given markets. On the main thread it then
 * replaces the list with an "all stocks" row followed by the results, and an empty key shows only
 * that row. Tapping a stock posts it on the Rx bus as a StockSelectEvent, tapping the first row
 * posts a null stock, and either tap dismisses the popup.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import event.StockSelectEvent;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Picks the stock the order history is filtered by: typing searches the markets, a tap on a result
 * (or on "all stocks") posts it as a StockSelectEvent.
 */
public class MarketStockPop extends PopupWindow {

    private final EditText searchInput;
    private final SlimAdapter adapter;
    /**
     * The one list the adapter shows: a String header at index 0, then the Stock results. show
     * clears and refills it in place on every update.
     */
    private final List<Object> rows = new ArrayList<>();

    public MarketStockPop(Stock stock, Activity activity, boolean fullScreen, String[] markets, Object extra) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_market_stock, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(activity.getColor(R.color.colorForeground)));
        searchInput = getContentView().findViewById(R.id.et_stock_search);
        RecyclerView recyclerView = getContentView().findViewById(R.id.rv_stocks);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Both row types use the same item layout. The adapter picks the binder by the item's
        // class, so the String header binds to pick(null) and each Stock binds to pick(item).
        adapter = SlimAdapter.create()
                .register(R.layout.item_stock_pick, Stock.class, (item, injector) -> injector
                        .text(R.id.tv_stock_pick, String.format("%s %s", item.getCode(), item.getName()))
                        .clicked(R.id.tv_stock_pick, v -> pick(item)))
                .register(R.layout.item_stock_pick, String.class, (item, injector) -> injector
                        .text(R.id.tv_stock_pick, item)
                        .clicked(R.id.tv_stock_pick, v -> pick(null)))
                .attachTo(recyclerView);
        // Before anything is typed, only the "all stocks" row is shown.
        show(new ArrayList<>());
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    show(new ArrayList<>());
                    return;
                }
                String key = s.toString();
                // Asks for offset 0 and count 20 within markets, so typing "AB" gives at most 20
                // stocks matching "AB".
                QuoteModelHelper.getQuoteManager()
                        .requestStream(QuoteManager.buildStocksStream(key, 0, 20, markets, null, new int[]{1}))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(stream -> {
                            // Answers can arrive out of order, so a result is shown only if its
                            // key still equals the current text. A slow answer for "A" therefore
                            // cannot replace the list for "AB". A null stock list or a failed
                            // request leaves the rows as they were.
                            if (key.equals(searchInput.getText().toString()) && stream.getStocks() != null) {
                                show(stream.getStocks());
                            }
                        }, e -> { });
            }
        });
    }

    private void show(List<Stock> stocks) {
        rows.clear();
        rows.add(searchInput.getContext().getString(R.string.all_stock));
        rows.addAll(stocks);
        adapter.updateData(rows);
    }

    private void pick(Stock stock) {
        // A null stock stands for all stocks. The event is posted before the popup closes.
        SingleManager.getRxBus().post(new StockSelectEvent(stock));
        dismiss();
    }

    /**
     * Keeps the popup above the activity's keyboard.
     */
    public void attach(Activity activity, View anchor) {
        // With ADJUST_RESIZE the window shrinks when the keyboard opens, instead of being covered
        // by it.
        setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public EditText getSearchInput() {
        return searchInput;
    }

    public void showKeyboard() {
        // Focus comes first because showSoftInput acts on the focused view. SHOW_IMPLICIT makes it
        // a request rather than a forced show.
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }
}
