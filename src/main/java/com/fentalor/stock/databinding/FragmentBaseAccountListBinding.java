/*
 * Binds the fragment_base_account_list layout under a LinearLayout root: a RecyclerView, a
 * RadioGroup and four RadioButtons, each found once by id. inflate builds the tree and hands the
 * root to bind, and bind wraps a root inflated elsewhere.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of fragment_base_account_list.xml.
 */
public final class FragmentBaseAccountListBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RecyclerView banner;
    @NonNull
    public final RadioGroup layoutTodayOrderFilter;
    @NonNull
    public final RadioButton subModeLayout;
    @NonNull
    public final RadioButton internationalRadio;
    @NonNull
    public final RadioButton publicRadio;
    @NonNull
    public final RadioButton modeRadioGroup;

    /**
     * Six lookups run over the whole tree under the root, so the buttons are found whether or not
     * they sit inside the RadioGroup.
     */
    private FragmentBaseAccountListBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        banner = rootView.findViewById(R.id.banner);
        // Only a reference; checked-state changes are handled by whoever registers listeners on
        // this group.
        layoutTodayOrderFilter = rootView.findViewById(R.id.layout_today_order_filter);
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
        internationalRadio = rootView.findViewById(R.id.international_radio);
        publicRadio = rootView.findViewById(R.id.public_radio);
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBaseAccountListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBaseAccountListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if given, only supplies LayoutParams; the root is attached below when
        // attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_base_account_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBaseAccountListBinding bind(@NonNull View rootView) {
        // A root other than a LinearLayout makes this cast throw ClassCastException.
        return new FragmentBaseAccountListBinding((LinearLayout) rootView);
    }
}
