/*
 * Holds one news of the recommended lists as the server sends it, plus a historyLine flag that has
 * its own setter. All stock accessors go through firstStock, so a news with several stocks shows
 * and opens only the first. Each accessor gives null, or 0 for the change, when there is no stock.
 */
package com.fentalor.stock.module.information.api.bean;

import android.text.TextUtils;

import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * A news of the recommended lists. Its stock is the first related stock; chg is that stock's
 * change in hundredths of a percent. historyLine marks the last news before a loaded-more page.
 */
public class NewsBean {
    private String newsId;
    private String algorithm;
    private double score;
    private String title;
    private List<String> imgList;
    private int newsType;
    private String tag;
    private String source;
    private long publishTime;
    private List<RelationStock> relationStocks;
    private boolean historyLine;

    public String getNewsId() {
        return newsId;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public double getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public int getNewsType() {
        return newsType;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public List<RelationStock> getRelationStocks() {
        return relationStocks;
    }

    public boolean isHistoryLine() {
        return historyLine;
    }

    public void setHistoryLine(boolean historyLine) {
        this.historyLine = historyLine;
    }

    /**
     * A null list and an empty list are treated alike, so the accessors below need only this one
     * check.
     */
    private RelationStock firstStock() {
        return relationStocks == null || relationStocks.isEmpty() ? null : relationStocks.get(0);
    }

    public String getStockName() {
        return firstStock() == null ? null : firstStock().getName();
    }

    /**
     * Builds a new Stock on each call from market, code and name. The related stock's id and chg
     * do not go into it.
     */
    public Stock getStock() {
        RelationStock stock = firstStock();
        return stock == null ? null : Stock.newStock(stock.getMarket(), stock.getCode(), stock.getName());
    }

    /**
     * An empty etfSinId counts as absent, the same as null.
     */
    public boolean isOtcEtfStock() {
        return firstStock() != null && !TextUtils.isEmpty(firstStock().etfSinId);
    }

    public String getETFSinId() {
        return firstStock() == null ? null : firstStock().etfSinId;
    }

    /**
     * chg is in hundredths of a percent: 123 gives 1.23. Dividing by 100.0 keeps the fraction,
     * where integer division would give 1. A news with no stock gives 0.
     */
    public double getStockChgValue() {
        return firstStock() == null ? 0 : firstStock().getChg() / 100.0;
    }

    /**
     * Builds on getStockChgValue, so a news without stocks still gets a label built from 0 rather
     * than null.
     */
    public String getStockChg() {
        return Utils.reBuildNumWidthSign(2, getStockChgValue()) + "%";
    }

    /**
     * A stock a news is about; etfSinId names an over-the-counter ETF, whose page is the fund's.
     */
    public static class RelationStock {
        private String stockId;
        private String market;
        private String code;
        private String name;
        private int chg;
        private String etfSinId;

        public String getStockId() {
            return stockId;
        }

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getChg() {
            return chg;
        }

        public void setChg(int chg) {
            this.chg = chg;
        }

        /**
         * Compares against the exact lowercase "hk", so a null market or "HK" gives false.
         */
        public boolean isHKStock() {
            return "hk".equals(market);
        }
    }
}
