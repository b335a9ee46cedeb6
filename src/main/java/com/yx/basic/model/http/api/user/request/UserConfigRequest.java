/*
 * Holds the settings to change as boxed Integer fields.
 */
package com.yx.basic.model.http.api.user.request;

/**
 * Changes the account's settings; a setting left unset (null) stays as it is.
 */
public class UserConfigRequest {

    private Integer languageHk;
    private Integer lineColorHk;
    private Integer quoteChartHk;

    /**
     * Each setter boxes its int, so a setting becomes non-null once called and cannot be put back
     * to null.
     */
    public void setLanguageHk(int languageHk) {
        this.languageHk = languageHk;
    }

    public void setLineColorHk(int lineColorHk) {
        this.lineColorHk = lineColorHk;
    }

    public void setQuoteChartHk(int quoteChartHk) {
        this.quoteChartHk = quoteChartHk;
    }
}
