/*
 * Wraps a list of beans, each telling whether a phone is registered and its user type.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.List;

/**
 * Whether a phone is registered, and as which kind of user (0 personal, 1 organisation).
 */
public class CheckPhoneResp {

    private List<CheckPhoneBean> list;

    public List<CheckPhoneBean> getList() {
        return list;
    }

    public static class CheckPhoneBean {

        private boolean registered;
        /**
         * userType reads 0 when absent, the same as a personal user, so check registered first.
         */
        private int userType;

        public boolean isRegistered() {
            return registered;
        }

        public int getUserType() {
            return userType;
        }
    }
}
