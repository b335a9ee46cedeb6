/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and listens to the
 * ViewPager it is given. Taps only move the pager. The highlight and currentTab change when the
 * pager reports onPageSelected, so the tabs follow the pager whether a tap or a swipe changed the
 * page. After the adapter's pages change, notifyDataSetChanged must be called to rebuild the tabs.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A scrolling row of tabs, one per page of its ViewPager, titled with the pages' titles; the
 * selected tab is highlighted, and a tap selects its page.
 */
public class YxSlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabsContainer;
    private ViewPager viewPager;
    private int currentTab;
    private String[] titles;

    public YxSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaches from the previous pager so that its page changes no longer reach this view.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // The pager must not be null.
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * As setViewPager, the tabs titled with these titles in place of the pages' own.
     */
    public void setViewPager(ViewPager pager, String[] titles) {
        this.titles = titles;
        setViewPager(pager);
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // Requires that setViewPager has run, since it reads the pager here.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = UIUtil.dip2px(12);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            // A titles entry wins over the adapter's page title. With two titles and three pages,
            // the third tab uses getPageTitle(2).
            tab.setText(titles != null && i < titles.length ? titles[i] : adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> setCurrentTab(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Highlights the pager's current page on the newly built tabs.
        onPageSelected(viewPager.getCurrentItem());
    }

    public TextView getTitleView(int position) {
        // Null for a position with no tab.
        return (TextView) tabsContainer.getChildAt(position);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int position) {
        setCurrentTab(position, true);
    }

    public void setCurrentTab(int position, boolean smoothScroll) {
        if (viewPager != null) {
            // The highlight changes through onPageSelected once the pager moves, not here.
            viewPager.setCurrentItem(position, smoothScroll);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Highlights the tab; -1 highlights none.
     */
    @Override
    public void onPageSelected(int position) {
        // The only place currentTab changes.
        currentTab = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getContext().getColor(i == position ? R.color.tab_text_checked : R.color.tab_text_normal));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
