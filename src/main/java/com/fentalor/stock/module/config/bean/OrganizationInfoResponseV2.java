package com.fentalor.stock.module.config.bean;

/**
 * The broker the app serves: its short name and its centre number (the fund code users quote).
 */
public class OrganizationInfoResponseV2 {

    private String shortName;
    private String centerNo;

    /**
     * The info used until the server has answered: both empty.
     */
    public static OrganizationInfoResponseV2 createDefault() {
        OrganizationInfoResponseV2 info = new OrganizationInfoResponseV2();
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
}
