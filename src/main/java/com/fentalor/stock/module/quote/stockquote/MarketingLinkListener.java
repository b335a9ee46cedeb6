/*
 * Opens a market-specific web page when the user confirms the quote-permission dialog shown by
 * StockWarningActivity, building the URL from that activity's current stock.
 */
package com.fentalor.stock.module.quote.stockquote;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.HttpDomainPath;

class MarketingLinkListener implements Tip.ConfirmCallback {
    final StockWarningActivity activity;

    MarketingLinkListener(StockWarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        boolean isUSStock = StockWarningActivity.getStock(activity).isUSStock();
        // Every stock for which isUSStock is false gets the hk query, so only two markets are
        // distinguished.
        String extra = isUSStock ? "?market=us" : "?market=hk";
        String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + extra;
        CommonWebViewActivity.start(activity, "", url);

    }
}
