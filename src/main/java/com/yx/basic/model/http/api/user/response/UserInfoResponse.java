/*
 * Holds the aggregated user record with a getter for every field and setters for only four: the
 * trade password flag, phone, extend status and parent invitation code. LoginResponse extends it,
 * so a login answer carries the same fields. Fund accounts are LoginResponse.FundAccount entries,
 * and fundAccount and cryptoFundAccount name the current ones by string.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.List;
import java.util.Map;

/**
 * The user's profile, accounts and settings as the server aggregates them. UserInfo keeps the
 * latest one whole and answers from it.
 */
public class UserInfoResponse {

    /**
     * uuid is a primitive long and reads 0 when absent.
     */
    private long uuid;
    private String nickname;
    private String avatar;
    private String areaCode;
    private String phoneNumber;
    private String email;
    /**
     * 0 a personal user, 1 an organisation.
     */
    private int userType;
    /**
     * "user" (logs in to trade with a user id) or "client" (with a fund account).
     */
    private String authMode;
    private String loginUserId;
    /**
     * The current fund account and the current crypto account.
     */
    private String fundAccount;
    private String cryptoFundAccount;
    /**
     * May be null; to find the current account's entry, compare each getFundAccount with
     * fundAccount.
     */
    private List<LoginResponse.FundAccount> accountStatusInfoList;
    private boolean openedAccount;
    /**
     * This is the user-level authStatus; each FundAccount carries its own, read separately.
     */
    private boolean authStatus;
    private boolean tradePassword;
    private boolean proUser;
    private boolean jumpOpenAccount;
    private boolean firstLoginDevice;
    /**
     * Bit flags: 1 a login password is set, 2 the US quote statement is signed, 0x20 the grey
     * market risk is confirmed.
     */
    private int extendStatus;
    private boolean bindWeChat;
    private String parentInvitationCode;
    /**
     * The display settings are primitive ints and read 0 when absent.
     */
    private int lineColorHk;
    private int languageHk;
    private int quoteChartHk;
    /**
     * The quote level the user holds in each market: hk, us, hs, usoption, usindex.
     */
    private Map<String, Integer> quoteLevels;

    /**
     * Returns the parsed map itself, null when absent; a market missing from it gives null from
     * get, not 0.
     */
    public Map<String, Integer> getQuoteLevels() {
        return quoteLevels;
    }

    public long getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public int getUserType() {
        return userType;
    }

    public String getAuthMode() {
        return authMode;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public String getFundAccount() {
        return fundAccount;
    }

    public String getCryptoFundAccount() {
        return cryptoFundAccount;
    }

    public List<LoginResponse.FundAccount> getAccountStatusInfoList() {
        return accountStatusInfoList;
    }

    public boolean isOpenedAccount() {
        return openedAccount;
    }

    public boolean isAuthStatus() {
        return authStatus;
    }

    public boolean isTradePassword() {
        return tradePassword;
    }

    public void setTradePassword(boolean tradePassword) {
        this.tradePassword = tradePassword;
    }

    public boolean isProUser() {
        return proUser;
    }

    public boolean isJumpOpenAccount() {
        return jumpOpenAccount;
    }

    public boolean isFirstLoginDevice() {
        return firstLoginDevice;
    }

    /**
     * Test a flag with a mask: for 0x21 (33), 33 & 1 and 33 & 0x20 are non-zero, so a login
     * password is set and the grey market risk confirmed, while 33 & 2 is 0, so the US quote
     * statement is unsigned.
     */
    public int getExtendStatus() {
        return extendStatus;
    }

    public boolean isBindWeChat() {
        return bindWeChat;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Replaces the whole mask; to add one flag pass getExtendStatus() | flag, or the other bits
     * are lost.
     */
    public void setExtendStatus(int extendStatus) {
        this.extendStatus = extendStatus;
    }

    public String getParentInvitationCode() {
        return parentInvitationCode;
    }

    public void setParentInvitationCode(String parentInvitationCode) {
        this.parentInvitationCode = parentInvitationCode;
    }

    public int getLineColorHk() {
        return lineColorHk;
    }

    public int getLanguageHk() {
        return languageHk;
    }

    public int getQuoteChartHk() {
        return quoteChartHk;
    }
}
