/*
 * Shows a market page as one scrolling list: fixed header items (index page, entrance row, info
 * item) followed by rank sections kept in rankDataMap. The first time the page becomes visible,
 * initData builds the headers and the section lists. Each refresh clears the shared
 * CompositeDisposable and then starts the rank stream, the index realtime and trend streams when
 * that feature is on, and the info polling. Rank updates rewrite the section lists on the main
 * thread, and refreshDisplayList then rebuilds displayList in a fixed order. Trends for
 * CONNECT_ALL rows go into trendCache, which bindStockItem reads. While the rank popup is open,
 * listVisible is false and redraws are held back.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.AllStockItem;
import com.fentalor.stock.bean.market.FilterItem;
import com.fentalor.stock.bean.market.ScmInfoItem;
import com.fentalor.stock.bean.market.IndexPage;
import com.fentalor.stock.bean.market.MarketItem;
import com.fentalor.stock.bean.market.MarketOverview;
import com.fentalor.stock.bean.market.MarketPanelStockItem;
import com.fentalor.stock.bean.market.MarketSpacerItem;
import com.fentalor.stock.bean.market.MarketStockItem;
import com.fentalor.stock.bean.market.MarketTitleItem;
import com.fentalor.stock.bean.market.ModuleEntranceItem;
import com.fentalor.stock.bean.market.MultiOverview;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.MonitorBean;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.adapter.RankFilterAdapter;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.PanelLayout;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.monitor.MonitorElfActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.view.MultiPercentBar;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.CollectionUtils;
import com.fentalor.stock.utils.DimenUtils;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.RecyclerHelper;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import formatter.ColorUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

import kotlin.Unit;

import rank.RankHelper;

import route.RouteNavigator;

import com.jakewharton.rxbinding4.view.RxView;

import tabs.TabScrollable;

/**
 * Implements pull-to-refresh through onRefresh and the trend long-press callback through
 * onLongPressing, which freezes the list while a trend chart is being pressed.
 */
public class HSMarketFragment extends BaseFragment implements TabScrollable, TrendView.OnLongPressListener, OnRefreshListener {
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    /**
     * The adapter's backing list. refreshDisplayList clears and refills this same instance, so
     * adapter notifications always refer to the current contents.
     */
    private List displayList = new ArrayList();;
    /**
     * Filled once in initData. The order here is the order on screen, and the index page is
     * included only when MARKET_CN_INDEX is supported.
     */
    private List headerList = new ArrayList();
    /**
     * The rank section lists, keyed by rank code. onIndustryRank and onRankData write to this map
     * in doOnNext, after observeOn, so they run on the main thread, where binding reads it.
     * Every key is created in initData, and later code casts get() and uses it without a null
     * check.
     */
    private Map rankDataMap = Collections.synchronizedMap(new LinkedHashMap<String, List>());
    /**
     * Created in initData. Its selected position and filter type set the HS_ALL sort and decide
     * what bindAllStockItem shows, so initData must run before any bind or rank request that reads
     * it.
     */
    private RankFilterAdapter rankFilterAdapter;
    /**
     * Holds TrendCacheRef values written by onTrendUpdate under the stream's data keys.
     * needsTrendRefresh and bindStockItem look entries up by market plus code concatenated.
     */
    private Map trendCache = new HashMap<String, TrendCacheRef>();
    /**
     * Built in initData. watchStreams reads its stocks, and both index callbacks update it and
     * then redraw adapter position 0, where it sits because it is the first header whenever those
     * streams run.
     */
    private IndexPage indexBean;
    /**
     * The same instance stays in headerList, so the polling in startRankPolling can find its row
     * with indexOf and redraw only that row.
     */
    private ScmInfoItem infoBean;
    private ModuleEntranceItem entranceBean;
    /**
     * Null until the first HS_ALL rank arrives, then created in updateOverview. refreshDisplayList
     * adds it just before the HS_ALL rows only once it exists.
     */
    private MarketOverview overviewBean;
    /**
     * rankDisposable is disposed before each new rank watch, so only one rank stream feeds
     * rankDataMap at a time. hotEtfDisposable does the same for the single hot ETF request.
     */
    private Disposable rankDisposable, hotEtfDisposable;
    /**
     * One instance serves as the first HS_ALL row both in initData and after every rank update, so
     * the filter row keeps its identity across rebuilds.
     */
    private FilterItem allStockEntry = new FilterItem("HS_ALL", "hs");
    /**
     * Reset to true whenever the filter changes. requestRankData sends 1 for true and 0 for false,
     * and the title click in bindFilter passes the opposite value as SORT_ASC.
     */
    private boolean ascending = true;
    private RefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    @Override
    protected void initBaseView(View view) {
        rootView = view;
        // Pull-to-refresh stays enabled, but loading more is turned off because every section is a
        // fixed-size rank.
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerHelper.configure(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Each register call pairs a layout with an item class. The adapter picks a row's layout
        // from the class of the item in displayList, so adding a new row type needs both an item
        // class and a register call here.
        adapter = SlimAdapter.create()
                .register(R.layout.layout_market_index, IndexPage.class, (data, injector) -> bindIndex(data, injector))
                .register(R.layout.layout_market_entrance, ModuleEntranceItem.class, (data, injector) -> bindEntrance(data, injector))
                .register(R.layout.item_us_market_overview, MarketOverview.class, (data, injector) -> bindOverview(data, injector))
                .register(R.layout.market_mutil_overview, MultiOverview.class, (data, injector) -> bindMultiOverview(data, injector))
                .register(R.layout.monitor_center, MonitorBean.class, new SlimInjector<MonitorBean>() {
                    // Always passes null rather than the bound item, so bindMonitorContent and
                    // onMonitorClick receive a null MonitorBean.
                    @Override
                    public void onInject(MonitorBean data, IViewInjector injector) {
                        bind(null, injector);
                    }

                    public void bind(MonitorBean monitorBean, IViewInjector injector) {
                        bindMonitorContent(monitorBean, injector);
                    }
                })
                .register(R.layout.item_market_radius_bottom, MarketSpacerItem.class, (data, injector) -> bindRadiusBottom(data, injector))
                .register(R.layout.market_all_stock_filter, FilterItem.class, (data, injector) -> bindFilter(data, injector))
                .register(R.layout.layout_scm_info, ScmInfoItem.class, (data, injector) -> bindScmInfo(data, injector))
                .register(R.layout.market_title_view, MarketTitleItem.class, (data, injector) -> bindTitle(data, injector))
                .register(R.layout.item_hot_panel, MarketPanelStockItem.class, (data, injector) -> bindHotPanelItem(data, injector))
                .register(R.layout.hot_panel_item, PanelLayout.HotPanelData.class, (data, injector) -> bindHotPanel(data, injector))
                .register(R.layout.market_stock_item, MarketStockItem.class, (data, injector) -> bindStockItem(data, injector))
                .register(R.layout.market_all_stock_item, AllStockItem.class, (data, injector) -> bindAllStockItem(data, injector))
                .attachTo(recyclerView);

    }


    /**
     * Called from onRankData after each rank update. It gathers CONNECT_ALL stock rows whose trend
     * is missing or stale and asks for their time-sharing data in one stream, and onTrendUpdate
     * stores the results. rankDataMap must already hold CONNECT_ALL, which initData creates.
     */
    public void subscribeConnectTrends() {
        // 1. Identify stocks that actually need a fresh trend
        Set<Stock> toRequest = new HashSet<>();
        // Only MarketStockItem rows are checked. The key is market and code joined with no
        // separator, the same form bindStockItem uses to read the cache.
        for (MarketItem item : (List<MarketItem>) rankDataMap.get("CONNECT_ALL")) {
            if (item instanceof MarketStockItem) {
                MarketStockItem stockItem = (MarketStockItem) item;
                String key = stockItem.market + stockItem.code;

                if (needsTrendRefresh(key)) {
                    // A HashSet of Stock, so repeated rows collapse into one request entry,
                    // assuming Stock defines equality.
                    toRequest.add(Stock.newStock(stockItem.market, stockItem.code));
                }
            }
        }

        // 2. Request the stream only if the set isn't empty
        if (!toRequest.isEmpty()) {
            Disposable d = QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildMultipleTimeSharingStream(
                            toRequest,
                            1,
                            SingleManager.getUserInfo().getQuotePermission("hs")))
                    .filter(stream -> isTimeSharingOk(stream))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stream -> onTrendUpdate(stream));

            // Added to the shared composite, so refresh, onStop or hiding the page cancels a
            // request that is still pending.
            disposables.add(d);
        }
    }

    private static boolean isTimeSharingOk(MultipleTimeSharingStream stream) { return stream.isSuccessed(); }

    /** Returns true if the trend for the key is missing or too old to show. */
    private boolean needsTrendRefresh(String key) {
        TrendCacheRef trendRef = (TrendCacheRef) trendCache.get(key);
        // Passes 60000 ms to isExpired. A missing entry, or an entry whose get() returns null,
        // also forces a new request.
        return trendRef == null || trendRef.get() == null || trendRef.isExpired(60000L);
    }

    /**
     * Stores each stock's time-sharing list as TrendData and then hands the whole displayList back
     * to the adapter so the trend rows rebind. While the popup is open the cache is still updated,
     * and the next bind will show the new data.
     */
    private void onTrendUpdate(MultipleTimeSharingStream stream) {
        for(Map.Entry<String, List<TimeSharingData>> entry: stream.getDataInfos().entrySet()){
            trendCache.put(entry.getKey(),
                    new TrendCacheRef(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }
        if (listVisible) {
            adapter.updateData(displayList);
        }
    }

    /**
     * The order matters: dispose first clears the streams from the previous refresh, and only then
     * are the new ones added to the same composite. Without it, each refresh would stack another
     * rank watch, index streams and polling loop.
     */
    public void refresh() {
        dispose();
        requestRankData();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN_INDEX)) {
            watchStreams(SingleManager.getUserInfo().getHSQuotePermission());
        }
        startRankPolling();
    }

    /**
     * Uses clear rather than dispose, because clear cancels the held subscriptions but leaves the
     * composite usable for the next refresh.
     */
    private void dispose() {
        if (null != disposables && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view stored in initBaseView once it exists, so the recycler, the adapter and
        // the registered binders survive the view being created again.
        return null == rootView ? super.onCreateView(inflater, container, savedInstanceState) : rootView;
    }

    private View rootView;


    /**
     * Fills the tip with the stock count from ResourceUtils. A click on the row opens the
     * all-stock rank, the title gets a 12dp about icon that opens the tip dialog, and the item
     * binds its own content view.
     */
    private void bindScmInfo(ScmInfoItem data, IViewInjector injector) {
        String format = getString(R.string.hs_stock_all_tip_pattern, ResourceUtils.getStockCount());
        injector.text(R.id.tv_second, format);
        injector.findViewById(R.id.ll_item).setOnClickListener(this::openAllStockRank);
        TextView tvTitle = (TextView) injector.findViewById(R.id.layout_sz).findViewById(R.id.tv_title);
        ResourceUtils.setDrawable(mActivity, tvTitle, R.drawable.ic_about, DimenUtils.dp(12), DimenUtils.dp(12));
        injector.findViewById(R.id.layout_sz).findViewById(R.id.tv_title).setOnClickListener(this::showTipDialog);
        data.bindView(injector.findViewById(R.id.layout_content));
    }

    /**
     * Shows the sz_tips text in a message dialog whose only labelled button uses the i_know
     * string.
     */
    private void showTipDialog(View view) {
        Tip.showMessageDialog(mActivity, null,
                ResourceUtils.getString(R.string.sz_tips),
                ResourceUtils.getString(R.string.i_know), null, "", null, 0, false, 3);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Finishing the refresh is posted at once, so the spinner closes without waiting for data.
        // refresh() then restarts the streams, which fill the list when their data arrives.
        getActivity().runOnUiThread(() -> finishRefresh(refreshLayout));
        refresh();
    }


    private void bindIndex(IndexPage data, IViewInjector injector) {
        bindMarketTop(data, injector);
    }

    /**
     * Divides the screen width less 24dp into three equal columns and sets the inner recycler
     * width to three columns. For example, on a 1080px screen with 24dp equal to 72px, (1080 - 72)
     * / 3 = 336 and the width is 1008. The integer division makes the width a multiple of 3.
     */
    private void bindMarketTop(IndexPage data, IViewInjector injector) {
        hideIndicator(injector, data);
        RecyclerView recyclerView = (RecyclerView) injector.findViewById(R.id.recycler_view);
        int width = (UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(24)) / 3;
        recyclerView.getLayoutParams().width = width * 3;
        // The layout manager, snap helper, click listener and adapter are set only the first time.
        // Later binds only notify, so the listeners are not attached twice.
        if (null == recyclerView.getAdapter()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            // When a snap settles, the callback stores the page index on the IndexPage and resets
            // the indicator.
            new MarketTopPageSnapHelper().attachToRecyclerView(recyclerView, (OnCommonCallback<Integer>) position -> bindIndexPage(data, injector, position));
            // A tap opens stock detail with the ids of all index stocks and the tapped position,
            // so the detail screen can page through them.
            new IndexItemClickListener(mActivity, (OnCommonCallback<Integer>) position -> openStockDetail(data, position)).attachTo(recyclerView);
            recyclerView.setAdapter(new MarketTopAdapter(mActivity, data));
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void openStockDetail(IndexPage data, int position) {
        StockDetailActivity.startActivity(mActivity, CollectionUtils.map(data.getStocks(), s -> getStockId(s)), position);
    }

    private static String getStockId(Stock s) {
        return s.getId();
    }

    private void bindIndexPage(IndexPage data, IViewInjector injector, int position) {
        data.setPageIndex(position);
        hideIndicator(injector, data);
    }

    /**
     * Runs on every bind and every page change. It empties and hides the indicator container and
     * sets style 3 on the IndexPage.
     */
    private void hideIndicator(IViewInjector injector, IndexPage data) {
        LinearLayout layout = (LinearLayout) injector.findViewById(R.id.container_indicator);
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
        data.setIndicatorStyle(3);
    }


    private static void bindHotPanel(PanelLayout.HotPanelData data, IViewInjector injector) {
        ((PanelLayout) injector.findViewById(R.id.item_hot_panel)).setRankData(data, "hs");
    }

    private void bindMultiOverview(MultiOverview data, IViewInjector injector) {
        ((MultiPercentBar) injector.findViewById(R.id.percent_bar)).setData(data);
        injector.text(R.id.tv_title, data.getTitle());
    }

    private void bindEntrance(final ModuleEntranceItem data, IViewInjector injector) {
        // The stock-pick entry shows only when the screener feature is supported and at least one
        // of OPTIONAL_CN or OPTIONAL_ZHT is too.
        boolean isShowNewStockEntry = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SMARTPICKS_STOCKSCREENER) && SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.OPTIONAL_CN, Feature.OPTIONAL_ZHT
        );
        injector.findViewById(R.id.layout_stock_pick).setVisibility(isShowNewStockEntry ? View.VISIBLE : View.GONE);
        // throttleFirst passes only the first click in each 500 ms window, so a quick double tap
        // opens one screen.
        RxView.clicks(injector.findViewById(R.id.layout_range_roc)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                RangeRankActivity.start(mActivity, "hs");
            }
        });
        RxView.clicks(injector.findViewById(R.id.layout_hot_etf)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                // Opens the ETF rank at once if the hot ETF quote is cached, and otherwise fetches
                // it first.
                requestHotEtf();
            }
        });
        RxView.clicks(injector.findViewById(R.id.layout_stock_pick)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                // Checks run in order: not logged in goes to login, logged in but not authorized
                // goes to the trade route, and only then does the screener open.
                if (!SingleManager.getUserInfo().isLogin()) {
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    return;
                }
                if (!UserUtil.isAccountAuthorized()) {
                    RouteNavigator.navigate(mActivity, "fentaLor-goto://main_trade");
                    return;
                }
                MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://stock_screener?market=hs", false);
            }
        });
    }


    /**
     * Sets the realtime frequency and push flag from the permission value. 0 uses the delayed
     * realtime frequency with push off, 1 uses 0 with push off, and any other value uses the
     * resend frequency with push on. The trend stream likewise gets 0 for permission 1 and the
     * trend frequency otherwise. indexBean must exist, so initData has to run first.
     */
    private void watchStreams(int permission) {
        int freq;
        RealtimeStream stream = QuoteManager.buildRealtimeStream(indexBean.getStocks(), 1, permission);
        switch (permission){
            case 0:
                freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
                stream.setSubscribeEnable(false);
                break;
            case 1:
                freq = 0;
                stream.setSubscribeEnable(false);
                break;
            default:
                freq = GlobalSettingManager.get().getQuoteResendFreq();
                stream.setSubscribeEnable(true);
                break;
        }
        // Both watches go into the shared composite, so the next refresh or onStop ends them
        // before new ones start.
        disposables.add(QuoteModelHelper.getQuoteManager()
                .beginWatchStream(stream, freq)
                .filter(stream1 -> isRealtimeValid(stream1))
                .compose(RxSchedulers.io_main())
                .compose(bindToLifecycle())
                .subscribe(stream1 -> onRealtimeUpdate(stream1), Throwable::printStackTrace));
        disposables.add(QuoteModelHelper.getQuoteManager().beginWatchStream(
                QuoteManager.buildMultipleTimeSharingStream(
                        indexBean.getStocks(), 1, permission
                ),
                permission == 1 ? 0 : GlobalSettingManager.get().getTrendFreq())
                .filter(stream1 -> isTimeSharingSuccess(stream1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream1 -> onIndexTrendUpdate(stream1)));
    }

    /**
     * Stores each stock's trend on indexBean under the stream's key and redraws only position 0,
     * the index page, to avoid rebinding the rank rows.
     */
    private void onIndexTrendUpdate(MultipleTimeSharingStream stream) {
        for(Map.Entry<String, List<TimeSharingData>> entry: stream.getDataInfos().entrySet()){
            indexBean.putTrend(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue()), entry.getKey());
        }
        if (listVisible) {
            adapter.notifyItemChanged(0);
        }
    }


    /**
     * Streams with no infos leave indexBean unchanged and cause no redraw.
     */
    private void onRealtimeUpdate(RealtimeStream stream) {
        if (stream.getInfos() != null) {
            for(QuoteInfo info: stream.getInfos()){
                indexBean.updateQuote(info);
            }
            if (listVisible) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    private static boolean isTimeSharingSuccess(MultipleTimeSharingStream s) { return s.isSuccessed(); }

    /**
     * A realtime update counts only if it succeeded and isDataSource() is true. Others are
     * filtered out before any update of indexBean.
     */
    private static boolean isRealtimeValid(RealtimeStream s) { return s.isSuccessed() && s.isDataSource(); }

    /**
     * Logs failures, then lets through only successful streams with a rank list, so the doOnNext
     * steps can loop over getRankInfoList without a null check.
     */
    private boolean isRankValid(MultipleRankStream stream) {
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
        }
        return stream.isSuccessed() && stream.getRankInfoList() != null;
    }

    private static void finishRefresh(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
    }

    private void bindOverview(MarketOverview data, IViewInjector injector) {
        injector.text(R.id.fall_count_tv, data.getFallCount());
        injector.text(R.id.rise_count_tv, data.getRiseCount());
        injector.text(R.id.time_tv, data.getTime());
        ((MarketOverviewView) injector.findViewById(R.id.market_overview)).updateData(data.getItems());
    }

    /**
     * Caches the first hot ETF quote. Marked volatile because it is set from an Rx callback and
     * read on click, and once set, every later click opens the ETF rank with no new request.
     */
    private volatile QuoteInfo hotEtfQuote;

    private void requestHotEtf() {

        if(hotEtfQuote != null){
            ETFRankActivity.startWithStock(this.mActivity, "hs", hotEtfQuote.getStock().getName(), hotEtfQuote.getStock().getCode(), "");
            return;
        }

        // Disposes a request that may still be pending, so repeated clicks do not each open the
        // ETF screen when their responses arrive.
        if (hotEtfDisposable != null) {
            hotEtfDisposable.dispose();
        }
        int permission = SingleManager.getUserInfo().getQuotePermission("hs");
        List<RankInfo> rankInfos = new ArrayList<>();

        rankInfos.add(new RankInfo("hs", "HOTETFFIRST_ALL", 1, 1, 0, 1, 0, permission));

        // The subscription ends at the PAUSE event. Streams with an empty rank list are filtered
        // out, so onHotEtfRank always finds an element at index 0.
        hotEtfDisposable = QuoteModelHelper.getQuoteManager()
                .requestStream(QuoteManager.buildMultipleRankStream("hot_etf_all", rankInfos))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .filter(stream -> hasRankInfo(stream))
                .subscribe(stream -> onHotEtfRank(stream), e -> onHotEtfError(e));

    }

    private static boolean hasRankInfo(MultipleRankStream s) { return Check.isNotEmpty(s.getRankInfoList()); }

    private void onHotEtfRank(MultipleRankStream stream) {
        // Takes quote 0 of the first rank info, caches it, and opens the ETF rank for that stock.
        hotEtfQuote = ((RankInfo) stream.getRankInfoList().get(0)).getQuoteInfo(0);
        ETFRankActivity.startWithStock(this.mActivity, "hs", hotEtfQuote.getStock().getName(), hotEtfQuote.getStock().getCode(), "");
    }

    private void onHotEtfError(Throwable e) {
        YXLog.e(TAG, e);
    }


    /**
     * Fills name, change rate and sector share with their colours from ColorUtils. The click opens
     * stock detail only when the quote carries sector data.
     */
    private void bindHotPanelItem(MarketPanelStockItem data, IViewInjector injector) {
        Stock stock = data.getQuoteInfo().getStock();
        injector.text(R.id.tv_panel_name, stock.getName());
        injector.text(R.id.tv_roc, ColorUtils.formatChangeRate(data.getQuoteInfo()));
        injector.textColor(R.id.tv_roc, ColorUtils.getChangeColor(data.getQuoteInfo()));
        injector.text(R.id.tv_stock_percent, ColorUtils.formatPercent(ColorUtils.getSectorData(data.getQuoteInfo())));
        injector.textColor(R.id.tv_stock_percent, ColorUtils.getSectorColor(ColorUtils.getSectorData(data.getQuoteInfo())));
        injector.text(R.id.tv_stock_name, ColorUtils.getSectorName(ColorUtils.getSectorData(data.getQuoteInfo())));
        injector.itemView().setBackgroundColor(ResourceUtils.getColor(R.color.colorForeground));
        RxView.clicks(injector.findViewById(R.id.ll_hot_panel_item)).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                if (data.getQuoteInfo().getQuote_data() != null && data.getQuoteInfo().getQuote_data().getSectorData() != null) {
                    StockDetailActivity.startActivity(mActivity, stock);
                }
            }
        });
    }

    private void bindTitle(MarketTitleItem data, IViewInjector injector) {
        ((TextView) injector.findViewById(R.id.tv_title)).setText(data.getTitle());
        Observable<Unit> clicks = RxView.clicks(injector.itemView());
        clicks.throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                // Tags not listed in the switch do nothing on click. CONCEPT_ALL and INDUSTRY_ALL
                // open the plate rank screen with the tag as platecode and the title text.
                switch (data.getTag()) {
                    case "US_ALL":
                        openRankList(data, 1, false);
                        break;
                    case "CONCEPT_ALL":
                    case "INDUSTRY_ALL":
                        Intent intent = new Intent(mActivity, HotPlateRankActivity.class);
                        intent.putExtra("market", "hs");
                        intent.putExtra("platecode", data.getTag());
                        intent.putExtra("title", data.getTitle());
                        mActivity.startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Opens the full rank list for the item's tag with the given sort type and direction, always
     * under market "hs".
     */
    private void openRankList(MarketTitleItem data, int sort_type, boolean sort_asc) {
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hs")
                .putExtra("SORT_TYPE", sort_type)
                .putExtra("SORT_ASC", sort_asc)
                .putExtra("platecode", data.getTag())
                .putExtra("title", data.getTitle()
                );
        mActivity.startActivity(intent);
    }

    private void bindFilter(FilterItem data, IViewInjector injector) {
        TextView titleTv = (TextView) injector.findViewById(R.id.tv_title);
        titleTv.setText(data.getTitle());
        // Opens the full list with the current filter's rank type and SORT_ASC set to !ascending.
        // With the default ascending = true, the list opens with SORT_ASC false.
        RxView.clicks(titleTv).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
            @Override
            public void onNext(Unit clickEvent) {
                super.onNext(clickEvent);
                openRankList(data, RankHelper.getRankType(rankFilterAdapter.getFilterType()), !ascending);
            }
        });
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(requireContext());
        // Wrap value 1 lets the filter chips flow onto further lines instead of scrolling
        // sideways.
        flexboxLayoutManager.setFlexWrap(1);
        RecyclerView grid = (RecyclerView) injector.findViewById(R.id.grid);

        grid.setLayoutManager(flexboxLayoutManager);
        grid.setAdapter(rankFilterAdapter);
        // The shared rankFilterAdapter gets its click listener again on each bind, and the
        // listener holds this bind's injector to redraw the filter row.
        rankFilterAdapter.setOnItemClickListener((view, filter) -> onRankSelected(injector, (View) view, (Integer) filter));
    }


    /**
     * Created on first use in showRankPopup and reused after that.
     */
    private RankIndexPopup rankIndexPopup;
    /**
     * False while the rank popup is shown. Every redraw path checks it, and data updates keep
     * flowing into the models in the meantime.
     */
    private boolean listVisible = true;

    /**
     * Tapping a chip other than the selected one selects it, resets the order to ascending,
     * redraws the filter row and restarts the rank stream. Tapping chip 7 again while it is
     * selected opens the popup instead. For example, with 0 selected, a tap on 7 only selects 7,
     * and a second tap opens the popup. Returns null to meet the listener's Unit return type.
     */
    private Unit onRankSelected(IViewInjector injector, View view, Integer filter) {
        if (rankFilterAdapter.getSelectedPosition() != filter) {
            rankFilterAdapter.setSelectedPosition(filter);
            ascending = true;
            adapter.notifyItemChanged(injector.getItemPosition());
            requestRankData();
        } else if (filter == 7) {
            listVisible = false;
            showRankPopup(view);
        }
        return null;
    }

    private void showRankPopup(View view) {
        if (rankIndexPopup == null) {
            // The dismiss override sets listVisible back to true, so redraws resume however the
            // popup closes. The next data update repaints the list.
            rankIndexPopup = new RankIndexPopup(mActivity, (position, filter) -> onFilterSelected(position, (Integer) filter)) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    listVisible = true;
                }
            };
        }
        rankIndexPopup.showAsDropDown(view);

    }

    /**
     * A popup choice keeps chip 7 selected, stores the chosen filter value, resets the order to
     * ascending and restarts the rank request.
     */
    private void onFilterSelected(int position, Integer filter) {
        rankFilterAdapter.setSelectedPosition(7);
        rankFilterAdapter.setSelectedValue(filter);
        ascending = true;
        requestRankData();
    }

    /**
     * Shared by every stream and poll this page starts. dispose() clears it on refresh, on stop
     * and when the page is hidden.
     */
    private CompositeDisposable disposables = new CompositeDisposable();;

    private static boolean isResponseSuccess(BaseResponse s) { return s.isSuccess(); }

    /**
     * 轮询SCM资讯数据
     */
    private void startRankPolling() {
        // An interval starting at 0 sends the first request at once and then one every market rank
        // refresh period, in seconds. Failed responses are dropped, and onSubscribe adds the
        // subscription to disposables so clear stops the polling.
        Observable.interval(0l, GlobalSettingManager.get().getMarketRankRefreshFreq(), TimeUnit.SECONDS)
                .flatMap(whatever -> queryScmFinanceInfo2(whatever)).compose(bindUntilEvent(FragmentEvent.DESTROY)).filter(s -> isResponseSuccess(s))
                .subscribe(new NextObserver<BaseResponse<ScmResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(TAG, e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse<ScmResponse> stringBaseResponse) {
                        super.onNext(stringBaseResponse);
                        // Updates the info item in place, then redraws only its row, and only when
                        // it is in displayList and the popup is closed.
                        infoBean.setScmData(stringBaseResponse.getData());
                        if (displayList.contains(infoBean)) {
                            int index = displayList.indexOf(infoBean);
                            if (listVisible)
                                adapter.notifyItemChanged(index);
                        }

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }
                });
    }

    /**
     * Ignores the tick value, so every tick sends the same query.
     */
    private static ObservableSource<BaseResponse<ScmResponse>> queryScmFinanceInfo2(Long s) { return new MarketLoader().queryScmFinanceInfo("2"); }

    @Override
    public void onStop() {
        super.onStop();
        // Stops every stream and poll. They start again when onVisibleChange reports the page
        // visible and calls refresh.
        dispose();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // initData is guarded and builds only on the first call. refresh runs on every show, and
        // hiding only disposes.
        if (visible) {
            initData();
            refresh();
        } else {
            dispose();
        }
    }

    @Override
    public void onLongPressing(int i, TimeSharingData timeSharingData) {
        // Value 1 turns off pull-to-refresh and suppresses layout so the list stays still while
        // the trend chart is pressed. Any other value turns both back on.
        refreshLayout.setEnableRefresh(i != 1);
        try {
            recyclerView.suppressLayout(i == 1);
        } catch (IllegalStateException e) {
            YXLog.e(TAG, "onLongPressing;IllegalStateException:" + e.toString());
        }
    }

    /**
     * Replaces any running rank watch with one stream holding every section. CONCEPT_ALL and
     * INDUSTRY_ALL are sent with 6 and CONNECT_ALL with 5 in the same argument slot. With the
     * heatmap feature, a second INDUSTRY_ALL entry with 20 and 30 is added, and HS_ALL carries the
     * current filter's rank type and the ascending flag.
     */
    private void requestRankData() {
        if (rankDisposable != null && !rankDisposable.isDisposed()) {
            rankDisposable.dispose();
        }

        int permission = SingleManager.getUserInfo().getHSQuotePermission();
        List<RankInfo> rankInfos = new ArrayList();
        rankInfos.add(new RankInfo("hs", "CONCEPT_ALL", 1, 1, 0, 6, 0, permission));
        rankInfos.add(new RankInfo("hs", "INDUSTRY_ALL", 1, 1, 0, 6, 0, permission));
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HEATMAP)) {
            rankInfos.add(new RankInfo("hs", "INDUSTRY_ALL", 20, 1, 0, 30, 0, permission));

        }
        rankInfos.add(new RankInfo("hs", "HS_ALL", RankHelper.getRankType(rankFilterAdapter.getFilterType()), ascending ? 1 : 0, 0, 5, 0, permission));

        rankInfos.add(new RankInfo("hs", "CONNECT_ALL", 1, 1, 0, 5, 0, permission));
        // Permission 1 passes 0 as the poll value, the same as the trend stream in watchStreams.
        int poll = permission == 1 ? 0 : GlobalSettingManager.get().getMarketRankRefreshFreq();
        // Both doOnNext steps rewrite rankDataMap before onNext rebuilds displayList, so the
        // rebuild always sees the industry panel and the other sections from the same update.
        QuoteModelHelper.getQuoteManager().beginWatchStream(
                QuoteManager.buildMultipleRankStream("hsmarketfragment", rankInfos), poll)
                .filter(s -> isRankValid(s))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s -> onIndustryRank(s))
                .doOnNext(s -> onRankData(s))
                .subscribe(new NextObserver<MultipleRankStream>() {
                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(TAG, e.toString());
                    }

                    @Override
                    public void onNext(MultipleRankStream stream) {
                        refreshDisplayList();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stores the subscription in rankDisposable so the next call can end it,
                        // and also adds it to the composite so refresh and onStop end it.
                        CompositeDisposable disposables1 = disposables;
                        rankDisposable = d;
                        disposables1.add(d);
                    }
                });
    }

    /**
     * Skips infos with no data, so an empty result keeps the previous rows. It also skips
     * INDUSTRY_ALL, which onIndustryRank handles. Every other code must be a key created in
     * initData. CONNECT_ALL becomes plain stock rows, HS_ALL becomes the filter row plus stock
     * rows and also updates the overview, and any other code becomes a title plus panel items. For
     * example, 5 CONNECT_ALL quotes give 5 rows.
     */
    private void onRankData(MultipleRankStream stream) {
        for (RankInfo info : stream.getRankInfoList()) {
            if (info.getDatas() == null || info.getDatas().size() == 0 || "INDUSTRY_ALL".equals(info.getCode())) continue;
            ((List) rankDataMap.get(info.getCode())).clear();
            switch (info.getCode()){
                case "CONNECT_ALL":
                    for(QuoteInfo quoteInfo: info.getDatas()){
                        ((List) rankDataMap.get(info.getCode())).add(new MarketStockItem(info.getCode(), quoteInfo));
                    }
                    break;
                case "HS_ALL":
                    ((List) rankDataMap.get(info.getCode())).add(allStockEntry);
                    for(QuoteInfo quoteInfo: info.getDatas()){
                        ((List) rankDataMap.get(info.getCode())).add(new AllStockItem(info.getCode(), quoteInfo));
                    }
                    updateOverview(info);
                    break;
                default:
                    ((List) rankDataMap.get(info.getCode())).add(new MarketTitleItem(info.getCode(), "hs"));
                    for(QuoteInfo quoteInfo: info.getDatas()){
                        ((List) rankDataMap.get(info.getCode())).add(new MarketPanelStockItem(info.getCode(), quoteInfo));
                    }
                    break;
            }
        }
        // Runs after the CONNECT_ALL rows are rebuilt, so stale trends are requested for the
        // stocks now on screen.
        subscribeConnectTrends();
    }

    private boolean initialized = false;
    /**
     * Runs once. It builds the beans and seeds each section with placeholder rows (titles for
     * CONCEPT_ALL and INDUSTRY_ALL, the filter row for HS_ALL), so the first list shows section
     * headers before any data. This first list has no spacers; refreshDisplayList adds them.
     */
    private void initData() {
        if (initialized) {
            return;
        }
        initialized = true;
        rankFilterAdapter = new RankFilterAdapter();
        indexBean = new IndexPage("hs");
        infoBean = new ScmInfoItem();
        entranceBean = new ModuleEntranceItem();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN_INDEX)) {
            headerList.add(indexBean);
        }
        headerList.add(entranceBean);
        headerList.add(infoBean);
        // 初始化数据结构
        rankDataMap.put("CONCEPT_ALL", new ArrayList<>());
        ((List) rankDataMap.get("CONCEPT_ALL")).add(new MarketTitleItem("CONCEPT_ALL", "hs"));
        rankDataMap.put("INDUSTRY_ALL", new ArrayList<>());
        ((List) rankDataMap.get("INDUSTRY_ALL")).add(new MarketTitleItem("INDUSTRY_ALL", "hs"));
        rankDataMap.put("CONNECT_ALL", new ArrayList<>());
        rankDataMap.put("HS_ALL", new ArrayList<>());
        ((List) rankDataMap.get("HS_ALL")).add(allStockEntry);
        displayList.addAll(headerList);
        displayList.addAll((Collection) rankDataMap.get("CONNECT_ALL"));
        displayList.addAll((Collection) rankDataMap.get("CONCEPT_ALL"));
        displayList.addAll((Collection) rankDataMap.get("INDUSTRY_ALL"));
        displayList.addAll((Collection) rankDataMap.get("HS_ALL"));
        adapter.updateData(displayList);
    }

    /**
     * Replaces the whole INDUSTRY_ALL section with a single HotPanelData. A list of exactly 30
     * quotes goes into the full items, and any other size, such as 6, goes into the part items. An
     * update with no INDUSTRY_ALL data still leaves one empty panel, and the title row from
     * initData is gone after the first update.
     */
    private void onIndustryRank(MultipleRankStream s) {
        ((List) rankDataMap.get("INDUSTRY_ALL")).clear();
        PanelLayout.HotPanelData data = new PanelLayout.HotPanelData();
        for(RankInfo info: s.getRankInfoList()){
            if(!"INDUSTRY_ALL".equals(info.getCode()) || info.getDatas() == null) continue;
            for(QuoteInfo quoteInfo: info.getDatas()){
                if(info.getDatas().size() == 30){
                    data.getFullItems().add(new MarketPanelStockItem(info.getCode(), quoteInfo));
                }else{
                    data.getPartItems().add(new MarketPanelStockItem(info.getCode(), quoteInfo));
                }
            }
        }
        ((List) rankDataMap.get("INDUSTRY_ALL")).add(data);
    }

    /**
     * Rebuilds in the order headers, CONNECT_ALL, spacer, CONCEPT_ALL, spacer, INDUSTRY_ALL,
     * overview, HS_ALL, spacer. New spacer objects are made each time, so no spacer is ever found
     * by indexOf.
     */
    public void refreshDisplayList() {
        displayList.clear();
        displayList.addAll(headerList);
        displayList.addAll((Collection) rankDataMap.get("CONNECT_ALL"));
        displayList.add(new MarketSpacerItem());
        displayList.addAll((Collection) rankDataMap.get("CONCEPT_ALL"));
        displayList.add(new MarketSpacerItem());
        displayList.addAll((Collection) rankDataMap.get("INDUSTRY_ALL"));
        if (overviewBean != null)
            displayList.add(overviewBean);
        displayList.addAll((Collection) rankDataMap.get("HS_ALL"));
        displayList.add(new MarketSpacerItem());
        // Redraws from the first CONNECT_ALL row to the end, skipping the headers. With 3 headers
        // and 20 items, that is positions 3 to 19, a count of 17. With CONNECT_ALL empty, the
        // whole list is redrawn. The redraw is skipped while the list scrolls or the popup is open.
        if(listVisible && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            if (((List) rankDataMap.get("CONNECT_ALL")).isEmpty())
                adapter.notifyDataSetChanged();
            else
                adapter.notifyItemRangeChanged(displayList.indexOf(((List) rankDataMap.get("CONNECT_ALL")).get(0)), displayList.size()- displayList.indexOf(((List) rankDataMap.get("CONNECT_ALL")).get(0)));
        }
    }


    /**
     * Opens the full rank list for platecode CONNECT_ALL, titled with the hs_shares_all string.
     */
    private void openAllStockRank(View view) {
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hs");
        intent.putExtra("platecode", "CONNECT_ALL");
        intent.putExtra("title", ResourceUtils.getString(R.string.hs_shares_all));
        mActivity.startActivity(intent);
    }

    private void bindAllStockItem(AllStockItem data, IViewInjector injector) {
        injector.gone(R.id.tv_delay);

        injector.text(R.id.tv_name, data.name);
        injector.text(R.id.tv_code, data.code + "." + data.market.toUpperCase());
        injector.text(R.id.tv_now, data.price);

        // The second value column shows only when a filter chip other than position 0 is selected.
        // At position 0 it is hidden and its text emptied.
        injector.visibility(R.id.tv_second, rankFilterAdapter.getSelectedPosition() > 0 ? View.VISIBLE : View.GONE);
        injector.text(R.id.tv_second, rankFilterAdapter.getSelectedPosition() > 0 ? data.changeRate : "");
        injector.text(R.id.tv_index, RankHelper.getIndexText(data, rankFilterAdapter.getFilterType()));

        injector.textColor(R.id.tv_now, data.color);
        injector.textColor(R.id.tv_second, data.color);
        injector.textColor(R.id.tv_index, RankHelper.getIndexColor(data, rankFilterAdapter.getFilterType()));

        // Click handling comes from HKMarketFragment.bindStockClick, which gets rankDataMap along
        // with the row.
        HKMarketFragment.bindStockClick(injector.itemView(), data, rankDataMap);
    }

    private void bindStockItem(MarketStockItem data, IViewInjector injector) {
        // Uses the same market plus code key that the trend request uses. A missing entry or a
        // cleared reference leaves trendData null, and that null is passed to the TrendView.
        SoftReference<TrendData> dataRef = (SoftReference<TrendData>) trendCache.get(data.market + data.code);
        TrendData trendData = dataRef != null ? dataRef.get() : null;
        ((TrendView) injector.findViewById(R.id.v_trend)).setData(trendData);

        injector.gone(R.id.tv_delay);

        injector.text(R.id.tv_name, data.name);
        injector.text(R.id.tv_code, data.code + "." + data.market.toUpperCase());
        injector.text(R.id.tv_now, data.price);
        injector.text(R.id.tv_roc, data.changeRate);

        injector.textColor(R.id.tv_now, data.color);
        injector.textColor(R.id.tv_roc, data.color);
        HKMarketFragment.bindStockClick(injector.itemView(), data, rankDataMap);
    }


    private void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. The monitor screen opens only if that result comes back and
        // the user is now logged in.
        if (resultCode == -1 && SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 2);
        }

    }

    /**
     * Logged-in users go straight to the monitor screen. Others are sent to login for a result,
     * and onLoginResult continues from there.
     */
    private void onMonitorButtonClick(View view) {
        if (SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 2);
        } else {
            HSMarketFragment fragment = this;
            ((BaseActivity) mActivity).startActivityForResult(new Intent(mActivity, LoginActivity.class), (activity, requestCode, resultCode, data)
                    -> fragment.onLoginResult(activity, requestCode, resultCode, data));
        }
    }

    /**
     * The title and the content area both lead into the same login check before opening the
     * monitor screen.
     */
    private void bindMonitorContent(MonitorBean data, IViewInjector injector) {
        injector.clicked(R.id.tv_title, view -> onMonitorButtonClick(view));
        injector.clicked(R.id.monitor_content_view, view -> onMonitorClick(data, view));
        injector.text(R.id.tv_title, ResourceUtils.getString(R.string.monitor_elf));
    }

    private void onMonitorClick(MonitorBean data, View view) {
        onMonitorButtonClick(view);
    }

    /**
     * Creates the overview on first use, then refreshes it from each HS_ALL rank update. This is
     * when refreshDisplayList starts showing it.
     */
    private void updateOverview(RankInfo rankInfo) {
        if (overviewBean == null)
            overviewBean = new MarketOverview("hs");
        overviewBean.update(rankInfo);
    }

    /**
     * Binds nothing; the registered layout alone draws the spacer row.
     */
    private static void bindRadiusBottom(MarketSpacerItem data, IViewInjector injector) {
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }
}
