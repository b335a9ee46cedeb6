package com.fentalor.stock.module.quote.stockquote.port.fragment;

/**
 * A tab whose data its page can have it load anew.
 */
public interface Refreshable {
    void refreshData();
}
