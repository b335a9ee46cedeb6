/*
 * Holds the alerts returned for a stock in two lists, one of condition alerts and one of form
 * alerts. Both element types extend StockRemindBean, so code that needs only the id, stock, type
 * and status can treat them alike. Each list may be null or empty on its own.
 */
package com.yx.basic.model.http.api.stock.remind.response;

import java.util.List;

/**
 * A stock's alerts (or all the user's when no stock was asked): condition alerts and form alerts.
 */
public class StockWarningResponse {
    private List<StockNtfsBean> stockNtfs;
    private List<StockFormsBean> stockForms;

    public List<StockNtfsBean> getStockNtfs() {
        return stockNtfs;
    }

    public List<StockFormsBean> getStockForms() {
        return stockForms;
    }

    /**
     * What condition and form alerts share.
     */
    public static class StockRemindBean {
        /**
         * The id a later ModifyStockRemindRequestBody or DeleteNotifyRequest uses to name this
         * alert.
         */
        private String id;
        private String stockCode;
        private String stockMarket;
        private int notifyType;
        /**
         * Same status scale as ModifyStockRemindRequestBody sets: 1 on, 2 off.
         */
        private int status;

        public String getId() {
            return id;
        }

        public String getStockCode() {
            return stockCode;
        }

        public String getStockMarket() {
            return stockMarket;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Adds the condition fields that ModifyStockRemindRequestBody sends as conditionShowType and
     * conditionValue; its id is the kind DeleteNotifyRequest lists in delStockNtfs.
     */
    public static class StockNtfsBean extends StockRemindBean {
        private int conditionShowType;
        private String conditionValue;

        public int getConditionShowType() {
            return conditionShowType;
        }

        public String getConditionValue() {
            return conditionValue;
        }
    }

    /**
     * Adds formShowType; its id is the kind DeleteNotifyRequest lists in delStockForms.
     */
    public static class StockFormsBean extends StockRemindBean {
        private int formShowType;

        public int getFormShowType() {
            return formShowType;
        }
    }
}
