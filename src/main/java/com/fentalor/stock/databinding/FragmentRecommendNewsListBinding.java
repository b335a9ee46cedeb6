/*
 * Binds the recommended-news list layout, whose root is a StateLayout holding a refresh layout and
 * a RecyclerView. inflate builds the tree and defers to bind, and the private constructor resolves
 * the children once, so each field stays a fixed reference for the life of the binding.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of fragment_recommend_news_list.xml.
 */
public final class FragmentRecommendNewsListBinding implements ViewBinding {

    @NonNull
    private final StateLayout rootView;
    @NonNull
    public final RecyclerView banner;
    @NonNull
    public final SmartRefreshLayout subModeLayout;
    @NonNull
    public final StateLayout modeRadioGroup;

    private FragmentRecommendNewsListBinding(@NonNull StateLayout rootView) {
        this.rootView = rootView;
        banner = rootView.findViewById(R.id.banner);
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
        // No lookup is done for this field: it is the root StateLayout itself, the same object
        // that getRoot returns.
        modeRadioGroup = rootView;
    }

    @NonNull
    @Override
    public StateLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRecommendNewsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRecommendNewsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // At this step the parent only supplies layout params. When attachToParent is true the
        // parent must be non-null, because the add below calls it directly.
        View root = inflater.inflate(R.layout.fragment_recommend_news_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRecommendNewsListBinding bind(@NonNull View rootView) {
        return new FragmentRecommendNewsListBinding((StateLayout) rootView);
    }
}
