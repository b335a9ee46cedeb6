/*
 * Gives typed access to the optional-stock container layout: a LinearLayout root holding a banner
 * frame, a ViewPager, a tab strip, a text view and a notification bar. Every instance comes from
 * inflate or bind, and the constructor resolves all five children once.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.YxSlidingTabLayout;

/**
 * View binding of fragment_optional_stock_container.xml.
 */
public final class FragmentOptionalStockContainerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final FrameLayout bannerContainer;
    @NonNull
    public final ViewPager internationalRadio;
    @NonNull
    public final TextView modeRadioGroup;
    @NonNull
    public final YxSlidingTabLayout publicRadio;
    @NonNull
    public final NotificationBar subModeLayout;

    /**
     * findViewById searches the root and its whole subtree and returns null for an id it cannot
     * find, so every id used here must exist in fragment_optional_stock_container.
     */
    private FragmentOptionalStockContainerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        bannerContainer = rootView.findViewById(R.id.bannerContainer);
        internationalRadio = rootView.findViewById(R.id.international_radio);
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
        publicRadio = rootView.findViewById(R.id.public_radio);
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOptionalStockContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOptionalStockContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_optional_stock_container, parent, false);
        if (attachToParent) {
            // This step runs only when attachToParent is true, and parent must then be non-null
            // because it is called directly.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOptionalStockContainerBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the given view is not a LinearLayout.
        return new FragmentOptionalStockContainerBinding((LinearLayout) rootView);
    }
}
