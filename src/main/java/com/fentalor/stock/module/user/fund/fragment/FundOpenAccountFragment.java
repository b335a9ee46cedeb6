package com.fentalor.stock.module.user.fund.fragment;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The trade tab's page for a user without a trade account (tab 3): leads to opening one.
 */
public class FundOpenAccountFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void initBaseView(View root) {
        ((TextView) root.findViewById(R.id.tab_title)).setText(R.string.open_account);
    }
}
