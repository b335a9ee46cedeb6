/*
 * A pager with exactly one page, titled from the app's strings, which builds the edit container
 * for the stock and group given. getItem ignores the position because only position 0 exists.
 * FragmentPagerAdapter calls getItem only when it holds no fragment for that position.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.OptStockEditContainerFragment;
import com.yx.basic.base.BaseApplication;

/**
 * The pages of the watchlist edit screen: the stocks of each group, opened on the group and with
 * the stock it was asked for.
 */
public class OptStockEditAdapter extends FragmentPagerAdapter {

    private final String stockId;
    private final int groupId;

    @SuppressWarnings("deprecation")
    public OptStockEditAdapter(FragmentManager fm, String stockId, int groupId) {
        super(fm);
        this.stockId = stockId;
        this.groupId = groupId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return OptStockEditContainerFragment.newInstance(stockId, groupId);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return BaseApplication.get().getString(R.string.opt_edit_stocks);
    }
}
