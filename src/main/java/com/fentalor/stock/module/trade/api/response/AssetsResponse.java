/*
 * Mirrors the answer of TradeLoader.queryAssets as public fields, with nested types for each card,
 * each holding and each asset kind; it has no logic.
 */
package com.fentalor.stock.module.trade.api.response;

import java.util.List;

/**
 * The user's assets: a card per account kind the user holds (its total, holdings and today's
 * orders), and the asset kinds by currency.
 */
public class AssetsResponse {

    public List<HoldAssetResp> holdAssetRespVOS;
    public List<AssetKindDetail> assetKindDetailList;

    public static class HoldAssetResp {
        /**
         * The card's account kind (HoldCardTypes).
         */
        public int appCardType;
        public String currency;
        public double totalAsset;
        public List<HoldInfo> holdInfos;
        /**
         * Reuses TodayOrderListBean, so each card's orders carry the same status checks and cancel
         * and modify builders.
         */
        public List<TodayOrderListBean> todayOrders;
        public List<Object> conditionOrders;
        public List<Object> smartOrders;
    }

    public static class HoldInfo {
        public String stockCode;
        public String stockName;
        public long quantity;
        public double marketValue;
    }

    public static class AssetKindDetail {
        /**
         * 2 stocks, 3 options, 4 and 41 digital currencies.
         */
        public int assetKind;
        public String currency;
    }
}
