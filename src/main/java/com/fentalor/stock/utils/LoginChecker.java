/*
 * intercept checks the application's token-illegal flag. When it is set, intercept subscribes to
 * the bus's next login event and only then opens the login route, so the listener is in place
 * before the login screen can report back. openStockDetail runs intercept first and, if that does
 * not stop it, gives every stock's id and the chosen position to the stock detail screen.
 */
package com.fentalor.stock.utils;

import android.app.Activity;

import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import route.RouteNavigator;

/**
 * Lets quote screens open only with a session the servers accept: once a server refused the
 * session's token, the user logs in again first.
 */
public final class LoginChecker {

    private static final String TAG = "LoginChecker";

    private LoginChecker() {
    }

    /**
     * True when the session was refused: the login screen opens, and onLogin gets true once the
     * user has logged in. False lets the caller go on.
     */
    public static boolean intercept(Activity activity, LoginCallback onLogin) {
        if (!BaseApplication.get().isTokenIllegal()) {
            return false;
        }
        // The filter lets only login events through, so other user changes do not count, and
        // take(1) ends the subscription after the first one.
        SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent.class)
                .filter(UserManager.UserChangeEvent::isLoginEvent)
                .take(1)
                .subscribe(event -> onLogin.invoke(true), e -> YXLog.e(TAG, e));
        RouteNavigator.navigate(activity, "fentaLor-goto://user_login");
        return true;
    }

    /**
     * Opens the detail of stocks[position], the others a swipe away, unless intercept stops it.
     */
    public static void openStockDetail(Activity activity, List<Stock> stocks, int position, LoginCallback onLogin) {
        if (intercept(activity, onLogin)) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        // The ids keep the list order, so position still points at the tapped stock among them.
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        StockDetailActivity.startActivity(activity, ids, position);
    }

    /**
     * Returns Kotlin's Unit, matching the shape of a Kotlin (Boolean) -> Unit function.
     */
    public interface LoginCallback {
        Unit invoke(Boolean granted);
    }
}
