/*
 * Contract a page implements so its host can trigger a reload.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

/**
 * A page its host can ask to load its data again.
 */
public interface Refreshable {
    void refreshData();
}
