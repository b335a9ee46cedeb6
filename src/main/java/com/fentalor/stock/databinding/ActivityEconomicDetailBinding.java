/*
 * Binds the activity_economic_detail layout under a ConstraintLayout root: an EconomicView, an
 * EconomicCrossView, a StateLayout, a RecyclerView, two ImageViews and seven TextViews. The
 * constructor finds each view by id once and keeps it in a final field. inflate builds the tree
 * and hands the root to bind, and bind serves a root inflated elsewhere.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.views.state.StateLayout;

/**
 * View binding of activity_economic_detail.xml.
 */
public final class ActivityEconomicDetailBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final EconomicView publicRadio;
    @NonNull
    public final EconomicCrossView internationalRadio;
    @NonNull
    public final StateLayout totalFeeText;
    @NonNull
    public final RecyclerView subscribeNowText;
    @NonNull
    public final ImageView subModeLayout;
    @NonNull
    public final ImageView banner;
    @NonNull
    public final TextView tipsContainer;
    @NonNull
    public final TextView tipsText;
    @NonNull
    public final TextView stockCodeText;
    @NonNull
    public final TextView stockNameText;
    @NonNull
    public final TextView availableValueText;
    @NonNull
    public final TextView goRechargeText;
    @NonNull
    public final TextView availLayout;

    /**
     * Thirteen lookups, one per field, each a search of the whole tree under the root; the layout
     * must hold every id for the fields to be set.
     */
    private ActivityEconomicDetailBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        publicRadio = rootView.findViewById(R.id.public_radio);
        internationalRadio = rootView.findViewById(R.id.international_radio);
        // Stored with the StateLayout type from the layout, so the assignment compiles only
        // because findViewById is generic and takes its type from the field.
        totalFeeText = rootView.findViewById(R.id.total_fee_text);
        subscribeNowText = rootView.findViewById(R.id.subscribe_now_text);
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
        banner = rootView.findViewById(R.id.banner);
        tipsContainer = rootView.findViewById(R.id.tips_container);
        tipsText = rootView.findViewById(R.id.tips_text);
        stockCodeText = rootView.findViewById(R.id.stock_code_text);
        stockNameText = rootView.findViewById(R.id.stock_name_text);
        availableValueText = rootView.findViewById(R.id.available_value_text);
        goRechargeText = rootView.findViewById(R.id.go_recharge_text);
        availLayout = rootView.findViewById(R.id.avail_layout);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEconomicDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEconomicDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only provides LayoutParams for the root; attaching is done
        // separately below and needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_economic_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEconomicDetailBinding bind(@NonNull View rootView) {
        // Casts to ConstraintLayout, the root type of this layout; any other root throws
        // ClassCastException.
        return new ActivityEconomicDetailBinding((ConstraintLayout) rootView);
    }
}
