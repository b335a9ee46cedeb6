/*
 * Extends UserInfoResponse with the session, the login mode and the user's clients, and nests
 * FundAccount and Client. FundAccount turns raw strings into flags: isMargin tests assetProp, and
 * the business-type checks split accountBusinessType on commas.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.Arrays;
import java.util.List;

/**
 * A login's answer: the session (token, expiration in ms) beside the user's aggregated info.
 */
public class LoginResponse extends UserInfoResponse {

    private String token;
    /**
     * expiration is a primitive long, so it reads 0 when the answer omits it.
     */
    private long expiration;
    /**
     * How the user logged in; the app sets 2 for a login by SMS code.
     */
    private int loginMode;
    private String loginInputAccount;
    /**
     * The current client, and every client of the user to pick from.
     */
    private String clientId;
    private List<Client> userClientInfolist;

    public String getToken() {
        return token;
    }

    public long getExpiration() {
        return expiration;
    }

    public int getLoginMode() {
        return loginMode;
    }

    /**
     * loginMode can be overwritten after parsing, so the stored value may be one the app set
     * rather than the server's.
     */
    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public String getLoginInputAccount() {
        return loginInputAccount;
    }

    public String getClientId() {
        return clientId;
    }

    public List<Client> getUserClientInfolist() {
        return userClientInfolist;
    }

    /**
     * A fund (trading) account of the user.
     */
    public static class FundAccount {

        private String fundAccount;
        /**
         * "M" for a margin account.
         */
        private String assetProp;
        /**
         * Comma-separated business types: 302 US options, 600 short selling, 700 daily margin...
         */
        private String accountBusinessType;
        /**
         * "D" for a dormant account.
         */
        private String fundAccountStatus;
        /**
         * authStatus and crypto are primitives and read false when absent.
         */
        private boolean authStatus;
        private boolean crypto;

        public String getFundAccount() {
            return fundAccount;
        }

        public void setFundAccount(String fundAccount) {
            this.fundAccount = fundAccount;
        }

        public void setAssetProp(String assetProp) {
            this.assetProp = assetProp;
        }

        public void setAccountBusinessType(String accountBusinessType) {
            this.accountBusinessType = accountBusinessType;
        }

        public String getFundAccountStatus() {
            return fundAccountStatus;
        }

        /**
         * Splits accountBusinessType on commas and looks for an exact token: in "302,700" a type
         * of "700" matches, while "70" or " 700" do not, as nothing is trimmed. A null list gives
         * false.
         */
        public boolean containBusinessType(String type) {
            return accountBusinessType != null && Arrays.asList(accountBusinessType.split(",")).contains(type);
        }

        /**
         * Compares with "M" ignoring case, so "m" counts too; a null assetProp gives false because
         * the literal is the receiver.
         */
        public boolean isMargin() {
            return "M".equalsIgnoreCase(assetProp);
        }

        /**
         * isDailyMargin, isFuture and isOption each test one exact token, 700, 400 and 300,
         * through containBusinessType.
         */
        public boolean isDailyMargin() {
            return containBusinessType("700");
        }

        public boolean isFuture() {
            return containBusinessType("400");
        }

        public boolean isOption() {
            return containBusinessType("300");
        }

        public boolean isCrypto() {
            return crypto;
        }

        /**
         * True when the account is authorised to trade without a trade password check.
         */
        public boolean isAuthStatus() {
            return authStatus;
        }
    }

    /**
     * A client (customer number) of the user.
     */
    public static class Client {

        private String clientId;
        private String clientName;
        /**
         * select is false unless sent, and setSelect can change it after parsing.
         */
        private boolean select;

        public String getClientId() {
            return clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
