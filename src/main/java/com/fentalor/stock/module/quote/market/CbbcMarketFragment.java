/*
 * Makes the shared derivative page show CBBCs by returning the "cbbc" key from marketLoader.
 */
package com.fentalor.stock.module.quote.market;

/**
 * The market tab's CBBC page.
 */
public class CbbcMarketFragment extends DerivativeBaseFragment {

    @Override
    protected String marketLoader() {
        return "cbbc";
    }
}
