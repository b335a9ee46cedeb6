/*
 * Serves a fixed list of page fragments to a ViewPager. The pager asks for the count, then for a
 * page by position and for a tab title by the same position.
 */
package com.fentalor.stock.module.information.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.yx.basic.base.BaseFragment;

import java.util.List;

/**
 * The pages of a ViewPager, made once and kept; titles (when given) name their tabs.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final List<? extends BaseFragment> fragments;
    private final List<String> titles;

    public FragmentAdapter(FragmentManager fm, List<? extends BaseFragment> fragments) {
        this(fm, fragments, null);
    }

    public FragmentAdapter(FragmentManager fm, List<? extends BaseFragment> fragments, List<String> titles) {
        // With this behaviour only the page on screen is moved to resumed and the others stay
        // started, so a page's resume runs when it becomes the current one.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every tab title is null. With titles, the list must be at least as long
        // as the fragments, or get throws for the extra positions.
        return titles == null ? null : titles.get(position);
    }
}
