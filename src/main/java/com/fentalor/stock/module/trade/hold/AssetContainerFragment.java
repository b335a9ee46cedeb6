package com.fentalor.stock.module.trade.hold;

import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The trade tab's page for an authorized account (tab 3): hosts the asset and order pages.
 */
public class AssetContainerFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected void initBaseView(View root) {
        ((TextView) root.findViewById(R.id.tab_title)).setText(R.string.tab_account);
    }
}
