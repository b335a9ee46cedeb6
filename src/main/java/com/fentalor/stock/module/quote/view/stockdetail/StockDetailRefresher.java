/*
 * Answers a refresh request by logging it and nothing else; it holds no state and cannot be
 * instantiated.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import com.yx.basic.utils.log.YXLog;

/**
 * Asked by the main screen on each resume to refresh the stock detail pages' cached quotes. The
 * detail pages of this build ask for their quotes themselves when shown, so there is nothing to
 * refresh here; the request is logged.
 */
public final class StockDetailRefresher {

    private static final String TAG = "StockDetailRefresher";

    /**
     * Private, so the class is used only through refresh.
     */
    private StockDetailRefresher() {
    }

    public static void refresh() {
        YXLog.d(TAG, "refresh");
    }
}
