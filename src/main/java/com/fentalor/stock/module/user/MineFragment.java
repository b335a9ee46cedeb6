package com.fentalor.stock.module.user;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The Me tab (tab 4): the user's account and the app's settings.
 */
public class MineFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void initBaseView(View root) {
        ((TextView) root.findViewById(R.id.tab_title)).setText(R.string.tab_mine);
    }
}
