/*
 * Base type for the flow ranks. FundFlowInResponse and FundFlowOutResponse extend it without
 * adding members, so the subclass only marks which rank a payload is.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * Underlyings ranked by the net money flowing into their derivatives of a type today.
 */
public class FundFlowResponse {

    private List<FundFlowListBean> list;

    public List<FundFlowListBean> getList() {
        return list;
    }

    /**
     * Each entry wraps an Asset instead of holding its fields directly, so callers go through
     * getAsset.
     */
    public static class FundFlowListBean {
        private Asset asset;

        public Asset getAsset() {
            return asset;
        }
    }

    public static class Asset {
        private String market;
        private String symbol;
        private String name;
        /**
         * Signed: above 0 is an inflow and below 0 an outflow, so -2500000 ranks in the outflow
         * top.
         */
        private double netInflow;

        public String getMarket() {
            return market;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public double getNetInflow() {
            return netInflow;
        }
    }
}
