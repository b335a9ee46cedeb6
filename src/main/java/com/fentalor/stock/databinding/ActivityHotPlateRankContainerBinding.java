/*
 * Binds the activity_hot_plate_rank_container layout under a LinearLayout root: six TextViews, a
 * HeatMapView, an inner LinearLayout and two FrameLayouts. The constructor looks each one up by id
 * once. inflate creates the tree and passes its root to bind, and bind also serves a root inflated
 * elsewhere.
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

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.HeatMapView;

/**
 * View binding of activity_hot_plate_rank_container.xml.
 */
public final class ActivityHotPlateRankContainerBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvHeatMap;
    @NonNull
    public final TextView tvRankList;
    @NonNull
    public final TextView tvHk;
    @NonNull
    public final TextView tvUs;
    @NonNull
    public final TextView tvCn;
    @NonNull
    public final TextView tvFilter;
    @NonNull
    public final HeatMapView heatMapView;
    @NonNull
    public final LinearLayout layoutMarketTab;
    @NonNull
    public final FrameLayout containerHeatView;
    @NonNull
    public final FrameLayout containerRank;

    /**
     * Ten lookups, each searching the whole tree under the root; the fields are final, so they
     * keep the views found here.
     */
    private ActivityHotPlateRankContainerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        tvHeatMap = rootView.findViewById(R.id.tv_heat_map);
        tvRankList = rootView.findViewById(R.id.tv_rank_list);
        tvHk = rootView.findViewById(R.id.tv_hk);
        tvUs = rootView.findViewById(R.id.tv_us);
        tvCn = rootView.findViewById(R.id.tv_cn);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        // Typed as the layout's custom HeatMapView, so its own methods are reachable through this
        // field without a cast.
        heatMapView = rootView.findViewById(R.id.heat_map_view);
        layoutMarketTab = rootView.findViewById(R.id.layout_market_tab);
        // Plain FrameLayouts; the binding only holds them, and whatever is placed inside is up to
        // the caller.
        containerHeatView = rootView.findViewById(R.id.container_heat_view);
        containerRank = rootView.findViewById(R.id.container_rank);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHotPlateRankContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHotPlateRankContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only supplies LayoutParams; attaching happens below and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_hot_plate_rank_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHotPlateRankContainerBinding bind(@NonNull View rootView) {
        // Casts to LinearLayout; any other root type throws ClassCastException.
        return new ActivityHotPlateRankContainerBinding((LinearLayout) rootView);
    }
}
