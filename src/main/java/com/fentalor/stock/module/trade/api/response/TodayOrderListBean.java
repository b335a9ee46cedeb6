/*
 * Models one order and builds what a list needs to show it and act on it. The status helpers group
 * the numeric codes, and only pending orders count as active; that gates the cancel and modify
 * actions and sets the row's last flag. The build methods return Kotlin Function0 lambdas, or null
 * when the action does not apply. Running one shows an AlertDialog and calls TradeLoader. The
 * answer goes through onAnswer, which shows a toast, posts OrderChangedEvent on success and runs
 * the matching callback.
 */
package com.fentalor.stock.module.trade.api.response;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.utils.CurrencyUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function0;
import orderevent.OrderChangedEvent;
import orderitem.OrderItem;
import orderrow.OrderRow;

/**
 * An order of today: what it asks, how much is filled, and its status (2 waiting, 3 partly
 * filled, 0 filled, 7 partly cancelled, 6 cancelled, -1 failed, 8 void).
 */
public class TodayOrderListBean {

    public long orderId;
    /**
     * "HK", "US" or "HS".
     */
    public String market;
    public String stockCode;
    public String stockName;
    /**
     * 1 buy, 2 sell.
     */
    public int entrustSide;
    public double entrustPrice;
    public long entrustQty;
    public long businessQty;
    public int status;
    public String createTime;

    /**
     * True only for 2 and 3; every other code, including an unknown one, is not pending.
     */
    public boolean isPendingStatus() {
        return status == 2 || status == 3;
    }

    public boolean isFilledStatus() {
        return status == 0;
    }

    /**
     * 7 (partly cancelled) counts as cancelled alongside 6. Failed (-1) and void (8) fall in none
     * of the three groups.
     */
    public boolean isCanceledStatus() {
        return status == 6 || status == 7;
    }

    public boolean isActive() {
        return isPendingStatus();
    }

    /**
     * An order can be modified exactly when it is pending.
     */
    public boolean isSupportModify() {
        return isActive();
    }

    /**
     * Example: a buy at 12.5 for 400, with 100 filled and created at "10:31:00", gives "<buy
     * label> 12.500 x 400 (100) 10:31:00". Locale.ROOT keeps a dot as the decimal mark. A null
     * createTime leaves a trailing space, and any side other than 1 is labelled as a sell.
     */
    protected String detail(Activity activity) {
        return String.format(Locale.ROOT, "%s %.3f x %d (%d) %s", activity.getString(entrustSide == 1 ? R.string.order_side_buy : R.string.order_side_sell),
                entrustPrice, entrustQty, businessQty, createTime == null ? "" : createTime);
    }

    /**
     * Passes the status code as a string, so -1 becomes "-1".
     */
    public String statusText() {
        return CurrencyUtils.getOrderStatusText(String.valueOf(status));
    }

    /**
     * The order's rows: its one order row.
     */
    public List<OrderItem> buildOrderItem(BaseActivity activity) {
        List<OrderItem> items = new ArrayList<>();
        // The last argument is true for every status outside 2 and 3.
        items.add(new OrderRow(orderId, stockName, stockCode, detail(activity), statusText(), !isActive()));
        return items;
    }

    /**
     * Asks to confirm, then cancels the order; onDone runs once the server has cancelled it, and the
     * order lists are told (OrderChangedEvent).
     */
    public Function0<?> buildCancelMarketAction(Activity activity, List<TodayOrderListBean> orders, Function0<?> onDone, Function0<?> onFail) {
        // Orders that are not pending get no cancel action, so the caller receives null.
        if (!isActive()) {
            return null;
        }
        // Nothing happens until the returned lambda runs; it returns null because Function0 must
        // return a value.
        return () -> {
            // cancelOrder is sent only from the confirm button. A refused cancel runs onFail,
            // while a network error shows a toast and runs neither callback.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.order_cancel_confirm)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, (d, w) -> TradeLoader.get().cancelOrder(orderId)
                            .subscribe(r -> onAnswer(r, onDone, onFail), e -> Tip.showToastResId(R.string.network_error_try_again)))
                    .show();
            return null;
        };
    }

    /**
     * Asks for the new price and quantity, then modifies the order; none when it cannot be
     * modified.
     */
    public Function0<?> buildModifyAction(Activity activity, boolean supported, Function0<?> onDone) {
        // Both supported and pending are required, so a caller can switch modify off for an order
        // that would otherwise allow it.
        if (!supported || !isActive()) {
            return null;
        }
        return () -> {
            // The fields start with the order's current values, so a price of 12.5 shows "12.5"
            // and a quantity of 400 shows "400".
            EditText price = field(activity, String.valueOf(entrustPrice), InputType.TYPE_NUMBER_FLAG_DECIMAL);
            EditText quantity = field(activity, String.valueOf(entrustQty), 0);
            price.setId(R.id.et_modify_price);
            quantity.setId(R.id.et_modify_quantity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(price);
            layout.addView(quantity);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.order_modify)
                    .setView(layout)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, (d, w) -> {
                        double newPrice;
                        long newQuantity;
                        try {
                            // Empty or non-numeric input such as "12," fails parsing and shows the
                            // incomplete-form toast. The dialog still closes, because a plain
                            // positive button dismisses it.
                            newPrice = Double.parseDouble(price.getText().toString());
                            newQuantity = Long.parseLong(quantity.getText().toString());
                        } catch (NumberFormatException ex) {
                            Tip.showToastResId(R.string.order_form_incomplete);
                            return;
                        }
                        // onFail is null here, so a refused modify only shows the server's
                        // message.
                        TradeLoader.get()
                                .modifyOrder(new ModifyOrderRequest(orderId, newPrice, newQuantity))
                                .subscribe(r -> onAnswer(r, onDone, null), e -> Tip.showToastResId(R.string.network_error_try_again));
                    })
                    .show();
            return null;
        };
    }

    /**
     * decimal is OR-ed into TYPE_CLASS_NUMBER: TYPE_NUMBER_FLAG_DECIMAL lets the price take a
     * decimal point, while 0 keeps the quantity to whole numbers.
     */
    private static EditText field(Activity activity, String value, int decimal) {
        EditText text = new EditText(activity);
        text.setInputType(InputType.TYPE_CLASS_NUMBER | decimal);
        text.setText(value);
        return text;
    }

    /**
     * Shared by cancel and modify. Either callback may be null, and at most one of them runs per
     * server answer; network errors never reach here.
     */
    private static void onAnswer(BaseResponse<?> response, Function0<?> onDone, Function0<?> onFail) {
        if (response.isSuccess()) {
            Tip.showToastResId(R.string.submit_success);
            SingleManager.getRxBus().post(new OrderChangedEvent());
            if (onDone != null) {
                onDone.invoke();
            }
        } else {
            Tip.showErrorToast(response.getMsg());
            if (onFail != null) {
                onFail.invoke();
            }
        }
    }
}
