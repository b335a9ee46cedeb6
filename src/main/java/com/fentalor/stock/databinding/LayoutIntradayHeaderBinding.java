/*
 * Binds the intraday header layout, a LinearLayout with two text views. Unlike the other bindings,
 * its constructor resolves the children through findChildViewById, which never tests the root
 * itself. Because of that, an id carried by the root cannot hide the child that should be found.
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
 * View binding of layout_intraday_header.xml.
 */
public final class LayoutIntradayHeaderBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView publicRadio;
    @NonNull
    public final TextView subModeLayout;

    private LayoutIntradayHeaderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        publicRadio = findChildViewById(rootView, R.id.public_radio);
        subModeLayout = findChildViewById(rootView, R.id.sub_mode_layout);
    }

    /**
     * Looks below the root only: the include that holds this layout gives the root the id of one
     * of its views.
     */
    private static <T extends View> T findChildViewById(ViewGroup root, int id) {
        // Each direct child is searched in index order with findViewById, which covers that child
        // and its subtree, and the first match wins. If two children both hold the id, the one at
        // the lower index is returned.
        for (int i = 0; i < root.getChildCount(); i++) {
            T view = root.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        // When no child holds the id, the result is null and the field is assigned null.
        return null;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutIntradayHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutIntradayHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_intraday_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutIntradayHeaderBinding bind(@NonNull View rootView) {
        return new LayoutIntradayHeaderBinding((LinearLayout) rootView);
    }
}
