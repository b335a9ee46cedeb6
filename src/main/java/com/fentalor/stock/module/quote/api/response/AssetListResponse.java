/*
 * Wraps a list of AssetQuote items. The getter returns the field itself, which is null until
 * filled.
 */
package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.AssetQuote;

import java.util.List;

/**
 * The underlyings that have derivatives of a type.
 */
public class AssetListResponse {

    private List<AssetQuote> list;

    public List<AssetQuote> getList() {
        return list;
    }
}
