/*
 * Keeps one broker's holding history for a stock and a live quote for that stock. initData must
 * come first, since the other calls read the stock and the broker list. loadHistory pages by a
 * time cursor. A fresh load clears the rows and the cursor; each answer appends its rows, moves
 * the cursor to the last row's date, and posts historyData and loadState together. onCleared drops
 * the quote watch and any page load.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.os.Parcelable;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicBroker;
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The broker holding detail: the stock and its quote, the brokers and the one shown, and its
 * holding history loaded a page (20 days) at a time from the latest back. loadState: 0 loading,
 * 1 shown, 2 failed, 3 empty.
 */
public class EconomicDetailViewModel extends ViewModel {
    private static final String TAG = "EconomicDetailViewModel";
    /**
     * The number of days asked for per page.
     */
    private static final int PAGE = 20;

    public final MutableLiveData<QuoteInfo> quoteInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<EconomicHistoryResponse> historyData = new MutableLiveData<>();
    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    /**
     * Every loaded day in order; the same list goes to historyData's responses and to holdList.
     */
    private final List<EconomicHistoryResponse.HoldBean> holds = new ArrayList<>();
    private final NewsHttpLoader loader = new NewsHttpLoader();
    private Stock stock;
    /**
     * Kept as given; each element must be an EconomicBroker for currentBroker's cast to hold.
     */
    private List<Parcelable> brokers;
    private int brokerIndex;
    /**
     * The cursor for the next page; 0 asks for the latest page.
     */
    private long pageTime;
    private long updateTime;
    private Disposable quoteWatch;
    private Disposable loading;

    public void initData(Stock stock, int brokerIndex, List<Parcelable> brokers) {
        this.stock = stock;
        this.brokerIndex = brokerIndex;
        this.brokers = brokers;
    }

    public Stock getStock() {
        return stock;
    }

    public LiveData<EconomicHistoryResponse> historyData() {
        return historyData;
    }

    public LiveData<Integer> loadState() {
        return loadState;
    }

    public EconomicBroker currentBroker() {
        // Reads the broker at brokerIndex, so switchBroker changes the result.
        return (EconomicBroker) brokers.get(brokerIndex);
    }

    public int brokerIndex() {
        return brokerIndex;
    }

    public List<Parcelable> brokerList() {
        return brokers;
    }

    public long updateTime() {
        return updateTime;
    }

    public List<EconomicHistoryResponse.HoldBean> holdList() {
        return holds;
    }

    /**
     * Lets the caller set the cursor before an appending load.
     */
    public void setPageTime(long pageTime) {
        this.pageTime = pageTime;
    }

    /**
     * Moves to the next or previous broker; false at the ends of the list.
     */
    public boolean switchBroker(boolean next) {
        // With 3 brokers at index 2, next gives 3, which is out of range, so the method returns
        // false and the index stays. History is not reloaded here.
        int index = brokerIndex + (next ? 1 : -1);
        if (index < 0 || index >= brokers.size()) {
            return false;
        }
        brokerIndex = index;
        return true;
    }

    /**
     * The page before pageTime (the latest with 0); append adds it after the days loaded.
     */
    public void loadHistory(boolean append) {
        if (!append) {
            holds.clear();
            pageTime = 0;
        }
        // Posted at once, before the request. These setValue calls need the main thread, so the
        // loader's answers must arrive on it.
        loadState.setValue(0);
        loading = loader.getEconomicHistory(stock.getId(), currentBroker().brokerCode, pageTime, PAGE).subscribe(response -> {
            if (!response.isSuccess()) {
                // A failed answer keeps the rows as they were, which are none after a fresh load.
                loadState.setValue(2);
                return;
            }
            EconomicHistoryResponse page = response.getData();
            if (page.getList() != null) {
                holds.addAll(page.getList());
            }
            if (!holds.isEmpty()) {
                // The last row's date string must be numeric; it becomes the cursor for the next
                // append.
                pageTime = Long.parseLong(holds.get(holds.size() - 1).date);
            }
            updateTime = page.getUpdateTime();
            // The response carries this page's has-more flag but all loaded rows, not only this
            // page's.
            historyData.setValue(new EconomicHistoryResponse(page.isHasMore(), updateTime, holds));
            // 3 only when no rows have been loaded at all; an empty append after earlier pages
            // still gives 1.
            loadState.setValue(holds.isEmpty() ? 3 : 1);
        }, e -> {
            YXLog.e(TAG, e);
            loadState.setValue(2);
        });
    }

    public void subscribeQuote() {
        // Any earlier watch is dropped first, so at most one runs.
        unsubscribeQuote();
        // The user's permission for the stock's market goes into the stream request.
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        quoteWatch = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildRealtimeStream(stock, 1, permission), GlobalSettingManager.get().getQuoteResendFreq())
                .subscribe(stream -> {
                    // Failed answers and answers with no single quote leave the last quote in
                    // place.
                    if (stream.isSuccessed() && stream.getSingleInfo() != null) {
                        quoteInfoLiveData.setValue(stream.getSingleInfo());
                    }
                }, e -> YXLog.e(TAG, e));
    }

    public void unsubscribeQuote() {
        if (quoteWatch != null) {
            quoteWatch.dispose();
            // Nulled, so a second call does nothing.
            quoteWatch = null;
        }
    }

    /**
     * Drops a page load still under way.
     */
    public void stopRefresh() {
        if (loading != null) {
            // The answer callbacks no longer run, so loadState keeps its last value, which is 0 if
            // the load was still under way.
            loading.dispose();
        }
    }

    @Override
    protected void onCleared() {
        unsubscribeQuote();
        stopRefresh();
    }
}
