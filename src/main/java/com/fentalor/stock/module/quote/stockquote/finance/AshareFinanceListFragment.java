package com.fentalor.stock.module.quote.stockquote.finance;

/**
 * The finance tab's list for an A-share: the same figures, from the A-share reports.
 */
public class AshareFinanceListFragment extends FinanceListFragment {
}
