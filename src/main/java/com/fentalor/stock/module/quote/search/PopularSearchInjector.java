/*
 * Adapts the slim recycler binding to the search screen. Each popular-searches item is handed,
 * with the screen it was made for and the view injector, to a static binding method on
 * SearchActivity.
 */
package com.fentalor.stock.module.quote.search;

import com.fentalor.stock.bean.PopularSearchBean;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Binds the popular-searches row through the search screen.
 */
class PopularSearchInjector implements SlimInjector<PopularSearchBean> {

    private final SearchActivity activity;

    PopularSearchInjector(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInject(PopularSearchBean data, IViewInjector injector) {
        SearchActivity.bindPopularSearches(activity, data, injector);
    }
}
