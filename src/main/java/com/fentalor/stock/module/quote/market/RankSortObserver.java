/*
 * Handles throttled taps on the HK_ALL filter title by opening the full rank list with the
 * filter's current sort type and the reverse of the fragment's sortAscending.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.FilterItem;
import com.yx.basic.common.rx.NextObserver;

import kotlin.Unit;

import rank.RankHelper;

class RankSortObserver extends NextObserver<Unit> {
    final HKMarketFragment fragment;
    final FilterItem filterItem;

    RankSortObserver(HKMarketFragment fragment, FilterItem filterItem) {
        this.fragment = fragment;
        this.filterItem = filterItem;
    }

    @Override
    public void onNext(Unit o) {
        super.onNext(o);
        fragment.openStockRankList(filterItem, RankHelper.getRankType(fragment.rankFilterAdapter.getSortType()), !fragment.sortAscending);
    }
}
