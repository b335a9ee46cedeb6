package com.fentalor.stock.views.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: shows one page of its data at a time, turns to the next page at the interval it is
 * started with, and tells its listener of each turn and of a tap on a page.
 */
public class CustomBanner<T> extends FrameLayout {

    public enum IndicatorStyle {
        NONE, ORDINARY
    }

    private BannerPageAdapter<T> adapter;
    private List<T> data = new ArrayList<>();
    private BannerPageChangeListener<T> listener;
    private IndicatorStyle indicatorStyle = IndicatorStyle.ORDINARY;
    private boolean scroll = true;
    private long interval;
    private int position;
    private View page;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (scroll && data.size() > 1) {
                showPage((position + 1) % data.size());
            }
            postDelayed(this, interval);
        }
    };

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener != null && position < data.size()) {
                listener.onBannerClick(position, data.get(position));
                listener.onPageSelectedItem(position, data.get(position));
            }
        });
    }

    public void setPages(BannerPageAdapter<T> adapter, List<T> data) {
        this.adapter = adapter;
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnPageStateChangeListener(BannerPageChangeListener<T> listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        page = null;
        if (adapter != null && !data.isEmpty()) {
            page = adapter.createView(getContext(), 0);
            addView(page);
            showPage(Math.min(position, data.size() - 1));
        }
    }

    private void showPage(int index) {
        position = index;
        adapter.bindView(getContext(), page, index, data.get(index));
        if (listener != null) {
            listener.onPageScrolled(index, data.get(index));
            listener.onPageScrolledItem(index, data.get(index));
        }
    }

    public void startTurning(long interval) {
        stopTurning();
        this.interval = interval;
        postDelayed(turn, interval);
    }

    public void stopTurning() {
        removeCallbacks(turn);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void setIndicatorStyle(IndicatorStyle style) {
        indicatorStyle = style;
    }

    /**
     * Makes the page views and fills them with an item.
     */
    public interface BannerPageAdapter<T> {
        default View createView(Context context, int position) {
            return createPageView(context, position);
        }

        default View createPageView(Context context, int position) {
            return null;
        }

        default void bindView(Context context, View view, int position, T data) {
            bindPage(context, view, position, data);
        }

        default void bindPage(Context context, View view, int position, T data) {
        }
    }

    /**
     * A turn to a page (onPageScrolled) and a tap on it (onBannerClick).
     */
    public interface BannerPageChangeListener<T> {
        default void onPageScrolled(int position, T data) {
        }

        default void onPageScrolledItem(int position, T data) {
        }

        default void onBannerClick(int position, T data) {
        }

        default void onPageSelectedItem(int position, T data) {
        }
    }
}
