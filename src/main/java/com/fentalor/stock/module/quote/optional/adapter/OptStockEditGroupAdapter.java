/*
 * Pages follow the groups list by position: each builds an edit page for its group with the same
 * stock id and is titled with the group's name. getItemId returns the group id, so
 * FragmentPagerAdapter tags each kept page by group rather than by position. The list is held by
 * reference, so a change to it needs a notifyDataSetChanged before the pager sees it.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.module.quote.optional.OptStockEditFragment;
import com.yx.basic.model.optstock.OptGroup;

import java.util.List;

/**
 * One edit page per group; each page preselects the stock it is given.
 */
public class OptStockEditGroupAdapter extends FragmentPagerAdapter {

    private final List<OptGroup> groups;
    private final String stockId;

    @SuppressWarnings("deprecation")
    public OptStockEditGroupAdapter(FragmentManager fm, List<OptGroup> groups, String stockId) {
        super(fm);
        this.groups = groups;
        this.stockId = stockId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return OptStockEditFragment.newInstance(groups.get(position).getId(), stockId);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).getId();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).getName();
    }
}
