/*
 * Forwards throttled clicks on the all-stocks filter title to the fragment. It opens the full rank
 * list for the item, using the adapter's sort type as mapped by RankHelper and the opposite of the
 * fragment's sortAscending flag.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.FilterItem;
import com.yx.basic.common.rx.NextObserver;

import rank.RankHelper;

import kotlin.Unit;

class FilterClickObserver extends NextObserver<Unit> {
    final USMarketFragment fragment;
    final FilterItem item;

    FilterClickObserver(USMarketFragment fragment, FilterItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onNext(Unit clickEvent) {
        super.onNext(clickEvent);
        USMarketFragment.openRankList(fragment, item, RankHelper.getRankType(USMarketFragment.getFilterAdapter(fragment).getSortType()), !USMarketFragment.isSortAscending(fragment));
    }
}
