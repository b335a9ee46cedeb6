package com.yx.basic.common;

/**
 * Logs users in and announces who is signed in.
 */
public class UserManager {

    UserManager() {
    }

    /**
     * Posted on the bus whenever the signed-in user or their state changes.
     */
    public static class UserChangeEvent {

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
