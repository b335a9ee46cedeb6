// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves:
// the members the app calls, handing the pull gesture to androidx's SwipeRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A layout whose content can be pulled down to refresh.
 */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout finishRefresh();

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishLoadMore();

    /**
     * True once every page is loaded: a pull up loads no more.
     */
    RefreshLayout setNoMoreData(boolean noMoreData);

    /**
     * False: the next page loads on a pull up at the end only, not on reaching the end.
     */
    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    /**
     * Starts a refresh after the delay, as if the user had pulled; false when refresh is off.
     */
    boolean autoRefresh(int delayed);

    default boolean autoRefresh() {
        return autoRefresh(0);
    }

    RefreshState getState();
}
