package com.fentalor.stock.module.quote.optional;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The watchlist tab (tab 0): hosts the watchlist pages.
 */
public class OptContainerFragment extends BaseFragment {

    public static OptContainerFragment newInstance() {
        return new OptContainerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void initBaseView(View root) {
        ((TextView) root.findViewById(R.id.tab_title)).setText(R.string.tab_optional);
    }
}
