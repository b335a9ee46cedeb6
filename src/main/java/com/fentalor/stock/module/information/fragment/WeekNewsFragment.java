/*
 * Shows a paged feed of news flashes for one market at a time, and keeps the related stocks of
 * each item up to date from realtime quotes. The market tab group sets newsType. The list is
 * filled first from NewsCache, then by requestNewsList, whose responses replace the list (first
 * page) or extend it (later pages) and move offset on. Pull-to-refresh and tab switches reset
 * offset, lastNewsId and requestTime through reload, while load-more keeps them. After a first
 * page, and whenever scrolling stops on a new range, subscribeQuotes watches the stocks of the
 * visible items and updateQuotes writes each update into the items and their views.
 */
package com.fentalor.stock.module.information.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.databinding.FragmentWeekNewsBinding;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.adapter.SeventDaysNewsAdapter;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import com.trello.rxlifecycle4.android.FragmentEvent;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import observer.ResponseObserver;

/**
 * The fragment implements Refreshable, so callers outside it can force a fresh first page through
 * refreshData.
 */
public class WeekNewsFragment extends BaseBindFragment<FragmentWeekNewsBinding> implements Refreshable {

    /**
     * Sent with every request. It is cleared by reload and by load-more and is never given a value
     * in this class, so requests carry null.
     */
    private String lastNewsId;
    private SeventDaysNewsAdapter adapter;
    /**
     * The one live quote watch. It is disposed before a new watch is made, so only the most recent
     * visible range gets updates.
     */
    private Disposable watchDisposable;
    /**
     * Set while a news request is subscribed and cleared when it ends. onVisibleChange reads it to
     * tell whether a pause cancelled a request in flight.
     */
    private Disposable newsDisposable;
    InformationLoader informationLoader = new InformationLoader();
    private RadioGroup.OnCheckedChangeListener checkedListener;
    /**
     * Bounds of the last visible range passed to subscribeQuotes. The end starts at -1, so the
     * first idle scroll over any real position counts as a new range.
     */
    private int firstVisiblePosition = 0, lastVisiblePosition = -1;
    /**
     * Paging cursor sent to the server. Zero means the next response is a first page, and any
     * later value is copied from the last successful response rather than computed here.
     */
    private int offset = 0;
    /**
     * Market tab value sent as the news type. It is "hk", "us" or "a", set by onTypeChecked, and
     * it stays "hk" if no tab is ever checked.
     */
    private String newsType = "hk";
    /**
     * Set when the first load starts and cleared when the view is destroyed, so each new view
     * loads once, on its first visibility.
     */
    private boolean dataLoaded = false;
    /**
     * Reference time in seconds (milliseconds divided by 1000) that pins the paged results to one
     * moment.
     */
    private long requestTime = System.currentTimeMillis()/1000L;

    public WeekNewsFragment() {
        checkedListener = this::onTypeChecked;
    }

    /**
     * Backing list of the adapter created in initBaseView. Every change to it here is followed by
     * notifyDataSetChanged, so the rows match its contents.
     */
    private ArrayList<NewsFlash> newsList = new ArrayList<>();


    /**
     * Starts over from the first page. The refresh indicator is closed at once on the UI thread,
     * and the cursor and reference time are reset so the response replaces the list.
     */
    private void reload() {
        mActivity.runOnUiThread(this::finishRefresh);
        offset = 0;
        lastNewsId = null;
        requestTime = System.currentTimeMillis()/1000L;
        requestNewsList();
    }

    /**
     * Used as a stream filter, so updates with a null or empty info list never reach updateQuotes.
     */
    private static boolean hasStreamInfos(RealtimeStream it) {
        return it.getInfos() != null && it.getInfos().size() > 0;
    }

    /**
     * Matches each quote in the update to the related stocks of list positions startIndex up to
     * endIndex, by equal market and non-empty equal code. The loop stops at the adapter's item
     * count, so a range that outlives a shorter list does no out-of-range reads.
     */
    private void updateQuotes(int startIndex, int endIndex, RealtimeStream all1) {
        if (all1.getInfos() != null && all1.getInfos().size() > 0) {
            for (QuoteInfo info : all1.getInfos()) {
                for (int i = startIndex; i < endIndex && i < adapter.getItemCount(); i++) {
                    List<NewsBean.RelationStock> stocks = newsList.get(i).getRelationStocks();
                    if (stocks != null) {
                        for (NewsBean.RelationStock iStock : stocks) {
                            String name1 = iStock.getCode();
                            if (!TextUtils.isEmpty(name1) && TextUtils.equals(info.getStock().getMarket(), iStock.getMarket())
                                    && TextUtils.equals(info.getStock().getCode(), name1)) {
                                iStock.setChg((int) (info.getQuote_data().getRoc() * 100.0));
                                iStock.setName(info.getStock().getName());
                                // Rows are found by a tag made of market, code and list position
                                // joined together. For example, market "hk", code "00700" at
                                // position 3 gives "hk007003". A row that is not attached gives
                                // null and is skipped, and it shows the stored values when it is
                                // bound again.
                                View view = mViewBinding.banner.findViewWithTag(iStock.getMarket() + iStock.getCode() + i);
                                if (view != null) {
                                    TextView stock_name_tv = view.findViewById(R.id.stock_name_tv);
                                    TextView stock_chg_tv = view.findViewById(R.id.stock_chg_tv);
                                    TextView stock_code_tv = view.findViewById(R.id.stock_code_tv);
                                    stock_name_tv.setText(iStock.getName());
                                    stock_chg_tv.setText(Utils.reBuildNumWidthSign(2, (double) iStock.getChg() / 100) + "%");
                                    stock_name_tv.setTextColor(MarketUtils.getPriceColor(iStock.getChg()));
                                    stock_chg_tv.setTextColor(MarketUtils.getPriceColor(iStock.getChg()));
                                    stock_code_tv.setText(String.format(mActivity.getResources().getString(R.string.conmon_code_string), iStock.getCode()));
                                    stock_code_tv.setTextColor(MarketUtils.getPriceColor(iStock.getChg()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks which items start a new day. The first item always gets a title bar, and any later
     * item gets one when its publish date, formatted as yyyyMMdd, differs from the item before it.
     * For example, publish dates 0501, 0501, 0430 give bars on items 0 and 2.
     */
    private void updateTitleBars(List<NewsFlash> newsList) {
        for (int i = 0; i < newsList.size(); i++) {
            if (i == 0) {
                newsList.get(i).setTitleBar(true);
            }else {
                newsList.get(i).setTitleBar(!TextUtils.equals(DateUtil.getStrTimeFormat(newsList.get(i - 1).getPublishTime(), "yyyyMMdd"), DateUtil.getStrTimeFormat(newsList.get(i).getPublishTime(), "yyyyMMdd")));
            }
        }
    }

    /**
     * Used on a tab switch, so the new market's feed is shown from its top while it reloads.
     */
    private void scrollToTopAndReload() {
        mViewBinding.banner.scrollToPosition(0);
        reload();
    }

    /**
     * Shows the last saved first page before the network answers. An empty cache string leaves the
     * list and the state view untouched.
     */
    private void loadCachedNews() {
        String cache = NewsCache.getNewsFlashId();
        if (!TextUtils.isEmpty(cache)){
            // The cached JSON is read back as a list of NewsFlash through a Gson TypeToken,
            // matching what requestNewsList saves for first pages.
            List<NewsFlash> fastList = SingleManager.getGson().fromJson(cache, new TypeToken<List<NewsFlash>>() {
            }.getType());
            newsList.clear();
            newsList.addAll(fastList);
            adapter.notifyDataSetChanged();
            mViewBinding.modeRadioGroup.showSuccessView();
        }
    }

    private void finishRefresh() {
        mViewBinding.subModeLayout.finishRefresh();
    }

    private void applyBackground() {
        mViewBinding.subModeLayout.setBackgroundColor(ResourceUtils.getColor(mActivity, R.color.grayBackground));
    }

    /**
     * Sends one tracking event per response when at least one related stock of any item is a Hong
     * Kong stock. Both loops stop at the first match.
     */
    private void reportHkNews(List<NewsFlash> newsList) {

        if (newsList == null || newsList.isEmpty()) return;

        boolean hasHKStock = false;
        for (NewsFlash newsFlash : newsList) {

            List<NewsBean.RelationStock> relationStocks = newsFlash.getRelationStocks();
            if (relationStocks == null || relationStocks.isEmpty()) continue;
            for (NewsBean.RelationStock s : relationStocks) {
                if (s.isHKStock()) {
                    hasHKStock = true;
                    break;
                }
            }
            if (hasHKStock) break;
        }

        if (hasHKStock) {
            QuoteAccessTracker.INSTANCE.track("HKnews-list-Express-HK");
        }

    }

    /**
     * Builds the comma-separated market list from the enabled features, in the order hk, us, then
     * sz and sh together. For example, US and CN enabled without HK gives "us,sz,sh".
     */
    private void requestNewsList() {
        StringBuilder builder = new StringBuilder();
        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        if (featureStrategy.isSupportFeature(Feature.NEWS_FAST_HK)) {
            builder.append("hk");
        }
        if (featureStrategy.isSupportFeature(Feature.NEWS_FAST_US)) {
            if (builder.length() > 0) builder.append(",");
            builder.append("us");
        }
        if (featureStrategy.isSupportFeature(Feature.NEWS_FAST_CN)) {
            if (builder.length() > 0) builder.append(",");
            builder.append("sz");
            builder.append(",");
            builder.append("sh");
        }

        // Sent as 1 only when OPTIONAL_ZHT is supported and OPTIONAL_CN is not, otherwise 0.
        int isTC = featureStrategy.isSupportFeature(Feature.OPTIONAL_ZHT) && !featureStrategy.isSupportFeature(Feature.OPTIONAL_CN) ? 1 : 0;

        // Pages of 30. requestTime stays fixed across load-more calls and is renewed only by
        // reload and retryLoad, so every page is requested against the same moment.
        // A first page is judged by the offset it was asked with, so two first pages in flight
        // both replace the list.
        final int requestOffset = offset;
        // The request is bound to the fragment lifecycle, so leaving that lifecycle stage disposes
        // it without calling onNext or onError.
        informationLoader.getNewsFlashList(offset, requestTime, 30, lastNewsId, newsType, builder.toString(), isTC)
                .compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so that onVisibleChange can see a request cancelled by the lifecycle, which
                // is disposed but never cleared by onNext or onError.
                newsDisposable = d;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                newsDisposable = null;

                mViewBinding.subModeLayout.finishRefresh();
                mViewBinding.subModeLayout.finishLoadMore();
                // The error or timeout view appears only when nothing is shown. A failed load-more
                // or refresh over existing items keeps them, and only the indicators close.
                if (adapter.getItemCount() == 0){
                    if (NetUtil.isNetWorkConnected(mActivity)){
                        mViewBinding.modeRadioGroup.showErrorView();
                    }else {
                        mViewBinding.modeRadioGroup.showTimeoutView();
                    }
                }
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                newsDisposable = null;
                // Three outcomes follow: a non-empty list is merged, an empty list is a first-page
                // empty state or the end of paging, and a failed or data-less response shows a
                // toast.
                if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                    List<NewsFlash> serverNewsList = ((NewsFlashListResponse) baseResponse.getData()).getNewsFlashList();
                    if (serverNewsList != null && !serverNewsList.isEmpty()){
                        // A first page replaces the list, is saved as the new cache and subscribes
                        // quotes for all of it. Later pages are only appended, and their quotes
                        // are watched once scrolling reaches them.
                        if (requestOffset == 0) {
                            newsList.clear();
                            newsList.addAll(serverNewsList);
                            NewsCache.saveNewsFlash(serverNewsList);
                            subscribeQuotes(0,newsList.size());
                        }else {
                            newsList.addAll(serverNewsList);
                        }
                        updateTitleBars(newsList);
                        // The server returns the cursor for the next page. Title bars are
                        // recomputed over the whole list before this, so a date boundary that
                        // falls between two pages is marked too.
                        offset = ((NewsFlashListResponse) baseResponse.getData()).getOffset();
                        mViewBinding.modeRadioGroup.showSuccessView();
                        adapter.notifyDataSetChanged();
                        reportHkNews(serverNewsList);
                    }else {
                        // An empty first page also overwrites the cache, so loadCachedNews will
                        // not bring back items from before.
                        if (requestOffset == 0){
                            Tip.showErrorToastRes(R.string.empty_default);
                            mViewBinding.modeRadioGroup.showEmptyView();
                            NewsCache.saveNewsFlash(serverNewsList);
                        }else {
                            Tip.showErrorToastRes(R.string.has_no_more);
                            mViewBinding.modeRadioGroup.showSuccessView();
                        }
                    }
                } else {
                    // Uses the server message, or the default text when there is none. Items
                    // already shown stay, and the error view replaces only an empty list.
                    Tip.showErrorToast(MarketUtils.getStringOrDefault(baseResponse.getMsg(),R.string.empty_default));
                    if (adapter.getItemCount() == 0){
                        mViewBinding.modeRadioGroup.showErrorView();
                    }
                }
                mViewBinding.subModeLayout.finishRefresh();
                mViewBinding.subModeLayout.finishLoadMore();
            }
        });
    }

    private void initExtra() {
    }

    /**
     * The retry action of the state view. It resets the cursor and reference time like reload, but
     * shows the loading view instead of closing the refresh indicator, and it leaves lastNewsId as
     * it is.
     */
    private void retryLoad() {
        mViewBinding.modeRadioGroup.showLoadingView();
        offset = 0;
        requestTime = System.currentTimeMillis()/1000L;
        requestNewsList();
    }

    private void logError(Throwable it) {
        YXLog.e(TAG, it.getLocalizedMessage());
    }

    /**
     * RadioGroup reports both the button being unchecked and the one being checked. Ids from other
     * views, non-positive ids (a cleared group) and buttons that are not checked are ignored, so
     * each real switch after the first load reloads once.
     */
    private void onTypeChecked(RadioGroup group, int checkedId) {

        // A checkedId that is not a child of the group (including -1 when the group is cleared)
        // returns here, before the cast below.
        if (mViewBinding.internationalSubView.findViewById(checkedId) == null) {
            return;
        }

        if (checkedId <= 0) return;

        if (!((RadioButton) mViewBinding.internationalSubView.findViewById(checkedId)).isChecked()) {
            return;
        }

        // The hs tab maps to "a", while the market list in requestNewsList uses "sz,sh" for the
        // same feature.
        if (checkedId == R.id.radio_hk) {
            newsType = "hk";
        } else if (checkedId == R.id.radio_us) {
            newsType = "us";
        } else if (checkedId == R.id.radio_hs) {
            newsType = "a";
        }
        // Before the first load (the initial check) only the type is set: loadData asks for it.
        if (dataLoaded) {
            scrollToTopAndReload();
        }
    }

    /**
     * Collects the related stocks with non-empty market and code from positions startIndex up to
     * endIndex, clamped to the item count, and starts one merged realtime watch that updates the
     * same range.
     */
    protected void subscribeQuotes(int startIndex, int endIndex) {
        List<Stock> all = new ArrayList<>();

        for (int i = startIndex; i < endIndex && i < adapter.getItemCount(); i++) {
            List<NewsBean.RelationStock> stockLis = newsList.get(i).getRelationStocks();
            if (stockLis != null && !stockLis.isEmpty()) {
                for (NewsBean.RelationStock stock : stockLis) {
                    if (!TextUtils.isEmpty(stock.getMarket()) && !TextUtils.isEmpty(stock.getCode())) {
                        all.add(Stock.newStock(stock.getMarket(), stock.getCode()));
                    }
                }
            }
        }

        // When no item in the range has a usable stock, it returns before the old watch is
        // disposed, so the previous watch keeps running.
        if (all.isEmpty()) return;
        List<Stock> moreForUS = new ArrayList<>();
        List<Stock> moreForHK = new ArrayList<>();
        List<Stock> moreForHS = new ArrayList<>();

        // Stocks are grouped by market because each group is watched with the user's own
        // permission for that market. Stocks of other markets are dropped.
        for (Stock stock : all) {
            if (stock == null) continue;
            if (stock.isUSStock()) {
                moreForUS.add(stock);
            } else if (stock.isHKStock()) {
                moreForHK.add(stock);
            } else if (stock.isHSStock()) {
                moreForHS.add(stock);
            }
        }

        // With NO_US_STOCK, US stocks are not watched. With isPayPreTimes, Hong Kong stocks are
        // skipped below.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.NO_US_STOCK)) {
            moreForUS.clear();
        }

        List<Observable<RealtimeStream>> all1 = new ArrayList<>();

        if (!moreForHK.isEmpty() && !SingleManager.getFeatureStrategy().isPayPreTimes()) {
            RealtimeStream allStream = QuoteManager.buildRealtimeStream(moreForHK, 1, false, SingleManager.getUserInfo().getHKQuotePermission());
            all1.add(QuoteModelHelper.getQuoteManager().beginWatchStream(allStream));
        }

        if (!moreForUS.isEmpty()) {
            RealtimeStream allStream = QuoteManager.buildRealtimeStream(moreForUS, 1, false, SingleManager.getUserInfo().getUSQuotePermission());
            all1.add(QuoteModelHelper.getQuoteManager().beginWatchStream(allStream));
        }

        if (!moreForHS.isEmpty()) {
            RealtimeStream allStream = QuoteManager.buildRealtimeStream(moreForHS, 1, false, SingleManager.getUserInfo().getHSQuotePermission());
            all1.add(QuoteModelHelper.getQuoteManager().beginWatchStream(allStream));
        }

        if (all1.size() <= 0) {
            return;
        }

        if (watchDisposable != null && !watchDisposable.isDisposed()) {
            watchDisposable.dispose();
        }

        // mergeArrayDelayError keeps the other market streams running when one fails and reports
        // the error to logError at the end. The watch ends at the fragment's STOP event, and only
        // successful data-source updates with quotes reach updateQuotes on the main thread.
        watchDisposable = Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) all1.toArray(new Observable[0]))
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(WeekNewsFragment::hasStreamInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> updateQuotes(startIndex, endIndex, stream),
                        this::logError);

    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // Sets the state view's texts and images for timeout, error and empty. Timeout and error
        // share the same text.
        mViewBinding.modeRadioGroup.setTimeoutText(R.string.fail_got_data);
        mViewBinding.modeRadioGroup.setErrorText(R.string.fail_got_data);
        mViewBinding.modeRadioGroup.setErrorSrc(R.drawable.ic_timeout_light);
        mViewBinding.modeRadioGroup.setEmptySrc(R.drawable.ic_empty_news_light);
        mViewBinding.modeRadioGroup.setEmptyText(R.string.refresh_news_no);
        mViewBinding.modeRadioGroup.setOnReloadListener(this::retryLoad);
        applyBackground();

        // The listener is registered before check() below, so the initial check sets newsType; the
        // first page is loaded once the page shows (onVisibleChange).
        mViewBinding.internationalSubView.setOnCheckedChangeListener(checkedListener);

        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();

        // Tabs for markets whose news feature is off are removed. The first remaining tab then
        // becomes the default in the check below.
        if (!featureStrategy.isSupportFeature(Feature.NEWS_FAST_HK)) {
            View input = mViewBinding.internationalSubView.findViewById(R.id.radio_hk);
            mViewBinding.internationalSubView.removeView(input);
        }

        if (!featureStrategy.isSupportFeature(Feature.NEWS_FAST_US)) {
            View input = mViewBinding.internationalSubView.findViewById(R.id.radio_us);
            mViewBinding.internationalSubView.removeView(input);
        }

        if (!featureStrategy.isSupportFeature(Feature.NEWS_FAST_CN)) {
            View input = mViewBinding.internationalSubView.findViewById(R.id.radio_hs);
            mViewBinding.internationalSubView.removeView(input);
        } else {
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT) && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
                // Picks between two labels for the hs tab by comparing the app type of two
                // Organization values with 26.
                int textId = Organization.FUCHANG.getAppType() == 26 || Organization.FUCHANG_HS.getAppType() == 26 ? R.string.hs_stock : R.string.cn_shares_all;
                ((RadioButton) mViewBinding.internationalSubView.findViewById(R.id.radio_hs)).setText(ResourceUtils.getString(textId));
            }
        }

        // Checking the first remaining tab fires onTypeChecked, which sets newsType while
        // dataLoaded is still false, so no request is sent here. When every tab was removed,
        // nothing is checked and newsType stays "hk".
        View childView = mViewBinding.internationalSubView.getChildAt(0);
        if (childView != null) {
            mViewBinding.internationalSubView.check(childView.getId());
        }

        mViewBinding.banner.setLayoutManager(new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL,false));

        mViewBinding.subModeLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps offset and requestTime as the last response left them, so the
                // next page is appended against the same moment.
                lastNewsId = null;

                requestNewsList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload();
            }
        });
        // The adapter is created after the refresh listener is set. Any callback that uses adapter
        // before this line would find it null.
        adapter = new SeventDaysNewsAdapter(mActivity, newsList);
        mViewBinding.banner.setAdapter(adapter);
        initScrollListeners();
        initExtra();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next view load again on its first visibility, because the adapter and rows are
        // rebuilt with the view.
        dataLoaded = false;
    }

    @Override
    protected void onSkinChanged(boolean isDarkSkin) {
        super.onSkinChanged(isDarkSkin);
        applyBackground();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);

        // The first time the page shows for this view, the cached and network loads start once.
        if (isVisible && !dataLoaded) {
            dataLoaded = true;
            loadData();
        } else if (!isVisible && newsDisposable != null && newsDisposable.isDisposed()) {
            // A pause cancels a request in flight (bindToLifecycle): load-more is finished, and a
            // first page is asked again when the page shows.
            newsDisposable = null;
            // Offset stays 0 until a page has arrived. The page is then marked not loaded so the
            // whole first load runs again, while a cancelled load-more leaves dataLoaded true.
            dataLoaded = offset != 0;
            mViewBinding.subModeLayout.finishLoadMore();
        }
    }

    @Override
    public void refreshData() {
        reload();
    }

    /**
     * Two listeners are used: one keeps the sticky time label on the first visible item while
     * scrolling, the other re-subscribes quotes when scrolling stops on a changed range.
     */
    protected void initScrollListeners() {

        mViewBinding.banner.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

                int first = manager.findFirstVisibleItemPosition();

                // The label shows the first visible item's publish time divided by 1000, read
                // straight from newsList by the adapter position.
                mViewBinding.subscribeNowText.setText(DateUtil.getStickTimeStr(newsList.get(first).getPublishTime()/1000));
            }
        });
        mViewBinding.banner.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Work is done only when scrolling stops, so a fling starts one quote watch
                // instead of one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstPos = lm.findFirstVisibleItemPosition();
                    int lastPos = lm.findLastVisibleItemPosition();
                    if (firstPos == RecyclerView.NO_POSITION || lastPos == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // A range that does not overlap the last subscribed one is subscribed in full.
                    // For example, 0..5 followed by 12..18 calls subscribeQuotes(12, 19).
                    if (firstPos > lastVisiblePosition || lastPos < firstVisiblePosition) {
                        lastVisiblePosition = lastPos;
                        firstVisiblePosition = firstPos;
                        subscribeQuotes(firstPos, lastPos + 1);
                    } else if (lastPos == lastVisiblePosition) {
                        // visible range end unchanged, nothing new to subscribe
                    } else if (lastPos > lastVisiblePosition) {
                        // Scrolled down with overlap: the whole visible range is subscribed,
                        // since a new watch replaces the previous one. For example, going from
                        // 0..5 to 3..9 calls subscribeQuotes(3, 10).
                        subscribeQuotes(firstPos, lastPos + 1);
                        lastVisiblePosition = lastPos;
                        firstVisiblePosition = firstPos;
                    } else {
                        // Scrolled up with overlap: the whole visible range is subscribed,
                        // since a new watch replaces the previous one.
                        subscribeQuotes(firstPos, lastPos + 1);
                        lastVisiblePosition = lastPos;
                        firstVisiblePosition = firstPos;
                    }
                }
            }
        });
    }

    /**
     * Cached items are shown first. The network request runs when a market tab is there.
     */
    protected void loadData() {
        // The cache fills the list at once. When no market feature is enabled, only the cache is
        // shown and no request is sent.
        loadCachedNews();
        if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.NEWS_FAST_HK, Feature.NEWS_FAST_US, Feature.NEWS_FAST_CN)) {
            requestNewsList();
        }
    }
}
