/*
 * Wraps the rank-flows layout, a LinearLayout root with three text views, in typed fields that are
 * filled once when the binding is built. inflate creates the view tree and hands it to bind, which
 * only casts the root and runs the constructor, so a tree inflated elsewhere can be wrapped as
 * well.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of fragment_rank_flows.xml.
 */
public final class FragmentRankFlowsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView totalFeeText;
    @NonNull
    public final TextView internationalSubView;
    @NonNull
    public final TextView subscribeNowText;

    /**
     * Each lookup covers the root and everything under it, and all three ids must be present in
     * fragment_rank_flows for their fields to be set.
     */
    private FragmentRankFlowsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        totalFeeText = rootView.findViewById(R.id.total_fee_text);
        internationalSubView = rootView.findViewById(R.id.international_sub_view);
        subscribeNowText = rootView.findViewById(R.id.subscribe_now_text);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRankFlowsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRankFlowsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached even when attaching is requested, then added with addView.
        // This way bind always receives the layout's own root and never the parent.
        View root = inflater.inflate(R.layout.fragment_rank_flows, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRankFlowsBinding bind(@NonNull View rootView) {
        return new FragmentRankFlowsBinding((LinearLayout) rootView);
    }
}
