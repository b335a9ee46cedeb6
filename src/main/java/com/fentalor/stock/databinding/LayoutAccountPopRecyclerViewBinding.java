/*
 * Wraps the account pop-up layout, a FrameLayout holding one RecyclerView, so callers reach the
 * list through a typed field. inflate creates the tree and calls bind, which casts the root and
 * runs the constructor that looks the list up once.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of layout_account_pop_recycler_view.xml.
 */
public final class LayoutAccountPopRecyclerViewBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final RecyclerView recyclerView;

    private LayoutAccountPopRecyclerViewBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // The lookup covers the root and its whole subtree. recycler_view must exist in the
        // layout, or this field is set to null.
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutAccountPopRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutAccountPopRecyclerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_account_pop_recycler_view, parent, false);
        if (attachToParent) {
            // This step is reached only when attachToParent is true, and parent must then be
            // non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutAccountPopRecyclerViewBinding bind(@NonNull View rootView) {
        return new LayoutAccountPopRecyclerViewBinding((FrameLayout) rootView);
    }
}
