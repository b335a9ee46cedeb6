/*
 * Loads the stock's latest report quarter into LiveData that the finance screens observe. The
 * caller sets the stock, then calls fetchData or loadData, and each call sends a new request.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

/**
 * The latest report quarter of the page's stock, shared by the finance tab and its lists; null
 * when the server has none.
 */
public class StockFinanceSubViewModel extends ViewModel {
    private static final String TAG = "StockFinanceSubViewModel";

    private final MutableLiveData<FinanceLatestQuarterResponse> quarterData = new MutableLiveData<>();
    private Stock stock;

    /**
     * Must be called before fetchData, which reads the stock's id.
     */
    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public LiveData<FinanceLatestQuarterResponse> getQuarterData() {
        return quarterData;
    }

    public LiveData<FinanceLatestQuarterResponse> getLiveData() {
        return getQuarterData();
    }

    /**
     * An unsuccessful response and a failed request both post null, so observers need to handle
     * only one empty case; the error is logged first.
     */
    public void fetchData() {
        new NewsHttpLoader().getLatestQuarter(stock.getId()).subscribe(
                response -> quarterData.setValue(response.isSuccess() ? response.getData() : null),
                e -> {
                    YXLog.e(TAG, e);
                    quarterData.setValue(null);
                });
    }

    public void loadData() {
        fetchData();
    }
}
