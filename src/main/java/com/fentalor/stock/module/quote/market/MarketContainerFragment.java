package com.fentalor.stock.module.quote.market;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The market tab (tab 1): hosts the HK, US and A-share market pages.
 */
public class MarketContainerFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void initBaseView(View root) {
        ((TextView) root.findViewById(R.id.tab_title)).setText(R.string.tab_market);
    }
}
