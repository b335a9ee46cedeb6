/*
 * Keeps a process-wide cache of grey-market stock entries for the "hk" market, plus a queue of
 * callbacks waiting for the first load. post() runs a callback at once after a successful load, or
 * queues it and starts a query. A successful response appends its entries, marks the cache loaded,
 * and drains the queue. An error drains the queue without marking it loaded, so the next post
 * queries again. changed() keeps the cache in step with the grey flag on a Stock, and a separate
 * boolean switch is persisted in shared preferences. The state fields use no locking.
 */
package com.yx.basic.model.optstock;

import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.conduct.http.api.response.GreyStockListResponse;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;

public class GreyStockUtil {
    public static final String GREY_QUOTE_TYPE = "grey_quote_type"; // preference key of the grey quote switch
    private static final String TAG = "GreyStockUtil";

    /**
     * volatile lets the double-checked locking in get() publish a fully constructed instance.
     */
    private static volatile GreyStockUtil mInstance;

    private ArrayList<GreyStockListResponse.ListBean> mGreyStocks = new ArrayList<>();
    private HashSet<Runnable> mCallbackSet = new HashSet<>();
    /**
     * mIsLoading stops a second query while one is running. mHasQueryGrey becomes true only after
     * a successful response and is never reset.
     */
    private boolean mIsLoading = false;
    private boolean mHasQueryGrey = false;
    private Disposable mDisposable;

    private GreyStockUtil() {
    }

    public static GreyStockUtil get() {
        if (mInstance == null) {
            synchronized (GreyStockUtil.class) {
                if (mInstance == null) {
                    mInstance = new GreyStockUtil();
                }
            }
        }
        return mInstance;
    }

    private void loadGreyStock() {
        // Disposes any earlier subscription so only one query's results feed the cache.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // A response that is not successful is filtered out, so only onComplete fires. mIsLoading
        // resets, but the queued callbacks stay queued until a later post starts another query.
        QuoteModelHelper.getQuoteHttpLoader()
                .queryGreyStockList("hk")
                .filter(QuoteHttpResponse::isSuccess)
                .subscribe(new Observer<QuoteHttpResponse<GreyStockListResponse>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The flag is set in onSubscribe, which runs as soon as subscribe() is
                        // called and before any result arrives.
                        mIsLoading = true;
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull QuoteHttpResponse<GreyStockListResponse> response) {
                        // Entries are appended without clearing. Because mHasQueryGrey is then
                        // true, post never reloads, so this runs at most once per successful load.
                        mGreyStocks.addAll(response.getData().getList());
                        mHasQueryGrey = true;
                        callback();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        YXLog.e(TAG, e);
                        // Waiters still run on error, so none are left pending. mHasQueryGrey
                        // stays false, so the next post retries the query.
                        callback();
                        mIsLoading = false;
                    }

                    @Override
                    public void onComplete() {
                        mIsLoading = false;
                    }
                });
    }

    /**
     * Runs the callback at once on the calling thread when the list is loaded; otherwise queues it
     * and starts a load if none is running. Null is ignored.
     */
    public void post(Runnable callback) {
        if (callback != null) {
            if (mHasQueryGrey) {
                callback.run();
            } else {
                mCallbackSet.add(callback);
                if (!mIsLoading) {
                    loadGreyStock();
                }
            }
        }
    }

    /**
     * Runs every queued callback and then empties the queue. The set means the same Runnable
     * instance posted twice runs once.
     */
    void callback() {
        for (Runnable runnable : mCallbackSet) {
            runnable.run();
        }
        mCallbackSet.clear();
    }

    public boolean isHLGreyQuote() {
        // Defaults to true when the switch has never been saved.
        return SharedPrefsUtils.getTools().getBoolean(GREY_QUOTE_TYPE, true);
    }

    public void switchGreyType() {
        // Flips the stored value, so two calls restore the original setting.
        SharedPrefsUtils.getTools().saveBoolean(GREY_QUOTE_TYPE, !isHLGreyQuote());
    }

    /**
     * Searches linearly for an entry whose code and market both equal the stock's, and returns
     * null when none matches or before the list has loaded.
     */
    public GreyStockListResponse.ListBean getGreyStockInfo(Stock stock) {
        for (GreyStockListResponse.ListBean bean : mGreyStocks) {
            if (bean.getCode().equals(stock.getCode()) && bean.getMarket().equals(stock.getMarket())) {
                return bean;
            }
        }
        return null;
    }


    /**
     * 灰度发生变化
     *
     * @return true:灰度变化 false:未变化
     */
    public boolean changed(Stock stock) {
        // A cached entry is removed when the stock is no longer flagged grey, or its supported
        // markets are updated when they differ. An uncached stock flagged grey is added as a new
        // entry. Each of these edits returns true, and any other case returns false without
        // touching the cache.
        GreyStockListResponse.ListBean greyStockInfo = getGreyStockInfo(stock);
        if (greyStockInfo != null) {
            if (!stock.isGrey_flag()) {
                mGreyStocks.remove(greyStockInfo);
                return true;
            }

            if (greyStockInfo.getSupportGreyMarkets() != stock.getSupportGreyMarkets()) {
                greyStockInfo.setSupportGreyMarkets(stock.getSupportGreyMarkets());
                return true;
            }
        } else {
            if (stock.isGrey_flag()) {
                GreyStockListResponse.ListBean bean = new GreyStockListResponse.ListBean();
                bean.setSupportGreyMarkets(stock.getSupportGreyMarkets());
                bean.setMarket(stock.getMarket());
                bean.setCode(stock.getCode());
                mGreyStocks.add(bean);
                return true;
            }
        }
        return false;
    }
}
