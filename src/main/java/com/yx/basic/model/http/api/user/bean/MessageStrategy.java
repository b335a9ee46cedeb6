/*
 * Holds a notice's tap and display settings as plain fields with accessors and no checks, so an
 * int the server leaves out reads as 0 and a missing link as null.
 */
package com.yx.basic.model.http.api.user.bean;

/**
 * How a notice (a marquee item or a push message) behaves: whether a tap closes it, what a tap
 * does, how many lines it shows and where it leads.
 */
public class MessageStrategy {

    private int clickClose;
    /**
     * clickClose and clickResult are bare int codes; this class gives them no meaning.
     */
    private int clickResult;
    private int maxLine;
    /**
     * Two link targets are kept side by side; nothing here chooses between them.
     */
    private String jumpPageUrl;
    private String gotoNativeUrl;

    public int getClickClose() {
        return clickClose;
    }

    public void setClickClose(int clickClose) {
        this.clickClose = clickClose;
    }

    public int getClickResult() {
        return clickResult;
    }

    public void setClickResult(int clickResult) {
        this.clickResult = clickResult;
    }

    public int getMaxLine() {
        return maxLine;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public String getJumpPageUrl() {
        return jumpPageUrl;
    }

    public void setJumpPageUrl(String jumpPageUrl) {
        this.jumpPageUrl = jumpPageUrl;
    }

    public String getGotoNativeUrl() {
        return gotoNativeUrl;
    }
}
