/*
 * Holds typed references to the views of the option-chain list layout, whose root is a StateLayout
 * around a RecyclerView. Both inflate overloads and bind end in the private constructor, which
 * looks each view up once so later access needs no search.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.state.StateLayout;

/**
 * View binding of fragment_option_chain_list.xml.
 */
public final class FragmentOptionChainListBinding implements ViewBinding {

    @NonNull
    private final StateLayout rootView;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final StateLayout subModeLayout;

    private FragmentOptionChainListBinding(@NonNull StateLayout rootView) {
        this.rootView = rootView;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // There is no lookup here: the root itself is exposed again under this name, so
        // subModeLayout and getRoot return the same object.
        subModeLayout = rootView;
    }

    @NonNull
    @Override
    public StateLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOptionChainListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOptionChainListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params from parent without
        // attaching the view. Attaching happens below, and that step needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_option_chain_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOptionChainListBinding bind(@NonNull View rootView) {
        return new FragmentOptionChainListBinding((StateLayout) rootView);
    }
}
