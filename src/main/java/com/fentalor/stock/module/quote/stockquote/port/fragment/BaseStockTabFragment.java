package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.yx.basic.base.BaseFragment;

/**
 * A tab of the stock detail page; currencyUnit tells which unit the tab's amounts are in.
 */
public abstract class BaseStockTabFragment extends BaseFragment {

    public abstract int currencyUnit();
}
