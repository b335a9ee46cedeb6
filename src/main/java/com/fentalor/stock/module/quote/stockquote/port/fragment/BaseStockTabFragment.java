package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.yx.basic.base.BaseFragment;

/**
 * A tab of the stock detail page (or a page that can stand as one).
 */
public abstract class BaseStockTabFragment extends BaseFragment {

    /**
     * The page's id in the visit records; 0 for none.
     */
    public int getPageId() {
        return 0;
    }

    /**
     * The unit the tab's amounts are in; 0 for the stock's own currency.
     */
    public int currencyUnit() {
        return 0;
    }
}
