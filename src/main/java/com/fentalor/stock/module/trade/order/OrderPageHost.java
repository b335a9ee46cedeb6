/*
 * Contract for the hosting page, covering its title and subtitle, an empty state, the current
 * market and a notice that an order changed.
 */
package com.fentalor.stock.module.trade.order;

public interface OrderPageHost {
    void showEmptyState();

    void setPageSubtitle(CharSequence subtitle);

    void setPageTitle(CharSequence title);

    String getMarket();

    void onOrderChanged();
}
