package com.yx.basic.common;

/**
 * The signed-in user's session, kept in its own prefs file so it survives restarts. Every change
 * is announced on the bus as a UserManager.UserChangeEvent.
 */
public class UserInfo {

    private static final String KEY_TOKEN = "token";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_EXPIRATION = "expiration";

    private final SharedPrefsTools prefs = new SharedPrefsTools("user_info");

    private String token;
    private long uuid;
    private long expiration;

    UserInfo() {
        token = prefs.getString(KEY_TOKEN);
        uuid = prefs.getLong(KEY_UUID, 0L);
        expiration = prefs.getLong(KEY_EXPIRATION, 0L);
    }

    public boolean isLogin() {
        return token != null && !token.isEmpty();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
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
     * Saves the session and tells the app that it changed.
     */
    public void notifyChange() {
        save();
        SingleManager.getRxBus().post(new UserManager.UserChangeEvent(false, this));
    }

    /**
     * Logs the user out locally.
     */
    public void clearUserInfo() {
        token = "";
        uuid = 0L;
        expiration = 0L;
        notifyChange();
    }

    void save() {
        prefs.saveString(KEY_TOKEN, token == null ? "" : token);
        prefs.saveLong(KEY_UUID, uuid);
        prefs.saveLong(KEY_EXPIRATION, expiration);
    }
}
