/*
 * Static helpers for order events, each taking an OrderActionListener as its first argument. The
 * class is abstract and has no instance members, so it is used only through its static methods.
 * The one visible effect is in onSubmitSuccess.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

public abstract class OrderActionNotifier {

    public static void onActionDone(OrderActionListener listener) {
    }

    public static void onCountChanged(OrderActionListener listener, int count) {
    }

    public static void onListLoaded(OrderActionListener listener, List itemList) {
    }

    public static void onQuoteRefreshed(OrderActionListener listener, QuoteInfo quote) {

    }

    public static void onRefreshDone(OrderActionListener listener) {
    }

    /**
     * Shows the submit_success string resource as a toast through Tip.showToastResId.
     */
    public static void onSubmitSuccess(OrderActionListener listener) {
        Tip.showToastResId(R.string.submit_success);
    }

    public static void onTradeInfoLoaded(OrderActionListener listener, StockTradeInfo tradeInfo) {

    }

    public static void onModifyRangeLoaded(OrderActionListener listener, ModifyRangeResponse priceRange) {

    }

    public static void onQuoteUpdated(OrderActionListener listener, QuoteInfo q) {

    }
}
