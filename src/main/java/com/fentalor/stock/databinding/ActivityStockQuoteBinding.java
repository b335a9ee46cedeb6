/*
 * Binds the activity_stock_quote layout: a StockTitleView and an inner LinearLayout under a
 * LinearLayout root, both looked up once by id. inflate builds the tree and hands the root to
 * bind, which runs the constructor.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.stockdetail.StockTitleView;

/**
 * View binding of activity_stock_quote.xml.
 */
public final class ActivityStockQuoteBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final StockTitleView stockTitle;
    @NonNull
    public final LinearLayout subModeLayout;

    /**
     * The two lookups run once; the final fields then keep these views for the binding's life.
     */
    private ActivityStockQuoteBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        stockTitle = rootView.findViewById(R.id.stock_title);
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStockQuoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityStockQuoteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so a given parent only shapes the root's LayoutParams; attaching is
        // done below and requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_stock_quote, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityStockQuoteBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException unless the root is a LinearLayout.
        return new ActivityStockQuoteBinding((LinearLayout) rootView);
    }
}
