/*
 * Callback contract for an order entry screen. It covers stock selection and switching, price
 * edits, quantity calculation, order submission, and placing, modifying or condition-modifying
 * orders. It also turns an order type into a display label.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

public interface OrderOperationCallback {
    void onDialogDismiss();

    void onCancelAll();

    String getStockCode(Stock stock);

    void onStockSelected(Stock stock);

    /**
     * The switchAccount flag travels with the new stock, so the implementation can treat a switch
     * caused by an account change differently.
     */
    void onStockChanged(Stock stock, boolean switchAccount);

    void onPriceChanged(Stock stock, String bizAction, long orderTime, double priceValue, boolean fromInput);

    /**
     * Returns the computed quantities as a double array built from the price, an icon id, a type
     * string and the stock.
     */
    double[] calculateQuantities(double priceValue, int userIconId, String type, Stock stock);

    void onSubmitOrder(String type, String bizAction, Stock stock, QuoteInfo q);

    /**
     * Each of the three order-writing methods receives a request object that is already built,
     * together with the YXDialog it came from.
     */
    void onEntrustOrder(String type, long bizOrderId, EntrustOrderRequest entrustOrderRequest, YXDialog yxDialog);

    void onModifyOrder(long orderId, Stock stock, ModifyOrderRequest modifyOrderRequest, YXDialog yxDialog);

    void onModifyConditionOrder(long orderId, Stock stock, ModifyConditionOrderRequest modifyOrderRequest, YXDialog yxDialog);

    /**
     * Receives both the numeric order type and its name, and returns the label string.
     */
    String formatOrderType(int orderType, String orderTypeName);
}
