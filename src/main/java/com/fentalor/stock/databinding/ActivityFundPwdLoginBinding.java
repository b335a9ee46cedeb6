/*
 * Binds the activity_fund_pwd_login layout, holding its LinearLayout root and one TitleBar found
 * by id when the binding is made. inflate builds the tree and hands the root to bind.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;

/**
 * View binding of activity_fund_pwd_login.
 */
public final class ActivityFundPwdLoginBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TitleBar subModeLayout;

    private ActivityFundPwdLoginBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The only lookup; the final field keeps the TitleBar found here.
        subModeLayout = rootView.findViewById(R.id.sub_mode_layout);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityFundPwdLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityFundPwdLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, then added only when attachToParent is true, which needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.activity_fund_pwd_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFundPwdLoginBinding bind(View root) {
        // A root that is not a LinearLayout throws ClassCastException here.
        return new ActivityFundPwdLoginBinding((LinearLayout) root);
    }
}
