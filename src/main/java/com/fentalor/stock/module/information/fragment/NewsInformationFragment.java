package com.fentalor.stock.module.information.fragment;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The news tab (tab 2): hosts the news pages.
 */
public class NewsInformationFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void initBaseView(View root) {
        ((TextView) root.findViewById(R.id.tab_title)).setText(R.string.tab_info);
    }
}
