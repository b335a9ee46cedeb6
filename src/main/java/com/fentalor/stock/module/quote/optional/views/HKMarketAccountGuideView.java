/*
 * Shows one line that depends on the login state at the time injectData runs: the delay notice for
 * a user, or a tappable login prompt for a guest.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;

import route.RouteNavigator;

/**
 * The guide shown where HK quotes are not real-time: a line that leads a guest to the login and
 * tells a user that the quotes are delayed.
 */
public class HKMarketAccountGuideView extends TextView {

    public HKMarketAccountGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void injectData() {
        boolean login = SingleManager.getUserInfo().isLogin();
        setText(login ? R.string.market_hk_delay_guide : R.string.opt_guide_login);
        // The state is read once, so injectData must run again after login changes; null clears a
        // guest's earlier listener.
        setOnClickListener(login ? null : v -> RouteNavigator.navigate(getContext(), "fentaLor-goto://user_login"));
    }
}
