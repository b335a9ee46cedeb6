/*
 * Gives WebTabFragment the fund tab's title resource and the market fund web page, built on the
 * web domain with no query values.
 */
package com.fentalor.stock.module.web;

import com.fentalor.stock.R;
import com.yx.basic.common.HttpDomainPath;

/**
 * The fund tab (tab 5, shown with TRADE_FUND): the fund page.
 */
public class FundFragment extends WebTabFragment {

    @Override
    protected int titleRes() {
        return R.string.tab_fund;
    }

    @Override
    protected String url() {
        return HttpDomainPath.buildWebUrl("/hqzx/market/fund.html");
    }
}
