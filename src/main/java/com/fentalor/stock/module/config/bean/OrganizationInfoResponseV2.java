/*
 * Holds the broker info the server returns, plus a factory for a placeholder to use until it
 * arrives. The fields are private and have getters only, so nothing in this class changes an
 * instance once it is built.
 */
package com.fentalor.stock.module.config.bean;

import java.util.List;

/**
 * The broker the app serves: its short name, its centre number (the fund code users quote) and
 * how its customer service is reached (online-service page, phones, e-mail, and the chat key the
 * online-service page needs).
 */
public class OrganizationInfoResponseV2 {

    private String shortName;
    private String centerNo;
    private String onlineServiceUrl;
    private String csTel;
    private List<String> csTelArr;
    private String csEmail;
    private String imUserKey;

    /**
     * The info used until the server has answered: both empty.
     */
    public static OrganizationInfoResponseV2 createDefault() {
        OrganizationInfoResponseV2 info = new OrganizationInfoResponseV2();
        // Only these two fields are set; the other five stay null in the default.
        info.shortName = "";
        info.centerNo = "";
        return info;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCenterNo() {
        return centerNo;
    }

    public String getOnlineServiceUrl() {
        return onlineServiceUrl;
    }

    public String getCsTel() {
        return csTel;
    }

    public List<String> getCsTelArr() {
        // Returns the stored list itself, so any change a caller makes to it shows in this object.
        return csTelArr;
    }

    public String getCsEmail() {
        return csEmail;
    }

    public String getImUserKey() {
        return imUserKey;
    }
}
