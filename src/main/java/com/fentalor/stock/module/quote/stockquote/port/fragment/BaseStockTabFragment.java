/*
 * Base of the detail page's tabs; it gives both hooks a default of 0, which a tab overrides to
 * report its own unit or page id.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.yx.basic.base.BaseFragment;

/**
 * A tab of the stock detail page; currencyUnit tells which unit the tab's amounts are in (0: the
 * stock's own), getPageId the page's id in the visit records (0: none).
 */
public abstract class BaseStockTabFragment extends BaseFragment {

    public int currencyUnit() {
        return 0;
    }

    public int getPageId() {
        return 0;
    }
}
