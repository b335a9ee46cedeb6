/*
 * Shows one order, opened with a market and an order id. It queries TradeLoader for that id and
 * writes the result into tv_page_content as a single multi-line text. A failed response or one
 * without data shows the response message instead.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.Locale;

import observer.ResponseObserver;

/**
 * One order of the history: its stock, what it asked, what was filled, its status and date.
 */
public class OrderDetailActivity extends BaseActivity {

    private static final String KEY_MARKET = "key_market";
    private static final String KEY_ORDER_ID = "key_order_id";

    public static void start(Context context, String market, long orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(KEY_MARKET, market);
        intent.putExtra(KEY_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_page;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.order_detail));
        titleBar.setLeftViewOnClickListener(v -> finish());
        TextView content = findViewById(R.id.tv_page_content);
        // The order id defaults to 0 when the extra is missing.
        TradeLoader.get().queryOrderDetail(getIntent().getLongExtra(KEY_ORDER_ID, 0))
                .subscribe(new ResponseObserver<BaseResponse<TradeOrderResponse.ListBean>>() {
                    @Override
                    public void onNext(BaseResponse<TradeOrderResponse.ListBean> response) {
                        TradeOrderResponse.ListBean order = response.getData();
                        // A failure and a success without data both end here and show the server
                        // message.
                        if (!response.isSuccess() || order == null) {
                            content.setText(response.getMsg());
                            return;
                        }
                        // Locale.ROOT keeps the decimal point as '.' whatever the device locale.
                        // The lines read: code, name and market; side, then price to three
                        // decimals times quantity; the filled quantity; the status; the date and
                        // time. For example, price 12.5 with quantity 200 on a buy order gives
                        // "Buy 12.500 x 200". An entrustSide of 1 is buy and any other value is
                        // sell.
                        content.setText(String.format(Locale.ROOT, "%s %s (%s)\n%s %.3f x %d\n%s %d\n%s\n%s %s",
                                order.stockCode, order.stockName, order.market,
                                getString(order.entrustSide == 1 ? R.string.order_side_buy : R.string.order_side_sell),
                                order.entrustPrice, order.entrustQty, getString(R.string.order_filled_qty), order.businessQty,
                                order.statusText(), order.createDate, order.createTime));
                    }
                });
    }
}
