/*
 * A public list of MultiassetBean columns that is null until filled; the class adds no behaviour.
 */
package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.MultiassetBean;

import java.util.List;

/**
 * The multi-asset columns of the search screen.
 */
public class MultiFinanceResponse {

    public List<MultiassetBean> multiasset;
}
