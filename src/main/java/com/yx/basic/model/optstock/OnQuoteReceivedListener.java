/*
 * Callback that OptStockManager calls for each whole-list quote answer and for each per-stock
 * quote push of the watchlist.
 */
package com.yx.basic.model.optstock;

import com.yx.quote.domainmodel.base.DomainModelStream;

/**
 * Gets the watchlist's quotes: a request's answer (or null) for the whole list, or a push of one
 * stock's new quote.
 */
public interface OnQuoteReceivedListener {

    void onQuoteReceived(DomainModelStream stream);
}
