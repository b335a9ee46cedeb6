/*
 * Read-only list of ranked derivatives. Each ReportBean carries identity, price, roc and amount as
 * received.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * The derivatives of a type with the largest turnover (amount) today.
 */
public class FinancialReportResponse {

    private List<ReportBean> list;

    public List<ReportBean> getList() {
        return list;
    }

    /**
     * One derivative row. The list keeps the order it was received in, since nothing here sorts by
     * amount, and formatting price, roc and amount is left to the caller.
     */
    public static class ReportBean {
        private String market;
        private String code;
        private String name;
        private double price;
        private double roc;
        private double amount;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public double getRoc() {
            return roc;
        }

        public double getAmount() {
            return amount;
        }
    }
}
