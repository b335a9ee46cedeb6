/*
 * Builds one watchlist page per group from the held list, passing the group's id and name. Lookups
 * work both ways: getGroupId maps a position to an id, returning 0 when out of range.
 * getPositionByGroupId maps an id back to a position, returning -1 when absent. Together they let
 * callers find a group's page again after the list changes.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.module.quote.optional.OptStockFragment;
import com.yx.basic.model.optstock.OptGroup;

import java.util.List;

/**
 * One watchlist page per group, titled with the group's name. Pages not shown get a false user
 * visible hint, so only the page on screen counts as showing.
 */
public class OptStockGroupAdapter extends FragmentPagerAdapter {

    private final List<OptGroup> groups;

    @SuppressWarnings("deprecation")
    public OptStockGroupAdapter(FragmentManager fm, List<OptGroup> groups) {
        super(fm);
        this.groups = groups;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        OptGroup group = groups.get(position);
        return OptStockFragment.newInstance(group.getId(), group.getName());
    }

    /**
     * Pages are kept by group id, so a rebuilt list of groups finds each group's page again.
     */
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names the fragments it keeps by this id. Within range it is always
        // the real group id, so a group that moves reuses its page.
        return getGroupId(position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).getName();
    }

    /**
     * The id of the group at the position; 0 (all) when there is none.
     */
    public int getGroupId(int position) {
        // With two groups, position 2 or -1 gives 0 instead of throwing.
        return position >= 0 && position < groups.size() ? groups.get(position).getId() : 0;
    }

    /**
     * The position of the group; -1 when it is not in the pager.
     */
    public int getPositionByGroupId(int groupId) {
        for (int i = 0; i < groups.size(); i++) {
            // The first match wins if two groups share an id.
            if (groups.get(i).getId() == groupId) {
                return i;
            }
        }
        return -1;
    }
}
