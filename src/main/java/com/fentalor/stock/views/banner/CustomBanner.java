/*
 * Shows a list of items as swipeable pages in a ViewPager, with a row of dots over the bottom
 * centre that marks the current page. setPages installs a BannerPageAdapter and the list, which
 * the inner Adapter uses to make and fill each page's view, and rebuilds the dots. startTurning
 * posts a runnable that moves one page per interval and wraps past the last page. stopTurning or
 * detaching cancels it. Each selected page, whether swiped or turned, moves the dot mark and is
 * reported to the BannerPageChangeListener. A tap on a page view is reported through that
 * listener's click chain.
 */
package com.fentalor.stock.views.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of banners that turn by themselves every interval, with a row of dots under them. A tap
 * on a page reaches the listener's click, a page coming into view its scroll.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomBanner extends FrameLayout {

    public enum IndicatorStyle {
        NONE, ORDINARY
    }

    private final ViewPager pager;
    private final LinearLayout indicator;
    private BannerPageAdapter pageAdapter;
    private List<?> pages = new ArrayList<>();
    private BannerPageChangeListener listener;
    private IndicatorStyle indicatorStyle = IndicatorStyle.ORDINARY;
    private boolean scroll = true;
    private boolean turning;
    private long interval;

    // Moves one page and posts itself again, so a single post keeps the banner turning; e.g. with
    // 3 pages at item 2 it goes to (2 + 1) % 3 = 0. It stops posting once turning is false or
    // there are fewer than two pages.
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (turning && pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
                postDelayed(this, interval);
            }
        }
    };

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With scroll false the pager neither intercepts nor handles touches, so swipes do
        // nothing, while the pages' own click listeners still get their taps.
        pager = new ViewPager(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return scroll && super.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return scroll && super.onTouchEvent(ev);
            }
        };
        pager.setId(R.id.banner_pager);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        // Added after the pager, so the dots are drawn over the pages.
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markIndicator(position);
                // The bound check keeps a position left over from a longer list from reaching
                // pages.get.
                if (listener != null && position < pages.size()) {
                    listener.onPageScrolledObject(position, pages.get(position));
                }
            }
        });
    }

    public <T> void setPages(BannerPageAdapter<T> adapter, List<T> pages) {
        this.pageAdapter = adapter;
        // The caller's list itself is kept, not a copy; after changing it, call
        // notifyDataSetChanged.
        this.pages = pages;
        pager.setAdapter(new Adapter());
        buildIndicator();
    }

    public void setOnPageStateChangeListener(BannerPageChangeListener<?> listener) {
        this.listener = listener;
    }

    public void notifyDataSetChanged() {
        if (pager.getAdapter() != null) {
            pager.getAdapter().notifyDataSetChanged();
        }
        // Rebuilt so the number of dots follows the number of pages.
        buildIndicator();
    }

    public void startTurning(long interval) {
        this.interval = interval;
        // Cancels any pending turn first, so repeated calls never run two chains at once.
        removeCallbacks(turn);
        turning = pageAdapter == null || pageAdapter.isAutoTurn();
        // Posted even when the adapter refuses auto-turning; the runnable then finds turning false
        // and does nothing.
        postDelayed(turn, interval);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void setIndicatorStyle(IndicatorStyle style) {
        indicatorStyle = style;
        indicator.setVisibility(style == IndicatorStyle.NONE ? GONE : VISIBLE);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // Each dot is 6dp square, with 3dp on each side and 6dp below it, so each takes 12dp of
        // row width and 4 pages give a 48dp row.
        int size = UIUtil.dip2px(6);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, size);
            indicator.addView(dot, params);
        }
        // Marks the pager's current item, then applies the stored style again so a NONE style
        // stays hidden after a rebuild.
        markIndicator(pager.getCurrentItem());
        setIndicatorStyle(indicatorStyle);
    }

    // A position outside the dots leaves every dot normal.
    private void markIndicator(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setBackgroundResource(i == position
                    ? R.drawable.banner_dot_selected : R.drawable.banner_dot_normal);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending post is cancelled and turning keeps its value, so after reattaching the
        // banner stays still until startTurning is called again.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private class Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public float getPageWidth(int position) {
            // Below 1, neighbouring pages show beside the current one; e.g. 0.8 leaves a fifth of
            // the width for the next page.
            return pageAdapter.getPageScale(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged, so changed items always get fresh views.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageAdapter.createView(getContext(), position);
            Object data = pages.get(position);
            pageAdapter.bindView(getContext(), view, position, data);
            // position and data are fixed when the page is made, but listener is read at tap time,
            // so a listener set later still gets taps.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPageClickedObject(position, data);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Makes and fills the view of each page; callers write either form of each step.
     */
    public interface BannerPageAdapter<T> {

        /**
         * One of createView or createPageView must be overridden to return a view: the default
         * null reaches setOnClickListener in instantiateItem and throws.
         */
        default View createView(Context context, int position) {
            return createPageView(context, position);
        }

        default View createPageView(Context context, int position) {
            return null;
        }

        /**
         * bindView, bindItem and bindPage form one chain; overriding a step replaces the steps
         * after it, and with none overridden nothing is bound.
         */
        default void bindView(Context context, View view, int position, T data) {
            bindItem(context, view, position, data);
        }

        default void bindItem(Context context, View view, int position, T data) {
            bindPage(context, view, position, data);
        }

        default void bindPage(Context context, View view, int position, T data) {
        }

        /**
         * The page's width as a share of the banner's.
         */
        default float getPageScale(int position) {
            return 1f;
        }

        /**
         * Read only in startTurning, so a changed answer takes effect at the next call.
         */
        default boolean isAutoTurn() {
            return true;
        }
    }

    /**
     * A tap on a page (onPageClickedObject, onBannerClick, onPageSelectedItem, onPageSelected) and
     * a page coming into view (onPageScrolledObject, onPageScrolled, onPageScrolledItem,
     * onPageUnselected); callers write the form they use.
     */
    @SuppressWarnings("unchecked")
    public interface BannerPageChangeListener<T> {

        /**
         * The item is cast to T here without a check, so items of another type fail with a
         * ClassCastException where an override uses them as T.
         */
        default void onPageClickedObject(int position, Object data) {
            onBannerClick(position, (T) data);
        }

        default void onBannerClick(int position, T data) {
            onPageSelectedItem(position, data);
        }

        default void onPageSelectedItem(int position, T data) {
            onPageSelected(position, data);
        }

        default void onPageSelected(int position, T data) {
        }

        /**
         * Called from the pager's onPageSelected, not its scroll callbacks, so it fires once per
         * page change, auto-turns included.
         */
        default void onPageScrolledObject(int position, Object data) {
            onPageScrolled(position, (T) data);
        }

        default void onPageScrolled(int position, T data) {
            onPageScrolledItem(position, data);
        }

        default void onPageScrolledItem(int position, T data) {
            onPageUnselected(position, data);
        }

        default void onPageUnselected(int position, T data) {
        }
    }
}
