/*
 * Points the shared derivative page at the "warrant" market loader.
 */
package com.fentalor.stock.module.quote.market;

/**
 * The market tab's warrant page.
 */
public class WarrantMarketFragment extends DerivativeBaseFragment {

    @Override
    protected String marketLoader() {
        return "warrant";
    }
}
