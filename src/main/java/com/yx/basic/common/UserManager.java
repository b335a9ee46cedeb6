/*
 * Applies a login response to the shared UserInfo, clears the illegal-token flag on the
 * application, and posts a UserChangeEvent on the shared RxBus so subscribers learn of the new
 * user. The one-argument login delegates to the two-argument one with keepLocalSettings false.
 * Subscribers read isLoginEvent and getUserInfo from the event.
 */
package com.yx.basic.common;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.model.http.api.user.response.LoginResponse;

/**
 * Logs users in and announces who is signed in.
 */
public class UserManager {

    /**
     * Package-private, so instances are made only from within com.yx.basic.common.
     */
    UserManager() {
    }

    /**
     * Stores the login's session and user info, taking the account's settings.
     */
    public void login(LoginResponse response) {
        login(response, false);
    }

    /**
     * Stores the login's session and user info and posts a login UserChangeEvent. With
     * keepLocalSettings the device's line colour, language and chart type stay (the caller then
     * uploads them); otherwise the account's replace them. A new session is no longer illegal.
     */
    public void login(LoginResponse response, boolean keepLocalSettings) {
        UserInfo userInfo = SingleManager.getUserInfo();
        userInfo.applyLogin(response, keepLocalSettings);
        // This flag is cleared after applyLogin and before the event is posted, so a subscriber
        // reacting to the event already sees it false.
        BaseApplication.get().setTokenIllegal(false);
        SingleManager.getRxBus().post(new UserChangeEvent(true, userInfo));
    }

    /**
     * Posted on the bus whenever the signed-in user or their state changes.
     */
    public static class UserChangeEvent {

        /**
         * The value is always true when login builds the event, and the event carries the same
         * UserInfo instance that login just updated.
         */
        private final boolean loginEvent;
        private final UserInfo userInfo;

        public UserChangeEvent(boolean loginEvent, UserInfo userInfo) {
            this.loginEvent = loginEvent;
            this.userInfo = userInfo;
        }

        /**
         * True when a login caused the change.
         */
        public boolean isLoginEvent() {
            return loginEvent;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }
    }
}
