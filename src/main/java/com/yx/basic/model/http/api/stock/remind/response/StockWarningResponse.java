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

    public static class StockNtfsBean {
        private String id;
        private String stockCode;
        private String stockMarket;
        private int conditionShowType;
        private String conditionValue;
        private int notifyType;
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

        public int getConditionShowType() {
            return conditionShowType;
        }

        public String getConditionValue() {
            return conditionValue;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class StockFormsBean {
        private String id;
        private String stockCode;
        private String stockMarket;
        private int formShowType;
        private int notifyType;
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

        public int getFormShowType() {
            return formShowType;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public int getStatus() {
            return status;
        }
    }
}
