/*
 * A FragmentPagerAdapter over raw lists of fragments and titles, using each fragment's hashCode as
 * its item id. The constructor records two maps from that id to the fragment's index as a string.
 * getItemPosition compares the two maps to return POSITION_UNCHANGED or POSITION_NONE.
 */
package com.fentalor.stock.module.trade.order;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.yx.basic.base.BaseFragment;

import java.util.List;

public class TradeFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * The lists are raw, so each element is cast on access. An element of the wrong type fails
     * with ClassCastException.
     */
    private List fragments;
    private List pageTitles;
    private SparseArray<String> itemPositions;
    private SparseArray<String> itemPositionsBackup;
    private FragmentManager fragmentManager;

    public TradeFragmentPagerAdapter(FragmentManager fm, List fragments, List pageTitles) {
        super(fm);
        this.pageTitles = pageTitles;
        this.fragments = fragments;
        this.fragmentManager = fm;
        this.itemPositions = new SparseArray<>();
        this.itemPositionsBackup = new SparseArray<>();
        recordPositions();
        recordPositionsBackup();
    }

    private void recordPositions() {
        itemPositions.clear();
        for (int i = 0; i < fragments.size(); i++) {
            // The id comes from an int hashCode, so narrowing it back with intValue restores the
            // same key.
            itemPositions.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
        }
    }

    private void recordPositionsBackup() {
        itemPositionsBackup.clear();
        for (int i = 0; i < fragments.size(); i++) {
            itemPositionsBackup.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CharSequence) pageTitles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter uses this id to tag the fragments it creates, so each fragment
        // instance keeps one id.
        return ((BaseFragment) fragments.get(position)).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // The key matches a recorded id only when the object is the fragment itself, whose id is
        // its own hashCode.
        int hashCode = object.hashCode();
        String positionStr = itemPositionsBackup.get(hashCode);
        // Returns NONE if the hash is missing from the backup map, and NONE if the two maps hold
        // different indexes. Returns UNCHANGED if the indexes are equal or the hash is missing
        // from itemPositions. Example: a fragment with hash h at index 1, recorded as h → "1" in
        // both maps, returns UNCHANGED.
        if (positionStr == null) return PagerAdapter.POSITION_NONE;

        int itemCount = itemPositions.size();
        for (int i = 0; i < itemCount; i++) {
            int key = itemPositions.keyAt(i);
            if (key == hashCode) {
                String value = itemPositions.get(key);
                if (positionStr.equals(value)) {
                    return PagerAdapter.POSITION_UNCHANGED;
                } else {
                    return PagerAdapter.POSITION_NONE;
                }
            }
        }

        return PagerAdapter.POSITION_UNCHANGED;
    }
}
