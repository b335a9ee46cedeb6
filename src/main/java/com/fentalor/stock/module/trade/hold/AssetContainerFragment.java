/*
 * Hosts one child fragment in the tab's content area. A user with no available fund accounts but
 * some crypto fund accounts gets CryptoAssetFragment. Everyone else gets MultiAssetFragment,
 * including a user with neither kind.
 */
package com.fentalor.stock.module.trade.hold;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;

/**
 * The trade tab's page for an authorized account (tab 3): hosts the asset page, the digital-asset
 * one for a user whose accounts are all digital-currency ones.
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the earlier child, so adding again
        // would stack a second page over it.
        if (getChildFragmentManager().findFragmentById(R.id.tab_content) == null) {
            // The choice is read only when the child is first added; while that child exists, a
            // later change in the user's accounts does not swap the page.
            boolean cryptoOnly = SingleManager.getUserInfo().getAvailableFundAccountList().isEmpty()
                    && !SingleManager.getUserInfo().getAvailableCryptosFundAccountList().isEmpty();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.tab_content, cryptoOnly ? new CryptoAssetFragment() : new MultiAssetFragment())
                    .commit();
        }
    }
}
