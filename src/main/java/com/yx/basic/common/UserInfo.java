/*
 * Loads the session and settings from the "user_info" prefs file in its constructor and keeps them
 * in fields; save writes every field back at once. The setters for settings, quota info and
 * user-info fields save at once. The token, uuid and expiration setters change only memory until
 * the next save, and notifyChange both saves and posts the change event. The kicked-out markets
 * and the trade login flag live only in memory. Quote permissions come from the levels in the user
 * info, minus any market another device took.
 */
package com.yx.basic.common;

import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;
import com.yx.basic.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The signed-in user's session, kept in its own prefs file so it survives restarts. Every change
 * is announced on the bus as a UserManager.UserChangeEvent.
 * <p>
 * Beside the session it keeps the server's latest UserInfoResponse whole (as JSON) and answers the
 * profile and account questions from it, and the device's own settings (line colour, language,
 * chart type), which also hold while logged out.
 */
public class UserInfo {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_RESPONSE = "user_info_response";
    private static final String KEY_LINE_COLOR = "line_color_hk";
    private static final String KEY_LANGUAGE = "language_hk";
    private static final String KEY_CHART_TYPE = "chart_type";
    private static final String KEY_QUOTA_INFO = "user_quota_info";

    /**
     * Its own prefs file, separate from the default one that getXUid reads, so clearing the
     * session here never touches the visitor id.
     */
    private final SharedPrefsTools prefs = new SharedPrefsTools("user_info");

    /**
     * token, uuid and expiration mirror the stored session; response is the last user info, or
     * null when there is none.
     */
    private String token;
    private long uuid;
    private long expiration;
    private UserInfoResponse response;
    private int lineColorHk;
    private int languageHk;
    private int chartType;
    private String userQuotaInfo;
    /**
     * Logged in to trade in this run of the app only.
     */
    private boolean tradeLogin;
    /**
     * The markets whose real-time quote permission another device of the user took, until the
     * quote auth is reset to this device.
     */
    private final Set<String> kickedMarkets = new HashSet<>();

    UserInfo() {
        // Missing keys give "" for the token, 0 for uuid and expiration, and no user info. The
        // line colour defaults to 1 and the language to Global's code for the device locale.
        token = prefs.getString(KEY_TOKEN);
        uuid = prefs.getLong(KEY_UUID, 0L);
        expiration = prefs.getLong(KEY_EXPIRATION, 0L);
        String json = prefs.getString(KEY_RESPONSE);
        // Parsing goes through SingleManager's Gson, so @JsonKey names apply both when saving and
        // when reading.
        response = json.isEmpty() ? null : SingleManager.getGson().fromJson(json, UserInfoResponse.class);
        lineColorHk = prefs.getInteger(KEY_LINE_COLOR, 1);
        languageHk = prefs.getInteger(KEY_LANGUAGE, Global.getAppLangType());
        chartType = prefs.getInteger(KEY_CHART_TYPE, 0);
        userQuotaInfo = prefs.getString(KEY_QUOTA_INFO);
    }

    public boolean isLogin() {
        // A null or empty token means logged out; clearUserInfo sets it to "".
        return token != null && !token.isEmpty();
    }

    public boolean isVisitor() {
        return !isLogin();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Changes memory only; the value reaches prefs on the next save, for example through
        // notifyChange.
        this.token = token;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    /**
     * The visitor id the server gave this device (0 before the first guest login).
     */
    public long getXUid() {
        // Read from the app's default prefs, not from this object's file.
        return SharedPrefsUtils.getTools().getLong("key_user_x_uid", 0L);
    }

    /**
     * When the token runs out, in milliseconds since the epoch.
     */
    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    /**
     * Keeps the server's latest user info and tells the app that it changed.
     */
    public void saveUserInfo(UserInfoResponse info) {
        response = info;
        notifyChange();
    }

    /**
     * Stores a login's session and user info. Unless keepLocalSettings, the account's settings
     * replace the device's.
     */
    void applyLogin(LoginResponse login, boolean keepLocalSettings) {
        token = login.getToken();
        uuid = login.getUuid();
        expiration = login.getExpiration();
        // A LoginResponse is stored as the user info itself, so after a restart it is read back as
        // a plain UserInfoResponse.
        response = login;
        // A fresh login always starts without trade login, whatever the flag was before.
        tradeLogin = false;
        if (!keepLocalSettings) {
            lineColorHk = login.getLineColorHk();
            languageHk = login.getLanguageHk();
            chartType = login.getQuoteChartHk();
        }
        // Saves without posting a change event.
        save();
    }

    /**
     * True when the device's settings are the account's.
     */
    public boolean compareSetting(LoginResponse login) {
        // Compares all three settings; any one differing value gives false.
        return login.getLineColorHk() == lineColorHk && login.getLanguageHk() == languageHk
                && login.getQuoteChartHk() == chartType;
    }

    public String getNickname() {
        // Each profile getter returns null without user info; the boolean ones return false.
        return response == null ? null : response.getNickname();
    }

    public String getAvatar() {
        return response == null ? null : response.getAvatar();
    }

    public String getAreaCode() {
        return response == null ? null : response.getAreaCode();
    }

    public String getPhoneNumber() {
        return response == null ? null : response.getPhoneNumber();
    }

    public boolean isBindPhone() {
        // A null or empty number counts as not bound.
        return getPhoneNumber() != null && !getPhoneNumber().isEmpty();
    }

    public String getEmail() {
        return response == null ? null : response.getEmail();
    }

    public void setPhoneNumber(String phoneNumber) {
        // Without user info the call does nothing and saves nothing; the same holds for the other
        // setters that write into the info.
        if (response != null) {
            response.setPhoneNumber(phoneNumber);
            save();
        }
    }

    /**
     * The phone with its middle hidden for display: "13812345678" shows as "138****5678",
     * "91234567" as "91****67".
     */
    public String getEncryptPhoneNumber() {
        String phone = getPhoneNumber();
        // Numbers shorter than six characters, and null, come back unchanged, for example "12345".
        if (phone == null || phone.length() < 6) {
            return phone;
        }
        // Eleven or more characters keep 3 in front and 4 at the end; six to ten keep 2 and 2, so
        // "123456" gives "12****56".
        int head = phone.length() >= 11 ? 3 : 2;
        int tail = phone.length() >= 11 ? 4 : 2;
        return phone.substring(0, head) + "****" + phone.substring(phone.length() - tail);
    }

    public boolean isOrg() {
        // True only for user type 1; false without user info.
        return response != null && response.getUserType() == 1;
    }

    public boolean isProUser() {
        return response != null && response.isProUser();
    }

    /**
     * "user" or "client": how the user logs in to trade.
     */
    public String getAuthMode() {
        return response == null ? null : response.getAuthMode();
    }

    public String getLoginUserId() {
        return response == null ? null : response.getLoginUserId();
    }

    public String getFundAccount() {
        return response == null ? null : response.getFundAccount();
    }

    public String getCryptoFundAccount() {
        return response == null ? null : response.getCryptoFundAccount();
    }

    /**
     * Every fund account of the user with its status; null without user info.
     */
    public List<LoginResponse.FundAccount> getAccountStatusInfoList() {
        return response == null ? null : response.getAccountStatusInfoList();
    }

    /**
     * The user's fund accounts other than crypto ones.
     */
    public List<LoginResponse.FundAccount> getAvailableFundAccountList() {
        return filterAccounts(false);
    }

    public List<LoginResponse.FundAccount> getAvailableCryptosFundAccountList() {
        return filterAccounts(true);
    }

    /**
     * Always a new list, empty without user info, in the server's order.
     */
    private List<LoginResponse.FundAccount> filterAccounts(boolean crypto) {
        List<LoginResponse.FundAccount> accounts = new ArrayList<>();
        List<LoginResponse.FundAccount> all = getAccountStatusInfoList();
        if (all != null) {
            for (LoginResponse.FundAccount account : all) {
                if (account.isCrypto() == crypto) {
                    accounts.add(account);
                }
            }
        }
        return accounts;
    }

    public boolean isOpenedHKDailyMarginAccount() {
        // Looks only at non-crypto accounts and is true at the first one with daily margin.
        for (LoginResponse.FundAccount account : getAvailableFundAccountList()) {
            if (account.isDailyMargin()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the user's accounts trades the market on intraday margin (business type 700
     * for "hk", 701 for "us").
     */
    public boolean isIntradayAccount(String market) {
        // Any market other than "hk", null included, checks type 701.
        return containBusinessTypeInList("hk".equals(market) ? "700" : "701");
    }

    /**
     * True when the current fund account is an HK daily-margin account.
     */
    public boolean currentIsHKDailyMarginAccount() {
        // Matches the current fund account number among non-crypto accounts only; a crypto current
        // account, or no match, gives false.
        for (LoginResponse.FundAccount account : getAvailableFundAccountList()) {
            if (account.getFundAccount().equals(getFundAccount())) {
                return account.isDailyMargin();
            }
        }
        return false;
    }

    public boolean containBusinessTypeInList(String type) {
        return findFundAccountByBusinessType(type) != null;
    }

    /**
     * The number of the first account with the business type, or null.
     */
    public String findFundAccountByBusinessType(String type) {
        // Searches every account, crypto ones included, in list order.
        List<LoginResponse.FundAccount> all = getAccountStatusInfoList();
        if (all != null) {
            for (LoginResponse.FundAccount account : all) {
                if (account.containBusinessType(type)) {
                    return account.getFundAccount();
                }
            }
        }
        return null;
    }

    public boolean isOpenedAccount() {
        return response != null && response.isOpenedAccount();
    }

    public boolean isHasBindFundAccount() {
        // A null or empty number means no fund account is bound.
        String fundAccount = getFundAccount();
        return fundAccount != null && !fundAccount.isEmpty();
    }

    public boolean isAuthStatus() {
        return response != null && response.isAuthStatus();
    }

    public boolean isJumpOpenAccount() {
        return response != null && response.isJumpOpenAccount();
    }

    public boolean isFirstLoginDevice() {
        return response != null && response.isFirstLoginDevice();
    }

    public boolean isTradePassword() {
        return response != null && response.isTradePassword();
    }

    public void setTradePassword(boolean tradePassword) {
        if (response != null) {
            response.setTradePassword(tradePassword);
            save();
        }
    }

    public boolean isBindWeChat() {
        return response != null && response.isBindWeChat();
    }

    public int getExtendStatus() {
        return response == null ? 0 : response.getExtendStatus();
    }

    public void setExtendStatus(int extendStatus) {
        if (response != null) {
            response.setExtendStatus(extendStatus);
            save();
        }
    }

    /**
     * True when the market's real-time quote permission went to another device of the user.
     */
    public boolean isPermissionKickOut(String market) {
        // The market goes through quoteMarket first, so "SZ" and "sh" both check "hs".
        return kickedMarkets.contains(quoteMarket(market));
    }

    /**
     * Checks the "usindex" key, not the US stock market.
     */
    public boolean isUsIndexPermissionKickOut() {
        return isPermissionKickOut("usindex");
    }

    /**
     * Adds to the markets already kicked out; clearPermissionKickOut starts over. Each call saves
     * and posts the change event, though the set itself is never saved.
     */
    public void setPermissionKickOut(Collection<String> markets) {
        for (String market : markets) {
            kickedMarkets.add(quoteMarket(market));
        }
        notifyChange();
    }

    public void clearPermissionKickOut() {
        kickedMarkets.clear();
        notifyChange();
    }

    /**
     * The quote level the user holds in the market (hk, us, hs or sh/sz, usoption, usindex), 0
     * without one.
     */
    public int getHighestQuotePermission(String market) {
        // Levels are keyed by the lowercased market, with sh and sz merged into hs. A missing map,
        // market or user info gives 0.
        Map<String, Integer> levels = response == null ? null : response.getQuoteLevels();
        Integer level = levels == null ? null : levels.get(quoteMarket(market));
        return level == null ? 0 : level;
    }

    public int getHighestUSIndexQuotePermission() {
        return getHighestQuotePermission("usindex");
    }

    /**
     * The level in force on this device: none while another device holds the market's permission.
     */
    public int getQuotePermission(String market) {
        // Example: hk level 2 held while hk is kicked out gives 0 here, but still 2 from
        // getHighestQuotePermission.
        return isPermissionKickOut(market) ? 0 : getHighestQuotePermission(market);
    }

    public int getHKQuotePermission() {
        return getQuotePermission("hk");
    }

    public int getUSQuotePermission() {
        return getQuotePermission("us");
    }

    public int getHSQuotePermission() {
        return getQuotePermission("hs");
    }

    public int getUSIndexQuotePermission() {
        return getQuotePermission("usindex");
    }

    public int getUSOQuotePermission() {
        return getQuotePermission("usoption");
    }

    private static String quoteMarket(String market) {
        // Lowercases the name and maps null to "". "SH" and "sz" both become "hs"; anything else
        // stays lowercased, so "USOPTION" becomes "usoption".
        String key = market == null ? "" : market.toLowerCase();
        return "sh".equals(key) || "sz".equals(key) ? "hs" : key;
    }

    /**
     * Bit 1 of the extend status.
     */
    public boolean isSetLoginPwd() {
        // Tests the lowest bit: extend status 5 gives true, 4 gives false, and no user info (0)
        // gives false.
        return (getExtendStatus() & 1) != 0;
    }

    public void setParentInvitationCode(String code) {
        if (response != null) {
            response.setParentInvitationCode(code);
            save();
        }
    }

    public boolean isTradeLogin() {
        // Reset to false by applyLogin and clearUserInfo.
        return tradeLogin;
    }

    public void setTradeLogin(boolean tradeLogin) {
        // Neither saved nor announced with an event.
        this.tradeLogin = tradeLogin;
    }

    /**
     * A visitor's quote quota token.
     */
    public String getUserQuotaInfo() {
        return userQuotaInfo;
    }

    public void setUserQuotaInfo(String userQuotaInfo) {
        // Saves at once but posts no change event, as do the line colour and language setters.
        this.userQuotaInfo = userQuotaInfo;
        save();
    }

    /**
     * 1 red for rises; any other value green.
     */
    public int getLineColorHk() {
        return lineColorHk;
    }

    public void setLineColorHk(int lineColorHk) {
        this.lineColorHk = lineColorHk;
        save();
    }

    /**
     * 1 simplified Chinese, 2 traditional Chinese, 3 English.
     */
    public int getLanguageHk() {
        return languageHk;
    }

    public void setLanguageHk(int languageHk) {
        this.languageHk = languageHk;
        save();
    }

    /**
     * Set only from a login's chart setting in applyLogin; there is no setter.
     */
    public int getChartType() {
        return chartType;
    }

    /**
     * Saves the session and tells the app that it changed.
     */
    public void notifyChange() {
        save();
        // Posted after saving, so a subscriber that reads prefs already sees the new values.
        SingleManager.getRxBus().post(new UserManager.UserChangeEvent(false, this));
    }

    /**
     * Logs the user out locally.
     */
    public void clearUserInfo() {
        // The token becomes "" rather than null, so isLogin turns false. The line colour,
        // language, chart type and quota info are kept.
        token = "";
        uuid = 0L;
        expiration = 0L;
        response = null;
        tradeLogin = false;
        kickedMarkets.clear();
        notifyChange();
    }

    /**
     * Package-private. It writes all eight values every time, even when only one changed.
     */
    void save() {
        // A null token or quota info is stored as "", so the constructor reads it back as empty.
        prefs.saveString(KEY_TOKEN, token == null ? "" : token);
        prefs.saveLong(KEY_UUID, uuid);
        prefs.saveLong(KEY_EXPIRATION, expiration);
        // Serialised with the UserInfoResponse type, and saved as "" when there is none, which the
        // constructor reads back as no info.
        prefs.saveString(KEY_RESPONSE, response == null ? "" : SingleManager.getGson().toJson(response, UserInfoResponse.class));
        prefs.saveInteger(KEY_LINE_COLOR, lineColorHk);
        prefs.saveInteger(KEY_LANGUAGE, languageHk);
        prefs.saveInteger(KEY_CHART_TYPE, chartType);
        prefs.saveString(KEY_QUOTA_INFO, userQuotaInfo == null ? "" : userQuotaInfo);
    }
}
