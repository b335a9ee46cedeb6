/*
 * Reuses the whole asset page and changes only the market its function grid is built for.
 */
package com.fentalor.stock.module.trade.hold;

/**
 * The asset page of a user with digital-currency accounts only: its grid offers their functions.
 */
public class CryptoAssetFragment extends MultiAssetFragment {

    @Override
    protected String market() {
        return "cryptoosl";
    }
}
