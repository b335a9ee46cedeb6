/*
 * Runs an order form for one stock. The stock arrives as a market and code in the launching
 * intent, is shown in the code field, and is replaced when a StockSelectEvent arrives on the
 * RxBus. Buy and sell both go through onSubmitOrder, which checks the three inputs, builds an
 * EntrustOrderRequest and hands it to onEntrustOrder. That call disables both buttons until the
 * server answers. On success it posts OrderChangedEvent and empties price and quantity but keeps
 * the stock. initBaseView must set the stock field before any click, because currentStock and the
 * search button both read it.
 */
package com.fentalor.stock.module.trade;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.order.DailyMarginStockSearchActivity;
import com.fentalor.stock.module.trade.order.OrderActionNotifier;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import event.StockSelectEvent;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import orderevent.OrderChangedEvent;

/**
 * The order form: a stock (typed, or picked through the daily-margin stock search), a price and a
 * quantity, bought or sold.
 */
public class TradeOrderActivity extends BaseActivity {

    /**
     * KEY_MARKET names the market extra in this activity's own intent and also in the intent that
     * opens the stock search.
     */
    private static final String KEY_MARKET = "key_market";
    private static final String KEY_CODE = "key_code";
    private static final String KEY_ORDER_TYPE = "key_order_type";

    /**
     * The last stock passed to onStockChanged; after initBaseView it is never null, and
     * currentStock compares the typed code against it.
     */
    private Stock stock;
    private EditText codeText;
    private EditText priceText;
    private EditText quantityText;
    private TextView buyButton;
    private TextView sellButton;

    /**
     * Opens the form with order type 0.
     */
    public static void start(Activity activity, Stock stock) {
        startOrder(activity, stock, 0);
    }

    /**
     * Only the market and code travel in the intent; initBaseView rebuilds the Stock from them
     * with Stock.newStock.
     */
    public static void startOrder(Activity activity, Stock stock, int orderType) {
        Intent intent = new Intent(activity, TradeOrderActivity.class);
        intent.putExtra(KEY_MARKET, stock.getMarket());
        intent.putExtra(KEY_CODE, stock.getCode());
        intent.putExtra(KEY_ORDER_TYPE, orderType);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_order;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.trade));
        titleBar.setLeftViewOnClickListener(v -> finish());
        codeText = findViewById(R.id.et_stock_code);
        priceText = findViewById(R.id.et_price);
        quantityText = findViewById(R.id.et_quantity);
        buyButton = findViewById(R.id.btn_buy);
        sellButton = findViewById(R.id.btn_sell);
        // Seeds the stock and the code field from the launch extras before any listener is set, so
        // the search and order clicks always find a stock.
        onStockChanged(Stock.newStock(getIntent().getStringExtra(KEY_MARKET), getIntent().getStringExtra(KEY_CODE)), false);
        // The market is read when the button is clicked, so a stock picked earlier decides which
        // market the search opens with.
        findViewById(R.id.btn_search_stock).setOnClickListener(v -> startActivity(new Intent(this, DailyMarginStockSearchActivity.class)
                .putExtra(KEY_MARKET, stock.getMarket())));
        // Buy sends "1" and "B", sell sends "2" and "S"; the first value is parsed into
        // entrustSide. currentStock is read at click time, so edits to the code field count.
        buyButton.setOnClickListener(v -> onSubmitOrder("1", "B", currentStock(), null));
        sellButton.setOnClickListener(v -> onSubmitOrder("2", "S", currentStock(), null));
        // The subscription is tied to this activity's lifecycle, and observeOn moves each event to
        // the main thread because onStockSelected writes to the code field.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, StockSelectEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<StockSelectEvent>() {
                    @Override
                    public void onNext(StockSelectEvent event) {
                        onStockSelected(event.getStock());
                    }
                });
    }

    /**
     * The picked stock while its code stands; a typed code goes under the form's own market.
     */
    private Stock currentStock() {
        // Example: if the held stock has code 00001 and the field shows " 00001 ", the trimmed
        // text matches and the held stock is reused. Typing 00002 instead builds a new Stock under
        // the intent's market, even when the picked stock came from another market.
        String code = codeText.getText().toString().trim();
        return code.equals(stock.getCode()) ? stock : Stock.newStock(getIntent().getStringExtra(KEY_MARKET), code);
    }

    public String getStockCode(Stock stock) {
        return stock.getCode();
    }

    /**
     * A null stock is dropped, so the form keeps its current stock.
     */
    public void onStockSelected(Stock stock) {
        if (stock != null) {
            onStockChanged(stock, false);
        }
    }

    /**
     * Replaces the held stock and overwrites the code field, so anything typed there is lost.
     */
    public void onStockChanged(Stock stock, boolean switchAccount) {
        this.stock = stock;
        codeText.setText(getStockCode(stock));
    }

    /**
     * Checks first that code, price and quantity are not empty, then parses them. A price of
     * "12.5" with a quantity of "abc" fails Long.parseLong and gets the same incomplete-form toast
     * as an empty field. Nothing is sent unless both parses succeed.
     */
    public void onSubmitOrder(String type, String bizAction, Stock stock, QuoteInfo q) {
        if (TextUtils.isEmpty(stock.getCode()) || TextUtils.isEmpty(priceText.getText()) || TextUtils.isEmpty(quantityText.getText())) {
            Tip.showToastResId(R.string.order_form_incomplete);
            return;
        }
        EntrustOrderRequest request;
        try {
            request = new EntrustOrderRequest(stock.getMarket(), stock.getCode(), Integer.parseInt(type),
                    Double.parseDouble(priceText.getText().toString()), Long.parseLong(quantityText.getText().toString()));
        } catch (NumberFormatException e) {
            Tip.showToastResId(R.string.order_form_incomplete);
            return;
        }
        onEntrustOrder(type, 0, request, null);
    }

    /**
     * The buttons are disabled before subscribing and re-enabled on both the answer and the error
     * path, so a second tap cannot send again while a request is out. When the server refuses, the
     * typed price and quantity stay; only success clears them.
     */
    public void onEntrustOrder(String type, long bizOrderId, EntrustOrderRequest entrustOrderRequest, YXDialog yxDialog) {
        onSubmitStart();
        TradeLoader.get().entrustOrder(entrustOrderRequest).subscribe(response -> {
            onActionDone();
            if (response.isSuccess()) {
                OrderActionNotifier.onSubmitSuccess(null);
                SingleManager.getRxBus().post(new OrderChangedEvent());
                onClear();
            } else {
                Tip.showErrorToast(response.getMsg());
            }
        }, e -> {
            onActionDone();
            Tip.showToastResId(R.string.network_error_try_again);
        });
    }

    /**
     * Undoes onSubmitStart; every exit from onEntrustOrder calls it.
     */
    public void onActionDone() {
        buyButton.setEnabled(true);
        sellButton.setEnabled(true);
    }

    public void onSubmitStart() {
        buyButton.setEnabled(false);
        sellButton.setEnabled(false);
    }

    /**
     * Leaves the code field and the held stock alone, so the next order can reuse the stock.
     */
    public void onClear() {
        priceText.setText("");
        quantityText.setText("");
    }
}
