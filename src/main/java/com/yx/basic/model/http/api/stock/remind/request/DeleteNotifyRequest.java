/*
 * Builds the body for removing alerts on one stock: the caller sets the stock code and market,
 * then one or both id lists. The class has setters only and stores each list as given, not copied,
 * so later changes to a passed list show through.
 */
package com.yx.basic.model.http.api.stock.remind.request;

import java.util.List;

/**
 * Deletes a stock's alerts: form alerts by delStockForms ids, condition alerts by delStockNtfs ids.
 */
public class DeleteNotifyRequest {
    private String stockCode;
    private String stockMarket;
    /**
     * Ids come from StockWarningResponse: a StockFormsBean id goes here, a StockNtfsBean id into
     * delStockNtfs.
     */
    private List<String> delStockForms;
    private List<String> delStockNtfs;

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockMarket(String stockMarket) {
        this.stockMarket = stockMarket;
    }

    public void setDelStockForms(List<String> delStockForms) {
        this.delStockForms = delStockForms;
    }

    public void setDelStockNtfs(List<String> delStockNtfs) {
        this.delStockNtfs = delStockNtfs;
    }
}
