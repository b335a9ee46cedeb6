/*
 * Builds a new MarketStockPop on each show() with the given stock and a market set chosen by
 * cryptoMode, and drops it below the anchor. The context must be an Activity, because show() casts
 * it.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.yx.quote.domainmodel.model.Stock;

/**
 * Picks the coin the digital-currency order history is filtered by (in crypto mode the digital
 * currency markets are searched, else the stock markets).
 */
public class CryptoStockPop {

    private final Context context;
    private boolean cryptoMode;

    public CryptoStockPop(Context context) {
        this.context = context;
    }

    public void setCryptoMode(boolean cryptoMode) {
        this.cryptoMode = cryptoMode;
    }

    public void show(View anchor, Stock stock, boolean fullScreen) {
        String[] markets = cryptoMode ? new String[]{"cryptoosl", "cryptohash"} : new String[]{"hk", "us", "sh", "sz"};
        new MarketStockPop(stock, (Activity) context, fullScreen, markets, null).showAsDropDown(anchor);
    }
}
