/*
 * Opens the inherited rank-list screen on a whole-market list, with a fixed title and a descending
 * type 1 sort.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * A market's stocks ranked by their change (the whole-market list by change rate).
 */
public class RangeRankActivity extends StockRankListActivity {

    public static void start(Context context, String market) {
        Intent intent = new Intent(context, RangeRankActivity.class);
        // The plate code follows the market: "us" gives US_ALL, "hs" gives HS_ALL, and any other
        // value, including null, gives HK_ALL.
        intent.putExtra("market", market)
                .putExtra("platecode", "us".equals(market) ? "US_ALL" : "hs".equals(market) ? "HS_ALL" : "HK_ALL")
                .putExtra("title", ResourceUtils.getString(R.string.range_roc))
                .putExtra("SORT_TYPE", 1)
                .putExtra("SORT_ASC", false);
        context.startActivity(intent);
    }
}
