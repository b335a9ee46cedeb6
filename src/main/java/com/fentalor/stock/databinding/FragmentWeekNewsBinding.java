/*
 * Binds the weekly-news layout: a LinearLayout root holding a RadioGroup, a text view, a refresh
 * layout, a StateLayout and a RecyclerView. The binding is built only through inflate or bind, and
 * the constructor fetches all five children once, so callers reach them without searching again.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of fragment_week_news.xml.
 */
public final class FragmentWeekNewsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView banner;
    @NonNull
    public final SmartRefreshLayout subModeLayout;
    @NonNull
    public final StateLayout modeRadioGroup;
    @NonNull
    public final RadioGroup internationalSubView;
    @NonNull
    public final TextView subscribeNowText;

    /**
     * findViewById searches every descendant, so these ids may sit at any depth. Each id must
     * still exist in fragment_week_news, or its field is set to null.
     */
    private FragmentWeekNewsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        banner = rootView.findViewById(R.id.banner);
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
        internationalSubView = rootView.findViewById(R.id.international_sub_view);
        subscribeNowText = rootView.findViewById(R.id.subscribe_now_text);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWeekNewsBinding inflate(@NonNull LayoutInflater inflater) {
        // This overload inflates with no parent and attaches nothing, so the root has no container
        // layout params until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentWeekNewsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_week_news, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentWeekNewsBinding bind(@NonNull View rootView) {
        // bind does no inflating; it only wraps an existing tree, and that tree's root must be a
        // LinearLayout.
        return new FragmentWeekNewsBinding((LinearLayout) rootView);
    }
}
