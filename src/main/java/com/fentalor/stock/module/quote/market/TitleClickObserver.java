/*
 * Turns throttled clicks on a US market section title into navigation chosen by the title's tag;
 * tags not listed in the switch do nothing.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;

import com.fentalor.stock.bean.market.MarketTitleItem;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

class TitleClickObserver extends NextObserver<Unit> {
    final USMarketFragment fragment;
    final MarketTitleItem item;

    TitleClickObserver(USMarketFragment fragment, MarketTitleItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onNext(Unit clickEvent) {
        // Star and concept tags open the fragment's rank list with sort type 1 and ascending
        // false. The industry tag opens the hot plate rank with market, plate code and title. The
        // hot ETF, daily funding and month plan tags each open their own page, the last as a web
        // view.
        switch (item.getTag()) {
            case "STAR_ALL":
            case "CONCEPT_ALL":
                USMarketFragment.openRankList(fragment, item, 1, false);
                break;
            case "INDUSTRY_ALL":
                Intent intent = new Intent(fragment.mActivity, HotPlateRankActivity.class);
                intent.putExtra("market", "us");
                intent.putExtra("platecode", item.getTag());
                intent.putExtra("title", item.getTitle());
                fragment.mActivity.startActivity(intent);
                break;
            case "HOTETFSECOND_EBK001":
                EtfMainActivity.launch(fragment.mActivity);
                break;
            case "DAILYFUNDING_ALL":
                DailyMarginStockActivity.launch(fragment.mActivity, "us");
                break;
            case "MONTHPLAN_ALL":
                CommonWebViewActivity.start(fragment.mActivity, "", HttpDomainPath.buildWebUrl("/webapp/market/monthly.html#/list"));
                break;
        }
    }
}
