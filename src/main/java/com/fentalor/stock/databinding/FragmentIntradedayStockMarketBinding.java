/*
 * Binds the fragment_intradeday_stock_market layout under a LinearLayout root: a StateLayout, a
 * RecyclerView, a SmartRefreshLayout and a nested LayoutIntradayHeaderBinding for an included
 * header. The constructor looks each view up once. inflate builds the tree and passes the root to
 * bind.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of fragment_intradeday_stock_market.xml.
 */
public final class FragmentIntradedayStockMarketBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final StateLayout banner;
    @NonNull
    public final LayoutIntradayHeaderBinding publicRadio;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SmartRefreshLayout refreshLayout;

    /**
     * Lookups run once in the order shown; the nested binding is built in the middle, so its own
     * lookups run then too.
     */
    private FragmentIntradedayStockMarketBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        banner = rootView.findViewById(R.id.banner);
        // The view with id public_radio is handed straight to LayoutIntradayHeaderBinding.bind,
        // which wraps it, so the header's views are reached through this field.
        publicRadio = LayoutIntradayHeaderBinding.bind(rootView.findViewById(R.id.public_radio));
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentIntradedayStockMarketBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentIntradedayStockMarketBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only supplies LayoutParams; attaching is done below and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_intradeday_stock_market, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentIntradedayStockMarketBinding bind(@NonNull View rootView) {
        // A root other than a LinearLayout throws ClassCastException here.
        return new FragmentIntradedayStockMarketBinding((LinearLayout) rootView);
    }
}
