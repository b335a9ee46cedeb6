/*
 * Binds the activity_daily_margin_stock_search layout: a ViewPager and a YxSlidingTabLayout under
 * a LinearLayout root, found once by id when the binding is built. Both inflate forms end in bind,
 * which casts the root and runs the constructor's lookups.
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
 * View binding of activity_daily_margin_stock_search.xml.
 */
public final class ActivityDailyMarginStockSearchBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ViewPager stockCodeText;
    @NonNull
    public final YxSlidingTabLayout totalFeeText;

    /**
     * Each lookup searches the whole tree under the root, so the ids may sit at any depth, but the
     * layout must contain them.
     */
    private ActivityDailyMarginStockSearchBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        stockCodeText = rootView.findViewById(R.id.stock_code_text);
        totalFeeText = rootView.findViewById(R.id.total_fee_text);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDailyMarginStockSearchBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes get no LayoutParams to fill.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDailyMarginStockSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_daily_margin_stock_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDailyMarginStockSearchBinding bind(@NonNull View rootView) {
        // A root other than a LinearLayout makes this cast throw ClassCastException.
        return new ActivityDailyMarginStockSearchBinding((LinearLayout) rootView);
    }
}
