/*
 * Builds the body for adding or changing one stock alert, filled through setters and never read
 * back here. The int fields default to 0 when not set, so a caller must set the ones the alert
 * kind needs.
 */
package com.yx.basic.model.http.api.stock.remind.request;

/**
 * Adds (no id) or changes a stock's alert. status 1 on, 2 off. A form alert carries its
 * formShowType, a condition alert its conditionShowType and conditionValue.
 */
public class ModifyStockRemindRequestBody {
    /**
     * Stays null unless setId is called.
     */
    private String id;
    private String stockCode;
    private String stockMarket;
    private int notifyType;
    /**
     * Unset, this stays 0, which is neither 1 nor 2, so the status must always be set explicitly.
     */
    private int status;
    /**
     * A form alert leaves conditionShowType at 0 and conditionValue null unless set, and a
     * condition alert leaves this at 0; the fields match those read back in StockWarningResponse.
     */
    private int formShowType;
    private int conditionShowType;
    private String conditionValue;

    public void setId(String id) {
        this.id = id;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockMarket(String stockMarket) {
        this.stockMarket = stockMarket;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFormShowType(int formShowType) {
        this.formShowType = formShowType;
    }

    public void setConditionShowType(int conditionShowType) {
        this.conditionShowType = conditionShowType;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }
}
