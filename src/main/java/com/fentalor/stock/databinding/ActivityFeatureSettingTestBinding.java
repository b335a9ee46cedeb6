/*
 * Binds the activity_feature_setting_test layout: a TitleBar, an EditText, a TextView and a
 * RecyclerView under a LinearLayout root, looked up once in the constructor. inflate creates the
 * tree and passes its root to bind.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

/**
 * View binding of activity_feature_setting_test.
 */
public final class ActivityFeatureSettingTestBinding implements ViewBinding {

    /**
     * These fields carry no nullability annotations, so Kotlin callers see them as platform types.
     */
    private final LinearLayout rootView;
    public final TitleBar publicRadio;
    public final EditText etSearch;
    public final TextView subModeLayout;
    public final RecyclerView modeRadioGroup;

    /**
     * Runs the four lookups once; the final fields keep the views found at this point.
     */
    private ActivityFeatureSettingTestBinding(LinearLayout rootView) {
        this.rootView = rootView;
        publicRadio = rootView.findViewById(R.id.public_radio);
        etSearch = rootView.findViewById(R.id.et_search);
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
        modeRadioGroup = rootView.findViewById(R.id.mode_radio_group);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityFeatureSettingTestBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated unattached, with the parent only supplying LayoutParams, then added to
     * the parent when attachToParent is true; that case needs a non-null parent.
     */
    public static ActivityFeatureSettingTestBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_feature_setting_test, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFeatureSettingTestBinding bind(View root) {
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new ActivityFeatureSettingTestBinding((LinearLayout) root);
    }
}
