/*
 * Routes throttled taps on a section title row by its tag. DAILYFUNDING_ALL opens the daily-margin
 * stock screen, MONTHPLAN_ALL the monthly plan web list, MKTETF_ALL the ETF rank screen, and
 * MAIN_ALL the full rank list with sort type 1, not ascending. INDUSTRY_ALL opens the hot-plate
 * rank screen with the tag and title as extras. Any other tag does nothing.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;

import com.fentalor.stock.bean.market.MarketTitleItem;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

class TagClickObserver extends NextObserver<Unit> {
    final HKMarketFragment fragment;
    final MarketTitleItem  titleItem;

    TagClickObserver(HKMarketFragment fragment, MarketTitleItem titleItem) {
        this.fragment = fragment;
        this.titleItem = titleItem;
    }

    @Override
    public void onNext(Unit o) {
        super.onNext(o);
        switch (titleItem.getTag()) {
            case "DAILYFUNDING_ALL":
                DailyMarginStockActivity.launch(fragment.mActivity, "hk");
                break;
            case "MONTHPLAN_ALL":
                CommonWebViewActivity.start(fragment.mActivity, "", HttpDomainPath.buildWebUrl("/webapp/market/monthly.html#/list"));
                break;

            case "MKTETF_ALL":
                HkEtfRankActivity.launch(fragment.mActivity);
                break;
            case "MAIN_ALL":
                fragment.openStockRankList(titleItem, 1, false);
                break;
            case "INDUSTRY_ALL":
                Intent intent = new Intent(fragment.mActivity, HotPlateRankActivity.class);
                intent.putExtra("market", "hk");
                intent.putExtra("platecode", titleItem.getTag());
                intent.putExtra("title", titleItem.getTitle());
                fragment.mActivity.startActivity(intent);
                break;
        }
    }
}
