/*
 * Supplies WebTabFragment with the open-account title text and the account-opening web page, built
 * on the app's web domain with openAccount set to 1 as its one query value.
 */
package com.fentalor.stock.module.user.fund.fragment;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.WebTabFragment;
import com.yx.basic.bean.KeyValue;
import com.yx.basic.common.HttpDomainPath;

/**
 * The trade tab's page for a user without a trade account (tab 3): the open-account page.
 */
public class FundOpenAccountFragment extends WebTabFragment {

    @Override
    protected int titleRes() {
        return R.string.open_account;
    }

    @Override
    protected String url() {
        // OpenAccountActivity opens the same page with the same value and adds an account type on
        // top.
        return HttpDomainPath.buildWebUrl("/webapp/open-account-hk/apply.html#/", KeyValue.create("openAccount", "1"));
    }
}
