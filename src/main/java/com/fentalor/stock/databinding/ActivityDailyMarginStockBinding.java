/*
 * Binds the activity_daily_margin_stock layout: a NotificationBar, a ViewPager and a
 * YxSlidingTabLayout are looked up once by id under a LinearLayout root. inflate creates the view
 * tree and hands its root to bind, and bind wraps an already inflated root; both paths end in the
 * private constructor, which runs the lookups.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.YxSlidingTabLayout;

/**
 * View binding of activity_daily_margin_stock.xml.
 */
public final class ActivityDailyMarginStockBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final NotificationBar subModeLayout;
    @NonNull
    public final ViewPager internationalRadio;
    @NonNull
    public final YxSlidingTabLayout modeRadioGroup;

    /**
     * The fields are final, so they keep the views found here even if the tree is changed later.
     */
    private ActivityDailyMarginStockBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
        internationalRadio = rootView.findViewById(R.id.international_radio);
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDailyMarginStockBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDailyMarginStockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only supplies the root's LayoutParams here; the root is added
        // below when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_daily_margin_stock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDailyMarginStockBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout, or this cast throws ClassCastException.
        return new ActivityDailyMarginStockBinding((LinearLayout) rootView);
    }
}
