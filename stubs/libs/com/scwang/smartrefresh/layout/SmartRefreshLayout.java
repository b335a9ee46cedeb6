// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here serves:
// the members the app calls, handing the pull gesture to androidx's SwipeRefreshLayout; a pull up
// at the content's end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Its one content view is moved into a SwipeRefreshLayout, which draws the spinner and detects the
 * pull; a pull or an autoRefresh calls the listener until finishRefresh. A list content scrolled up to
 * its end loads more (once until finishLoadMore), unless load-more is off or there is no more data.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final SwipeRefreshLayout swipe;
    private OnRefreshListener listener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean noMoreData;
    private boolean loading;
    private boolean autoLoadMore = true;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new SwipeRefreshLayout(context);
        swipe.setOnRefreshListener(this::notifyRefresh);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            removeView(content);
            swipe.addView(content);
            if (content instanceof RecyclerView) {
                ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (autoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                            notifyLoadMore();
                        }
                    }
                });
            }
        }
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void notifyRefresh() {
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void notifyLoadMore() {
        if (loadMoreListener != null && enableLoadMore && !noMoreData && !loading) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore();
    }

    public RefreshLayout finishLoadMore(boolean success, boolean noMoreData) {
        this.noMoreData = noMoreData;
        return finishLoadMore();
    }

    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    /**
     * Ends the refresh after the delay in milliseconds.
     */
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(this::finishRefresh, delayed);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        swipe.setEnabled(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        // No load-more footer is drawn here.
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        swipe.setRefreshing(false);
        return this;
    }

    @Override
    public boolean autoRefresh(int delayed) {
        if (!swipe.isEnabled()) {
            return false;
        }
        postDelayed(() -> {
            swipe.setRefreshing(true);
            notifyRefresh();
        }, delayed);
        return true;
    }

    @Override
    public RefreshState getState() {
        return swipe.isRefreshing() ? RefreshState.Refreshing : RefreshState.None;
    }

    /**
     * False: the list's end loads no more by itself, only a pull up does.
     */
    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        autoLoadMore = enabled;
        return this;
    }

    /**
     * A pull up (a drag ending higher than it began) with the content at its end loads more.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downY - event.getY() > getHeight() / 10f
                && swipe.getChildCount() > 0 && !swipe.getChildAt(0).canScrollVertically(1)) {
            notifyLoadMore();
        }
        return super.dispatchTouchEvent(event);
    }
}
