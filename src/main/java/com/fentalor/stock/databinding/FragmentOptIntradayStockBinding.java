/*
 * Binds the fragment_opt_intraday_stock layout: a ViewPager and a YxSlidingTabLayout under a
 * LinearLayout root, each found by id once. inflate creates the tree and hands its root to bind,
 * and bind wraps a root inflated elsewhere.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;
import com.fentalor.stock.views.YxSlidingTabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of fragment_opt_intraday_stock.xml.
 */
public final class FragmentOptIntradayStockBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ViewPager modeRadioGroup;
    @NonNull
    public final YxSlidingTabLayout tabLayout;

    /**
     * Two lookups over the whole tree under the root; the final fields keep these views, and
     * linking the tabs to the pager is left to the caller.
     */
    private FragmentOptIntradayStockBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
        tabLayout = rootView.findViewById(R.id.tab_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOptIntradayStockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOptIntradayStockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only shapes the root's LayoutParams; attaching happens below and
        // requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_opt_intraday_stock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOptIntradayStockBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException unless the root is a LinearLayout.
        return new FragmentOptIntradayStockBinding((LinearLayout) rootView);
    }
}
