/*
 * Opens the inherited rank-list screen on the Hong Kong ETF list, with every extra fixed.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * The HK ETFs' rank (MKTETF_ALL), by change rate.
 */
public class HkEtfRankActivity extends StockRankListActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, HkEtfRankActivity.class);
        // Market "hk" and rank code MKTETF_ALL are fixed, the title comes from hk_etf, and sort
        // type 1 descending orders by change rate.
        intent.putExtra("market", "hk")
                .putExtra("platecode", "MKTETF_ALL")
                .putExtra("title", ResourceUtils.getString(R.string.hk_etf))
                .putExtra("SORT_TYPE", 1)
                .putExtra("SORT_ASC", false);
        context.startActivity(intent);
    }
}
