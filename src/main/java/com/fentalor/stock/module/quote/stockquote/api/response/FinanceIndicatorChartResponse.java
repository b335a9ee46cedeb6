/*
 * Data holder for getFinanceIndicator: a list of IndicatorBean, one per year, each pairing an
 * indicator with its year-on-year rate. Everything is read through getters, and nothing here
 * computes or converts a value.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * A stock's yearly indicators for one report quarter, the latest year first. A year-on-year rate
 * is a fraction (0.125 is 12.5%); EPS, BPS, cash flow and revenue per share come as text.
 */
public class FinanceIndicatorChartResponse {
    /**
     * The rows as the server orders them; this class neither sorts nor filters them.
     */
    private List<IndicatorBean> indicatorBeans;

    public List<IndicatorBean> getIndicatorBeans() {
        return indicatorBeans;
    }

    public static class IndicatorBean {
        private int year;
        /**
         * currType is kept as a raw number; nothing in this class turns it into a currency name.
         */
        private int currType;
        private double roeAnnual;
        private double roeAnnualYoy;
        private double roaAnnual;
        private double roaAnnualYoy;
        private double peAnnual;
        private double peAnnualYoy;
        private double pbAnnual;
        private double pbAnnualYoy;
        /**
         * The per-share values stay text, so a reader must parse them and handle a value that is
         * not a number; their Yoy partners are plain doubles.
         */
        private String epsAnnual;
        private double epsAnnualYoy;
        private String bpsAnnual;
        private double bpsAnnualYoy;
        private String ocfpsAnnual;
        private double ocfpsAnnualYoy;
        private String grpsAnnual;
        private double grpsAnnualYoy;

        /**
         * year is the fiscal year the row belongs to; the rows of one response differ by year, not
         * by quarter.
         */
        public int getYear() {
            return year;
        }

        public int getCurrType() {
            return currType;
        }

        public double getRoeAnnual() {
            return roeAnnual;
        }

        public double getRoeAnnualYoy() {
            return roeAnnualYoy;
        }

        public double getRoaAnnual() {
            return roaAnnual;
        }

        public double getRoaAnnualYoy() {
            return roaAnnualYoy;
        }

        public double getPeAnnual() {
            return peAnnual;
        }

        public double getPeAnnualYoy() {
            return peAnnualYoy;
        }

        public double getPbAnnual() {
            return pbAnnual;
        }

        public double getPbAnnualYoy() {
            return pbAnnualYoy;
        }

        public String getEpsAnnual() {
            return epsAnnual;
        }

        public double getEpsAnnualYoy() {
            return epsAnnualYoy;
        }

        public String getBpsAnnual() {
            return bpsAnnual;
        }

        public double getBpsAnnualYoy() {
            return bpsAnnualYoy;
        }

        public String getOcfpsAnnual() {
            return ocfpsAnnual;
        }

        public double getOcfpsAnnualYoy() {
            return ocfpsAnnualYoy;
        }

        public String getGrpsAnnual() {
            return grpsAnnual;
        }

        public double getGrpsAnnualYoy() {
            return grpsAnnualYoy;
        }
    }
}
