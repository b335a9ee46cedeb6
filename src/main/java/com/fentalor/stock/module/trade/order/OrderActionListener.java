/*
 * Callback contract for order screen events: loaded orders and counts, quote loads and changes,
 * trade info, price modify ranges, tradable quantities, submit and loading starts, resets and
 * clears. Each method takes the fresh data as its argument.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

public interface OrderActionListener {
    void onActionDone();
    void onCountUpdate(int count);
    /**
     * The list is raw, so its element type is not checked here.
     */
    void onOrdersLoaded(List itemList);
    void onQuoteLoaded(QuoteInfo quote, boolean reset);
    void onQuoteChanged(QuoteInfo quote);
    void onReset();
    void onModifyRange(ModifyRangeResponse priceRange);
    void onTradeInfo(StockTradeInfo tradeInfo);
    void onQuantityLoaded(TradeQuantityResponse quantityResponse);
    void onSubmitStart();
    void onLoadingStart();
    void onClear();
    void onQuote(QuoteInfo q);
}
