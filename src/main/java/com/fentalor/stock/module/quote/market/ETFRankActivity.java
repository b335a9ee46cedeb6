/*
 * Starts the inherited rank-list screen on an ETF list, filling the extras it reads: market, rank
 * code, title and a descending sort of type 1.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.yx.quote.domainmodel.model.constant.ConstCode;

/**
 * The ETFs of one ETF category, by change rate.
 */
public class ETFRankActivity extends StockRankListActivity {

    /**
     * The ETFs of a second-level category, titled with its first-level name.
     */
    public static void launch(Context context, String market, String levelOneName, String idLevelOne, String idLevelTwo) {
        // The rank code is derived from the second-level id through
        // ConstCode.getEtfSecondConsCode, while the title is the first-level name.
        startWithStock(context, market, levelOneName, ConstCode.getEtfSecondConsCode(idLevelTwo), idLevelOne);
    }

    /**
     * The ETFs of the list whose rank code is given.
     */
    public static void startWithStock(Context context, String market, String name, String code, String idLevelOne) {
        Intent intent = new Intent(context, ETFRankActivity.class);
        // SORT_TYPE 1 with SORT_ASC false matches the other rank launchers, so the list opens by
        // change rate, highest first.
        intent.putExtra("market", market)
                .putExtra("platecode", code)
                .putExtra("title", name)
                .putExtra("SORT_TYPE", 1)
                .putExtra("SORT_ASC", false);
        context.startActivity(intent);
    }
}
