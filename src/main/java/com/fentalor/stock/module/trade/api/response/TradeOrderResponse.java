/*
 * Holds one page of order history from TradeLoader.queryAllOrderRecord. ListBean extends
 * TodayOrderListBean, adding a date and flags from the server and a local titleBar mark. It wraps
 * the inherited row, cancel and modify builders so that their callbacks also post
 * OrderRefreshEvent.
 */
package com.fentalor.stock.module.trade.api.response;

import android.app.Activity;

import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;

import java.util.List;

import events.OrderRefreshEvent;
import kotlin.jvm.functions.Function0;
import orderitem.OrderItem;

/**
 * A page of the order history, newest first, with the server's date ("yyyy-MM-dd").
 */
public class TradeOrderResponse {

    public String nowDate;
    public List<ListBean> list;
    public int pageNum;
    public int pages;

    public static class ListBean extends TodayOrderListBean {
        /**
         * "yyyy-MM-dd".
         */
        public String createDate;
        public int cancelFlag;
        public int modifyFlag;
        /**
         * The transient modifier keeps it out of serialization; it starts false and changes only
         * through setTitleBar.
         */
        private transient boolean titleBar;

        public String getCreateDate() {
            return createDate;
        }

        public boolean isTitleBar() {
            return titleBar;
        }

        public void setTitleBar(boolean titleBar) {
            this.titleBar = titleBar;
        }

        /**
         * Casts to BaseActivity, so the activity passed in must be one.
         */
        public List<OrderItem> buildOrderItem(Activity activity, boolean selectable) {
            return buildOrderItem((BaseActivity) activity);
        }

        /**
         * Cancels, then has the record pages reload.
         */
        public Function0<?> buildCancelMarketAction(Activity activity, Function0<?> onDone) {
            // onDone must not be null, since it is invoked unconditionally. It runs before
            // OrderRefreshEvent is posted, and both follow the OrderChangedEvent that onAnswer
            // posts. A refused cancel has no callback here.
            return buildCancelMarketAction(activity, null, () -> {
                onDone.invoke();
                SingleManager.getRxBus().post(new OrderRefreshEvent());
                return null;
            }, null);
        }

        public Function0<?> buildModifyAction(Activity activity, boolean supported) {
            // After a successful modify, OrderChangedEvent is posted first and then
            // OrderRefreshEvent.
            return buildModifyAction(activity, supported, () -> {
                SingleManager.getRxBus().post(new OrderRefreshEvent());
                return null;
            });
        }
    }
}
