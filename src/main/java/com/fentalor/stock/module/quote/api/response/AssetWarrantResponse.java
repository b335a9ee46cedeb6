/*
 * Read-only result that pairs an AssetQuote with four counts. Only one pair matches the derivative
 * type asked for, so callers read either bull/bear or call/put; every unset count reads 0.
 */
package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.AssetQuote;

/**
 * An underlying's quote and how many derivatives of the type it has: bulls and bears for CBBCs,
 * calls and puts for warrants.
 */
public class AssetWarrantResponse {

    private AssetQuote asset;
    private int bull;
    private int bear;
    private int call;
    private int put;

    public AssetQuote getAsset() {
        return asset;
    }

    public int getBull() {
        return bull;
    }

    public int getBear() {
        return bear;
    }

    public int getCall() {
        return call;
    }

    public int getPut() {
        return put;
    }
}
