/*
 * Replaces BaseFragment's layout-id inflation with reflective binding inflation, then calls
 * initBaseView with the root as the base class does.
 */
package com.yx.basic.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * A BaseFragment whose view is the view binding named by its type argument.
 */
public abstract class BaseBindFragment<VB extends ViewBinding> extends BaseFragment {

    protected VB mViewBinding;

    @Override
    protected View initContentView(LayoutInflater inflater, ViewGroup container) {
        // Skipped when keepContentView reuses the old root, so the first binding stays in place.
        mViewBinding = BaseBindActivity.inflateBinding(getClass(), inflater, container);
        View root = mViewBinding.getRoot();
        initBaseView(root);
        return root;
    }
}
