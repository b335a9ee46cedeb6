/*
 * Shows the "hk" market tab as one RecyclerView whose rows come from listData. Fixed header rows
 * (index carousel, entrance grid, optional IPO summary) are followed by rank sections held in
 * sectionMap. initEntrances builds the headers and empty sections once. refreshData then clears
 * the subscriptions and starts a rank watch, an index quote and trend watch, and an IPO count
 * query. Each rank emission rewrites sectionMap, and refreshMarketList flattens headers and
 * sections back into listData. Stream subscriptions live in compositeDisposable and are cleared
 * when the tab is hidden or stopped, while trendCache keeps mini-chart data between rebinds and
 * listIdle holds back some redraws during scrolling.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding4.view.RxView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.AllStockItem;
import com.fentalor.stock.bean.market.FilterItem;
import com.fentalor.stock.bean.market.IndexPage;
import com.fentalor.stock.bean.market.IpoCenterItem;
import com.fentalor.stock.bean.market.IpoMarketCount;
import com.fentalor.stock.bean.market.IpoMarketPage;
import com.fentalor.stock.bean.market.MarketItem;
import com.fentalor.stock.bean.market.MarketOverview;
import com.fentalor.stock.bean.market.MarketPanelStockItem;
import com.fentalor.stock.bean.market.MarketSpacerItem;
import com.fentalor.stock.bean.market.MarketStockItem;
import com.fentalor.stock.bean.market.MarketTitleItem;
import com.fentalor.stock.bean.market.ModuleEntranceItem;
import com.fentalor.stock.bean.market.ModuleEntrancePage;
import com.fentalor.stock.bean.market.MonthPlanStockItem;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.AnalyseItem;
import com.fentalor.stock.module.quote.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.adapter.RankFilterAdapter;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.PanelLayout;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.monitor.MonitorElfActivity;
import com.fentalor.stock.module.quote.optional.views.HKMarketAccountGuideView;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.CollectionUtils;
import com.fentalor.stock.utils.CurrencyUtils;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.RecyclerHelper;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.TextHelper;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NoticeBarHelper;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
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
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import kotlin.Unit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

import rank.RankHelper;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import route.RouteNavigator;

import tabs.TabScrollable;

public class HKMarketFragment extends BaseFragment implements TabScrollable, INetStateable, TrendView.LongPressListener, OnRefreshListener {

    private String cacheFilePath = Global.CACHE_DIR + File.separator + "CACHE_MODULE_HK_MARKET.json";
    /**
     * Flattened rows handed to the adapter. initEntrances fills it first, and refreshMarketList
     * rebuilds it from headerItems and sectionMap on each rank update. Row identity matters
     * because loadIpoToday and refreshMarketList locate rows with indexOf.
     */
    private List listData = new ArrayList();

    /**
     * Rows kept above the rank sections, filled once in initEntrances in this order: the index
     * page (only with MARKET_HK_INDEX), the entrance page, then the IPO page (only with
     * IPO_ICON_FULLWIDTH).
     */
    private List headerItems = new ArrayList();
    /**
     * Keyed by rank code, in insertion order. applyIndustryStream and applyRankStream write these
     * lists in doOnNext after observeOn(mainThread), where binding reads them.
     */
    private Map<String, List> sectionMap = Collections.synchronizedMap(new LinkedHashMap<String, List>());

    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    private IndexPage indexPage;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MarketOverview marketOverview;
    private ModuleEntrancePage entrancePage;
    private RefreshLayout refreshLayout;
    private NotificationBar noticeBar;
    /**
     * One shared filter header placed first in the HK_ALL section each time that section is
     * rebuilt, so the filter row keeps the same object across rank updates.
     */
    private FilterItem allHkItem = new FilterItem("HK_ALL", "hk");
    /**
     * Mini-chart trends for section stocks. applyTrendCache writes them under the stream's data
     * keys, and readers look them up by market + code. Each value is a soft reference, so the
     * chart data can be reclaimed under memory pressure; isTrendStale then treats it as missing.
     */
    private Map<String, TrendCacheRef> trendCache = new HashMap<>();
    /**
     * True while the main list's scroll state is idle and no rank-index popup is open. Quote,
     * trend and list updates still store their data when it is false but skip the redraw, so rows
     * don't change under a moving list.
     */
    private boolean listIdle = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    /**
     * Collects MAIN_ALL stocks whose cached trend is missing, reclaimed or older than 60 s, and
     * sends one time-sharing request for all of them; successful results go to applyTrendCache.
     * When every trend is fresh, nothing is requested. The MAIN_ALL section must exist, which
     * initEntrances guarantees.
     */
    public void loadMainStocks() {
        HashSet<Stock> stocks = new HashSet<>();
        for (MarketItem marketItem : (List<MarketItem>) sectionMap.get("MAIN_ALL")) {
            if (marketItem instanceof MarketStockItem) {
                MarketStockItem stock = (MarketStockItem) marketItem;
                if (isTrendStale(stock.market + stock.code)) {
                    stocks.add(Stock.newStock(stock.market, stock.code));
                }
            }
        }

        if (!stocks.isEmpty()) {
            // Permission 0 or 1 counts as delayed and is sent as level 0, while higher levels pass
            // through unchanged: 1 becomes 0, 3 stays 3.
            int quotePermission = SingleManager.getUserInfo().getQuotePermission("hk");
            boolean isDelay = quotePermission <= 1;
            // A one-off request rather than a watch, kept in compositeDisposable so dispose()
            // cancels it if it is still running.
            compositeDisposable.add(QuoteModelHelper.getQuoteManager().requestStream(
                    QuoteManager.buildMultipleTimeSharingStream(stocks, 1, isDelay ? 0 : quotePermission)).filter(stream -> isTimeSharingSuccess(stream))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stream -> applyTrendCache(stream)));
        }
    }

    private View rootView;

    /**
     * Wires the views once per created root: the refresh layout, the main list and its SlimAdapter
     * with one bind method per row class, scroll tracking, the notice bar and a user-change
     * subscription. No data is loaded here; rows arrive later through initEntrances and
     * refreshData.
     */
    @Override
    protected void initBaseView(View rootView) {
        this.rootView = rootView;
        // Created before the list adapter because bindFilterHeader, bindAllStockItem and
        // loadRankData all read this shared filter state.
        rankFilterAdapter = new RankFilterAdapter();
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        RecyclerHelper.configure(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Rows are matched to layouts by their class, so each model type that listData can hold
        // needs a register call here.
        adapter = SlimAdapter.create()
                .register(R.layout.layout_market_index, IndexPage.class, (indexPage, injector) -> {
                    bindIndexPage(indexPage, injector);
                })
                .register(R.layout.item_us_market_overview, MarketOverview.class, (data, injector) -> {
                    bindMarketOverview(data, injector);
                })
                .register(R.layout.layout_market_entrance2, ModuleEntrancePage.class, (data, injector) -> {
                    bindEntrancePage(data, injector);
                })
                .register(R.layout.layout_ipo_market, IpoMarketPage.class, (data, injector) -> {
                    bindIpoPage(data, injector);
                })
                .register(R.layout.market_title_view, MarketTitleItem.class, (data, injector) -> {
                    bindMarketTitle(data, injector);
                })
                .register(R.layout.item_market_radius_bottom, MarketSpacerItem.class, (data, injector) -> {
                    bindRadiusBottom(data, injector);
                })
                .register(R.layout.market_month_stock_item, MonthPlanStockItem.class, (data, injector) -> {
                    bindMonthStockItem((MonthPlanStockItem) data, injector);
                })
                .register(R.layout.market_all_stock_filter, FilterItem.class, (data, injector) -> {
                    bindFilterHeader(data, injector);
                })
                .register(R.layout.ipo_center, IpoCenterItem.class, (data, injector) -> {
                    bindIpoCenter((IpoCenterItem) data, injector);
                })
                .register(R.layout.monitor_center, MonitorItem.class, (data, injector) -> {
                    bindAnalyseEntry((MonitorItem) data, injector);
                })
                .register(R.layout.analyse_daily, AnalyseItem.class, (data, injector) -> {
                    bindAnalyseItem((AnalyseItem) data, injector);
                })
                .register(R.layout.hot_panel_item, PanelLayout.HotPanelData.class, (data, injector) -> {
                    bindHotPanel(data, injector);
                })
                .register(R.layout.market_stock_item, MarketStockItem.class, (data, injector) -> {
                    bindMarketStockItem((MarketStockItem) data, injector);
                })
                .register(R.layout.market_all_stock_item, AllStockItem.class, (data, injector) -> {
                    bindAllStockItem((AllStockItem) data, injector);
                })
                .attachTo(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. Dragging or settling turns listIdle
                // off until the list stops.
                listIdle = newState == 0;
            }
        });

        noticeBar = rootView.findViewById(R.id.option_notice_bar);
        noticeBar.setMarqueeMaxLine(1);
        noticeBar.setOnMarqueeListener(new NotificationBar.MarqueeListener() {
            @Override
            public void onClick(Object extra, int pos) {
                onMarqueeClick((NotificationBar.MarqueeItem) extra, pos);
            }

            @Override
            public void onClose(Object extra, int pos) {
                NoticeBarHelper.handleClose(this, extra, pos);
            }

            public void onMarqueeClick(NotificationBar.MarqueeItem item, int pos) {
                // Only marquee items of type 3 react to a tap, by refreshing user info with
                // verification; onUserRefresh then triggers a pull-to-refresh.
                if (item.getType() == 3) {
                    verifyAccountAndRefresh(true);
                }
            }
        });


        // Bound to the fragment lifecycle rather than compositeDisposable, so dispose() does not
        // cancel it. Any user change re-evaluates the permission notice.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent o) {
                        refreshPermissionBar();
                    }
                });
    }

    /**
     * Passes the "hk" kick-out flag from the user info to UserUtil, which updates the notice bar
     * accordingly.
     */
    private void refreshPermissionBar() {
        boolean permissionKickOut = SingleManager.getUserInfo().isPermissionKickOut("hk");
        UserUtil.showPermissionNotice(noticeBar, permissionKickOut);
    }


    /**
     * Starts two watches. Realtime quotes for the given stocks go to onRealtimeQuote, and
     * time-sharing trends for indexPage's indexes go to applyTrendStream; the trend watch ignores
     * the stocks parameter. Requires indexPage, which initEntrances creates.
     */
    public void startQuoteWatch(int permission, List<Stock> stocks, boolean force) {
        // A normal call asks for verification (1); force sends 0 and also sets the realtime poll
        // interval to 0 below.
        int needVerify = !force ? 1 : 0;
        RealtimeStream requestRtStream;
        int netFreq;
        // Permission below 1 builds a delayed realtime request, polled at the delayed-quote
        // frequency, and is normalised to 0 for the trend request.
        if (permission < 1) {
            requestRtStream = QuoteManager.buildRealtimeStream(stocks, needVerify, false, 0);
            netFreq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            permission = 0;
        } else {
            requestRtStream = QuoteManager.buildRealtimeStream(stocks, needVerify, permission);
            netFreq = GlobalSettingManager.get().getQuoteResendFreq();
        }
        if (force) {
            netFreq = 0;
        }
        compositeDisposable.add(QuoteModelHelper.getQuoteManager()
                .beginWatchStream(requestRtStream, netFreq)
                .filter(stream -> isRealtimeOk(stream))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> onRealtimeQuote(stream), err -> err.printStackTrace()));
        // Only permission exactly 1 polls trends with frequency 0. Every other value, including
        // the 0 forced above, uses the configured trend frequency. For example, -1 becomes 0 and
        // gets getTrendFreq(), while 1 gets 0.
        int freq = permission == 1 ? 0 : GlobalSettingManager.get().getTrendFreq();
        compositeDisposable.add(QuoteModelHelper.getQuoteManager().beginWatchStream(
                QuoteManager.buildMultipleTimeSharingStream(indexPage.getIndexes(), 1, permission),
                freq).filter(stream -> isTimeSharingReady(stream)).compose(RxSchedulers.io_main())
                .subscribe(stream -> applyTrendStream(stream)));
    }

    /**
     * Copies each quote into indexPage and redraws row 0. This relies on the index page being the
     * first row, which initEntrances ensures when MARKET_HK_INDEX is on. While the list scrolls,
     * the quote is stored but only shown at the next redraw.
     */
    private void onRealtimeQuote(RealtimeStream stream) {
        if (stream.getInfos() != null) {
            for (QuoteInfo info : stream.getInfos()) {
                indexPage.updateQuote(info);
            }
            if (listIdle) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Returns the kept root once initBaseView has stored it, so a recreated view keeps the built
     * list and adapter; before that, the base class inflates the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = rootView;
        if (view == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onNetStateChanged(boolean netWorkConnected) {
        // After reconnecting, reloads only when the "hk" quote permission is exactly 1 and the
        // fragment is showing.
        if (netWorkConnected && SingleManager.getUserInfo().getHKQuotePermission() == 1) {
            if (isShowing()) {
                refreshData();
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Closes the pull indicator right away on the UI thread instead of waiting for data, then
        // restarts all loads.
        getActivity().runOnUiThread(() -> finishRefresh(refreshLayout));
        refreshData();
    }

    private static void finishRefresh(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every stream in compositeDisposable; only refreshData starts them again.
        dispose();
    }

    @Override
    protected boolean keepContentView() {
        // Works together with onCreateView returning rootView, so the content view is reused
        // rather than rebuilt.
        return true;
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // initEntrances must run before refreshData because refreshData reads indexPage and the
        // sections it creates. Hiding the tab cancels the streams.
        if (visible) {
            initEntrances();
            refreshData();
            refreshPermissionBar();
            onVisibleRefresh();
        } else {
            dispose();
        }
    }


    public void onVisibleRefresh() {
    }

    /**
     * Clears every subscription first so repeated calls don't stack watches. It then restarts the
     * rank watch, the index quote and trend watch (only with MARKET_HK_INDEX) and the IPO count
     * query.
     */
    public void refreshData() {
        dispose();
        loadRankData();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK_INDEX)) {
            // When delayed indexes are supported, permission 0 sends startQuoteWatch down its
            // delayed path whatever the user's level.
            int permission =
                    QuoteModelHelper.isSupportHKIndexDelay() ? 0 : SingleManager.getUserInfo().getHKQuotePermission();
            startQuoteWatch(permission, indexPage.getIndexes(), false);
        }

        loadIpoToday();
    }

    private void dispose() {
        if (compositeDisposable != null) {
            // clear() cancels the subscriptions but keeps the container usable, so later add()
            // calls still take effect; dispose() on the container would make them cancel
            // immediately.
            compositeDisposable.clear();
        }
    }

    /**
     * While a trend chart is long-pressed (state 1), pull-to-refresh is off and list layout is
     * suppressed so the chart stays in place; any other state turns both back on.
     */
    @Override
    public void onLongPressing(int state, TimeSharingData data) {
        refreshLayout.setEnableRefresh(state != 1 ? true : false);
        try {
            recyclerView.suppressLayout(state == 1 ? true : false);
        } catch (IllegalStateException e) {
            YXLog.e(TAG, "onLongPressing;IllegalStateException:" + e.toString());
        }
    }

    private String textOrDash(String str) {
        // Null or empty text shows as "--".
        return TextUtils.isEmpty(str) ? "--" : str;
    }

    /**
     * Choosing a different chip selects it, resets to ascending order, redraws this header row and
     * reloads the ranks with the new sort. Tapping chip 7 again while it is already selected opens
     * the index popup instead and marks the list busy until the popup closes. Re-tapping any other
     * selected chip does nothing.
     */
    private Unit onFilterSelected(IViewInjector injector, View v, Integer index) {
        if (rankFilterAdapter.getSelectedIndex() != index) {
            rankFilterAdapter.setSelectedIndex(index);
            sortAscending = true;
            adapter.notifyItemChanged(injector.getItemPosition());
            loadRankData();
        } else if (index == 7) {
            listIdle = false;
            showRankIndexPopup(v);
        }
        return null;
    }

    /**
     * Shared with RankSortObserver and the row binders. Its selected index and sort type drive the
     * HK_ALL rank request and which columns AllStockItem rows show.
     */
    RankFilterAdapter rankFilterAdapter;

    private RankIndexPopup rankIndexPopup;

    /**
     * The popup is built on first use and reused. Its dismiss override sets listIdle back to true
     * after onFilterSelected turned it off.
     */
    private void showRankIndexPopup(View anchor) {
        if (rankIndexPopup == null) {
            rankIndexPopup = new RankIndexPopup(mActivity, (oldIndex, curIndex) -> {
                onRankIndexSelected((Integer) oldIndex, (Integer) curIndex);
            }) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    listIdle = true;
                }
            };
        }
        rankIndexPopup.showAsDropDown(anchor);
    }

    private void onRankIndexSelected(int oldIndex, Integer newIndex) {
        // Picking from the popup forces chip 7 selected, stores the chosen sort index and reloads
        // in ascending order.
        rankFilterAdapter.setSelectedIndex(7);
        rankFilterAdapter.setSortIndex(newIndex);
        sortAscending = true;
        loadRankData();
    }

    private void onGemRankClick(View view) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://market_rank?rankType=commonRank&rankCode=GEM_ALL", false);
    }

    private void onAdrClick(View view) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://adr?market=hk", false);
    }


    private void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Opens the monitor screen only when the login screen returned RESULT_OK and the user is
        // now logged in.
        if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 0);
        }
    }


    private void verifyAccountAndRefresh(boolean verify) {
        // Refreshes user info and quote permission, bound to this fragment's lifecycle; the
        // callback then pulls to refresh so lists reload under the new permission.
        UserUtil.refreshUserInfoAndQuote(mActivity, verify, bindToLifecycle(), o -> onUserRefresh(o));
    }

    private void onUserRefresh(Object o) {
        refreshLayout.autoRefresh();
    }


    private void onMonitorTitleClick(View view) {
        // Logged-in users go straight to the monitor screen; others are sent to login for a
        // result, handled by onLoginResult.
        if (SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 0);
        } else {
            ((BaseActivity) mActivity).startActivityForResult(new Intent(mActivity, LoginActivity.class), (activity, requestCode, resultCode, data) -> onLoginResult(activity, requestCode, resultCode, data));
        }
    }

    private static void bindHotPanel(PanelLayout.HotPanelData data, IViewInjector injector) {
        PanelLayout layout = injector.findViewById(R.id.item_hot_panel);
        layout.setRankData(data, "hk");
    }

    /**
     * Rebuilds every non-empty rank section except INDUSTRY_ALL, which applyIndustryStream
     * handles. Each section becomes its header followed by one item per quote. Every returned code
     * must already have a list in sectionMap. This runs on the main thread. It ends by fetching
     * trends for the new MAIN_ALL stocks.
     */
    private void applyRankStream(MultipleRankStream multiRankStream) {
        for (RankInfo rank : multiRankStream.getRankInfoList()) {
            // Empty ranks are skipped, so a section keeps its previous rows when an update brings
            // no data.
            if (Check.isEmpty(rank.getDatas())) {
                continue;
            }
            if ("INDUSTRY_ALL".equals(rank.getCode())) {
                // INDUSTRY_ALL is rebuilt by applyIndustryStream, which runs just before this
                // method in the same chain.
                continue;
            }
            sectionMap.get(rank.getCode()).clear();
            // HK_ALL reuses the shared filter header, while every other section gets a new title
            // row tagged with its code.
            if (TextUtils.equals(rank.getCode(), "HK_ALL")) {
                sectionMap.get(rank.getCode()).add(allHkItem);
            } else if (TextUtils.equals(rank.getCode(), "INDUSTRY_ALL")) {

            } else {
                sectionMap.get(rank.getCode()).add(new MarketTitleItem(rank.getCode(), "hk"));
            }
            for (QuoteInfo quoteInfo : rank.getDatas()) {
                sectionMap.get(rank.getCode()).add(createRankItem(rank.getCode(), quoteInfo));

            }

            if ("HK_ALL".equals(rank.getCode())) {
                // The overview is refreshed from the HK_ALL rank after its rows are rebuilt.
                updateHkOverview(rank);
            }
        }
        loadMainStocks();
    }

    private void updateHkOverview(RankInfo rank) {
        // Created on the first HK_ALL data, so refreshMarketList only starts showing the overview
        // from then on.
        if (marketOverview == null) {
            marketOverview = new MarketOverview("hk");
        }
        marketOverview.update(rank);
    }

    /**
     * MONTHPLAN_ALL quotes become MonthPlanStockItem rows and HK_ALL quotes become AllStockItem
     * rows; any other code, such as MAIN_ALL, becomes a MarketStockItem with a trend chart.
     */
    private MarketItem createRankItem(String type, QuoteInfo quoteInfo) {
        switch (type) {
            case "MONTHPLAN_ALL":
                return new MonthPlanStockItem(type, quoteInfo);
            case "HK_ALL":
                return new AllStockItem(type, quoteInfo);
            default:
                return new MarketStockItem(type, quoteInfo);
        }
    }

    private void applyTrendStream(MultipleTimeSharingStream multiTrendStream) {
        // Each entry key is a stock id, used both to build the Stock and to select which index in
        // indexPage to update. Row 0 is redrawn only when the list is idle.
        for (Map.Entry<String, List<TimeSharingData>> entry : multiTrendStream.getDataInfos().entrySet()) {
            indexPage.updateTrend(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue()),
                    entry.getKey());
        }
        if (listIdle)
            adapter.notifyItemChanged(0);
    }

    private void applyTrendCache(MultipleTimeSharingStream multiTrendStream) {
        for (Map.Entry<String, List<TimeSharingData>> entry : multiTrendStream.getDataInfos().entrySet()) {
            // Replaces any older cache entry and its timestamp for the same key, which resets the
            // 60 s staleness window in isTrendStale.
            trendCache.put(entry.getKey(), new TrendCacheRef(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }
        // Rebinding the whole list lets bindMarketStockItem pick up the new charts. While
        // scrolling, the charts appear at the next rebind.
        if (listIdle)
            adapter.updateData(listData);
    }

    private static boolean isTimeSharingSuccess(MultipleTimeSharingStream stream) {
        return stream.isSuccessed();
    }


    /**
     * Rebuilds INDUSTRY_ALL as a single hot-panel row. A rank with exactly 30 quotes fills the
     * primary items and any other size fills the secondary items. loadRankData's heat-map request
     * passes the same 30, so with the heat map on, that result lands in primary and the other
     * INDUSTRY_ALL result in secondary.
     */
    private void applyIndustryStream(MultipleRankStream multiRankStream) {
        // Cleared even when this emission holds no INDUSTRY_ALL rank; in that case the section
        // becomes one empty panel.
        sectionMap.get("INDUSTRY_ALL").clear();
        PanelLayout.HotPanelData data = new PanelLayout.HotPanelData();
        for (RankInfo rank : multiRankStream.getRankInfoList()) {
            if (!"INDUSTRY_ALL".equals(rank.getCode())) {
                continue;
            }
            for (QuoteInfo quoteInfo : rank.getDatas()) {
                if (rank.getDatas().size() == 30) {
                    data.getPrimaryItems().add(new MarketPanelStockItem(rank.getCode(), quoteInfo));
                } else {
                    data.getSecondaryItems().add(new MarketPanelStockItem(rank.getCode(), quoteInfo));
                }

            }
        }
        // The section always ends with exactly one row, which is what refreshMarketList's get(0)
        // relies on.
        sectionMap.get("INDUSTRY_ALL").add(data);
    }

    private static boolean isTimeSharingReady(MultipleTimeSharingStream stream) {
        return stream.isSuccessed();
    }

    private void onIpoCenterClick(View view) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", true);
    }

    private void onHkEtfClick(View view) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://hk_etf", false);
    }

    private void onRangeRankClick(View view) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=hk", false);
    }

    private void onIntradayClick(String link, View view) {
        // Checks run in order: not logged in opens login, an unauthorized account goes to the
        // trade route, and no daily margin account shows a dialog that can open one. Only when all
        // checks pass is the link followed.
        if (!SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(mActivity);
            return;
        }
        if (!UserUtil.isAccountAuthorized()) {
            RouteNavigator.navigate(mActivity, "fentaLor-goto://main_trade");
            return;
        }
        if (!SingleManager.getUserInfo().isOpenedHKDailyMarginAccount()) {
            Tip.showIntradayDialog(mActivity, () ->
                    openDailyAccount());
            return;
        }
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, link, false);
    }

    private void onStockPickerClick(String link, View view) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, link, false);
    }


    private void openDailyAccount() {
        OpenAccountActivity.startDailyMargin(mActivity);
    }


    /**
     * Sort direction for the HK_ALL request, reset to true on every filter or index change.
     * RankSortObserver opens the full list with the opposite value.
     */
    boolean sortAscending = true;

    void openStockRankList(MarketTitleItem titleItem, int sortType, boolean sortAsc) {
        // The title item's tag is sent as "platecode" and its title as "title", so the list screen
        // knows which section to show.
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hk")
                .putExtra("SORT_TYPE", sortType)
                .putExtra("SORT_ASC", sortAsc)
                .putExtra("platecode", titleItem.getTag())
                .putExtra("title", titleItem.getTitle());
        mActivity.startActivity(intent);
    }

    /**
     * Runs only once, guarded by entranceLoaded. It creates indexPage, the entrance list chosen by
     * feature flags, the header rows and the three starting sections, then shows them. The header
     * order keeps the index page at row 0, as onRealtimeQuote and applyTrendStream expect.
     */
    private void initEntrances() {
        if (!entranceLoaded) {
            entranceLoaded = true;
            indexPage = new IndexPage("hk");
            List<ModuleEntranceItem> entranceItemList = new ArrayList<>(
                    Arrays.asList(
                            new ModuleEntranceItem(ResourceUtils.getString(R.string.hk_etf), "", UserUIConfigResponse.JUMP_APP,
                                    "fentaLor-goto://hk_etf",
                                    this::onHkEtfClick, R.drawable.icon_hk_etf),
                            new ModuleEntranceItem(ResourceUtils.getString(R.string.range_roc), "", UserUIConfigResponse.JUMP_APP,
                                    "fentaLor-goto://range_rank?market=hk",
                                    this::onRangeRankClick, R.drawable.ic_range_roc),
                            new ModuleEntranceItem(ResourceUtils.getString(R.string.gem_all), "", UserUIConfigResponse.JUMP_APP,
                                    "fentaLor-goto://market_rank?rankType=commonRank&rankCode=GEM_ALL",
                                    this::onGemRankClick, R.drawable.icon_gem)
                    ));
            // The ADR entry needs US optional support and must not be blocked by NO_US_STOCK.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_US) && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.NO_US_STOCK)) {
                entranceItemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.hk_adrs), "", UserUIConfigResponse.JUMP_APP,
                        "fentaLor-goto://adr?market=hk",
                        this::onAdrClick, R.drawable.icon_adr));
            }
            if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.IPO_ICON_ENTRANCE)) {
                entranceItemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.op_ipo_buy), "", UserUIConfigResponse.JUMP_APP,
                        "fentaLor-goto://ipo_center",
                        this::onIpoCenterClick, R.drawable.ipo));
            }
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK)) {
                // The link is held in a final local so the entry and its click lambda share the
                // same value.
                final String link = "fentaLor-goto://intraday_stocks?market=hk";
                entranceItemList.add(new ModuleEntranceItem(
                        ResourceUtils.getString(R.string.intraday), "", UserUIConfigResponse.JUMP_APP,
                        link,
                        (view) -> onIntradayClick(link, view),
                        R.drawable.icon_margin_daily
                ));
            }
            if (SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.SMARTPICKS_STOCKSCREENER, Feature.OPTIONAL_HK)) {
                final String link = "fentaLor-goto://stock_screener?market=hk";
                entranceItemList.add(new ModuleEntranceItem(
                        ResourceUtils.getString(R.string.stock_picker_title), "", UserUIConfigResponse.JUMP_APP,
                        link,
                        (view) -> onStockPickerClick(link, view),
                        R.drawable.icon_stock_picker
                ));
            }
            entrancePage = new ModuleEntrancePage(entranceItemList);
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK_INDEX)) {
                headerItems.add(indexPage);
            }
            headerItems.add(entrancePage);

            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_ICON_FULLWIDTH))
                headerItems.add(new IpoMarketPage());
            // Starting sections are an empty INDUSTRY_ALL, HK_ALL holding only its filter header,
            // and MAIN_ALL holding only its title row. Only these three keys exist, and
            // applyRankStream calls get() on every code it receives, so the rank request must ask
            // only for these codes.
            sectionMap.put("INDUSTRY_ALL", new ArrayList());

            sectionMap.put("HK_ALL", new ArrayList());
            sectionMap.get("HK_ALL").add(allHkItem);
            sectionMap.put("MAIN_ALL", new ArrayList());

            sectionMap.get("MAIN_ALL").add(new MarketTitleItem("MAIN_ALL", "hk"));

            // This first pass has no overview and no spacers; refreshMarketList adds those once
            // rank data arrives.
            listData.addAll(headerItems);
            listData.addAll(sectionMap.get("INDUSTRY_ALL"));
            listData.addAll(sectionMap.get("HK_ALL"));
            listData.addAll(sectionMap.get("MAIN_ALL"));
            adapter.updateData(listData);

        }
    }

    /**
     * Loads today's IPO counts into the IpoMarketPage header. It runs under the same
     * IPO_ICON_FULLWIDTH flag that adds that page in initEntrances. The query is bound to the
     * lifecycle, not compositeDisposable, so dispose() does not cancel it.
     */
    private void loadIpoToday() {
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_ICON_FULLWIDTH))
            return;
        new IPOLoader().queryIpoTodayCount()
                .compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<IpoMarketCount>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<IpoMarketCount> response) {
                        for (MarketItem item : (List<MarketItem>) headerItems) {
                            if (item instanceof IpoMarketPage) {
                                ((IpoMarketPage) item).setData(response.getData());
                                // Redraws only when the page is currently in listData; a position
                                // of -1 skips the redraw.
                                int position = listData.indexOf(item);
                                if (position >= 0)
                                    adapter.notifyItemChanged(position);
                                break;
                            }
                        }
                    }
                });
    }

    private static String getStockId(Stock stock) {
        return stock.getId();
    }

    private void onIndexClick(IndexPage data, Integer integer) {
        // Passes all index ids with the tapped position so the detail screen can page across the
        // indexes.
        StockDetailActivity.startActivity(mActivity, CollectionUtils.map(data.getIndexes(),
                HKMarketFragment::getStockId), integer);
    }

    /**
     * Logs the error of a failed emission and records an access for each successful one. Only
     * successful streams with a non-null rank list pass the filter.
     */
    private boolean isRankStreamValid(MultipleRankStream stream) {
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
        } else {
            QuoteAccessTracker.INSTANCE.track("Market-HK");
        }
        return stream.isSuccessed() && stream.getRankInfoList() != null;
    }

    private static boolean isRealtimeOk(RealtimeStream stream) {
        // Both the success flag and isDataSource must be true for an emission to reach
        // onRealtimeQuote.
        return stream.isSuccessed() && stream.isDataSource();
    }

    private static void bindRadiusBottom(com.fentalor.stock.bean.market.MarketSpacerItem data, IViewInjector injector) {

    }

    /**
     * The latest rank-watch subscription, also held in compositeDisposable, so loadRankData can
     * cancel the previous watch without touching the quote watches.
     */
    private Disposable streamDisposable;
    private boolean entranceLoaded = false;

    /**
     * Replaces the rank watch. It requests MAIN_ALL, INDUSTRY_ALL (with a second INDUSTRY_ALL
     * request when MARKET_HEATMAP is on) and HK_ALL, using the filter's sort type and direction.
     * Each valid emission runs on the main thread through applyIndustryStream, then
     * applyRankStream, then refreshMarketList. That order lets refreshMarketList find a filled
     * INDUSTRY_ALL section.
     */
    public void loadRankData() {
        if (streamDisposable != null && !streamDisposable.isDisposed()) {
            streamDisposable.dispose();
        }

        int permission = SingleManager.getUserInfo().getHKQuotePermission();
        // Permission 1 is sent as 0, and other levels pass through unchanged: 1 becomes 0, 2 stays
        // 2.
        if (permission == 1) {
            permission = 0;
        }
        List<RankInfo> requestRanks = new ArrayList<>();
        requestRanks.add(new RankInfo("hk", "MAIN_ALL", 1, 1, 0, 5, 0, permission));
        requestRanks.add(new RankInfo("hk", "INDUSTRY_ALL", 1, 1, 0, 6, 0, permission));
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HEATMAP)) {
            requestRanks.add(new RankInfo("hk", "INDUSTRY_ALL", 20, 1, 0, 30, 0, permission));
        }
        requestRanks.add(new RankInfo("hk", "HK_ALL", RankHelper.getRankType(rankFilterAdapter.getSortType()),
                this.sortAscending ? 1 : 0, 0, 5, 0, permission));//排行榜top5

        // Uses frequency 0 when isPayPreTimes is set, otherwise the configured rank refresh
        // frequency.
        int freq = SingleManager.getFeatureStrategy().isPayPreTimes() ? 0 : GlobalSettingManager.get().getMarketRankRefreshFreq();
        QuoteModelHelper.getQuoteManager().beginWatchStream(
                QuoteManager.buildMultipleRankStream("hkmarketfragment", requestRanks), freq)
                .filter(stream -> isRankStreamValid(stream))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stream -> applyIndustryStream(stream))
                .doOnNext(stream -> applyRankStream(stream))
                .subscribe(new NextObserver<MultipleRankStream>() {

                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(TAG, e.toString());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored in both places, so either dispose() or the next loadRankData
                        // stops this watch.
                        compositeDisposable.add(streamDisposable = d);
                    }

                    @Override
                    public void onNext(MultipleRankStream stream) {
                        refreshMarketList();
                    }
                });

    }

    /**
     * Rebuilds listData in this order: headers, industry panel, overview once it exists, HK_ALL
     * rows, spacer, MAIN_ALL rows, spacer. New spacer objects are created each time. When idle, it
     * also flags every row from the panel to the end as changed. For example, with two header
     * rows, firstPos is 2 and the range covers listData.size() - 2 rows.
     */
    public void refreshMarketList() {
        listData.clear();
        listData.addAll(headerItems);
        listData.addAll(sectionMap.get("INDUSTRY_ALL"));
        if (marketOverview != null) {
            listData.add(marketOverview);
        }
        listData.addAll(sectionMap.get("HK_ALL"));
        listData.add(new MarketSpacerItem());
        listData.addAll(sectionMap.get("MAIN_ALL"));
        listData.add(new MarketSpacerItem());
        adapter.notifyDataSetChanged();
        if (listIdle && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // get(0) needs a non-empty INDUSTRY_ALL section, which applyIndustryStream provides
            // before this runs from the rank watch.
            int firstPos = listData.indexOf(sectionMap.get("INDUSTRY_ALL").get(0));
            adapter.notifyItemRangeChanged(firstPos, listData.size() - firstPos);
        }
    }

    /**
     * Only a MONTHPLAN_ALL title gets the 30 dp icon, and its month label shows only when that
     * section holds more than its title row. Taps are throttled to one per 500 ms and routed by
     * tag in TagClickObserver.
     */
    private void bindMarketTitle(MarketTitleItem data, IViewInjector injector) {
        TextView tv = injector.findViewById(R.id.tv_title);
        tv.setText(data.getTitle());
        ResourceUtils.setDrawable(mActivity, tv,
                TextUtils.equals(data.getTag(), "MONTHPLAN_ALL") ? ResourceUtils.getDrawable(R.drawable.monthly_payment) : null, UIUtil.dip2px(30), UIUtil.dip2px(30));
        injector.findViewById(R.id.month_title).setVisibility(
                TextUtils.equals(data.getTag(), "MONTHPLAN_ALL") && sectionMap.get("MONTHPLAN_ALL").size() > 1 ? View.VISIBLE : View.GONE);
        RxView.clicks(injector.itemView()).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new TagClickObserver(this, data));
    }

    private void onMonthStockClick(MonthPlanStockItem data, View view) {
        // ClickThrottle drops rapid repeats. Without login the user goes to login, without an
        // opened account to the trade route, and otherwise the monthly plan page opens with the
        // stock code and numeric market id.
        if (ClickThrottle.tryAcquire()) {
            if (!SingleManager.getUserInfo().isLogin()) {
                LoginActivity.start(mActivity);
            } else if (!SingleManager.getUserInfo().isOpenedAccount()) {
                RouteNavigator.navigate(mActivity, "fentaLor-goto://main_trade");
            } else {
                CommonWebViewActivity.start(mActivity, "", HttpDomainPath.buildWebUrl(String.format("/webapp/market/monthly.html#/edit/%s/%d", data.code, CurrencyUtils.toMarketId(data.market))));
            }
        }
    }

    private void bindMarketOverview(MarketOverview data, IViewInjector injector) {
        injector.text(R.id.fall_count_tv, data.getFallCount());
        injector.text(R.id.rise_count_tv, data.getRiseCount());
        injector.text(R.id.time_tv, data.getTime());
        MarketOverviewView marketOverviewView = injector.findViewById(R.id.market_overview);
        marketOverviewView.updateData(data.getOverviewData());
    }

    private void bindAllStockItem(AllStockItem model, IViewInjector injector) {
        // The delay label shows when the "hk" permission is 1 or lower. The second column is
        // hidden when no chip or the first chip is selected (index 0 or lower); the index text and
        // color follow the sort type.
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE);
        injector.text(R.id.tv_name, model.name)
                .text(R.id.tv_code, model.code + "." + model.market.toUpperCase())
                .text(R.id.tv_now, model.price)
                .visibility(R.id.tv_second, rankFilterAdapter.getSelectedIndex() <= 0 ? View.GONE : View.VISIBLE)
                .text(R.id.tv_second, rankFilterAdapter.getSelectedIndex() <= 0 ? "" : model.changeRate)
                .text(R.id.tv_index, RankHelper.getIndexText(model, rankFilterAdapter.getSortType()))
                .textColor(R.id.tv_now, model.priceColor)
                .textColor(R.id.tv_second, model.priceColor)
                .textColor(R.id.tv_index, RankHelper.getIndexColor(model, rankFilterAdapter.getSortType()));
        bindStockClick(injector.itemView(), model, sectionMap);
    }


    /**
     * Finds the item's section by tag. When that section has more than one row and contains stock
     * rows, a tap opens the detail screen with every stock id in the section and the tapped one's
     * position, so the user can page through it; otherwise only this stock opens. Non-stock rows
     * are left out, so for [title, A, B, C], tapping B sends [A, B, C] at position 1. The ids are
     * captured at bind time.
     */
    public static void bindStockClick(View itemView, MarketStockItem item, Map sectionMap) {
        synchronized (new Object()) {
            List dataList = (List) sectionMap.get(item.getTag());
            if (dataList != null && dataList.size() > 1) {
                ArrayList<String> ids = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i) instanceof MarketStockItem) {
                        ids.add(((MarketStockItem) dataList.get(i)).stock.getStockId());
                    }
                }
                if (!ids.isEmpty()) {
                    RxView.clicks(itemView).throttleFirst(500, TimeUnit.MILLISECONDS)
                            .subscribe(new NextObserver<Unit>() {
                                @Override
                                public void onNext(Unit o) {
                                    StockDetailActivity.startActivity(itemView.getContext(), ids, ids.indexOf(item.stock.getStockId()));
                                }
                            });
                    return;
                }
            }

            RxView.clicks(itemView).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new NextObserver<Unit>() {
                        @Override
                        public void onNext(Unit o) {
                            StockDetailActivity.startActivity(itemView.getContext(), item.market, item.code);
                        }
                    });
        }


    }

    private static void dispatchEntranceClick(ModuleEntranceItem data, View view) {

        data.getClickListener().onClick(view);
    }

    /**
     * The nested five-column grid and its adapter are created on the first bind of this view;
     * every bind then pushes the current entrance list.
     */
    private void bindEntrancePage(ModuleEntrancePage data, IViewInjector injector) {
        RecyclerView recyclerView = injector.findViewById(R.id.market_entrance_rv);
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 5));
            SlimAdapter.create().register(R.layout.item_entrance_hk, ModuleEntranceItem.class, (entranceItem, injector2
                    ) -> bindEntranceItem((ModuleEntranceItem) entranceItem, injector2))
                    .attachTo(recyclerView).updateData(data.getEntranceItemList());
        }
        ((SlimAdapter) recyclerView.getAdapter()).updateData(data.getEntranceItemList());
    }

    private void bindEntranceItem(ModuleEntranceItem data, IViewInjector injector) {
        ImageLoader.load(mActivity, data.getIconResId(), (ImageView) injector.findViewById(R.id.iv_entrance));
        injector.text(R.id.tv_entrance, data.getModuleName());
        injector.clicked(R.id.container, v -> dispatchEntranceClick(data, v));
    }

    private void bindIpoPage(IpoMarketPage data, IViewInjector injector) {
        TextView tvIpoTitle = injector.findViewById(R.id.tv_ipo_title);
        TextHelper.setBold(tvIpoTitle, false);
        // Only the first character (language type 3) or first two characters of the title string
        // get the primary color.
        int len = Global.getAppLangType() == 3 ? 1 : 2;
        TextHelper.setColoredText(tvIpoTitle, ResourceUtils.getString(R.string.new_stock_center).substring(0, len), ResourceUtils.getColor(R.color.colorPrimary), false);
        TextHelper.setUnderline(tvIpoTitle);
        // Each IPO count shows "--" while it is empty.
        injector.text(R.id.tvAvailableSubscription, textOrDash(data.getData().getApplying()));
        injector.text(R.id.tvPlacementResult, textOrDash(data.getData().getPublish()));
        injector.text(R.id.tvTodayListed, textOrDash(data.getData().getList()));
        injector.text(R.id.tvWaitListing, textOrDash(data.getData().getWaitListing()));
        injector.text(R.id.tvTodayDark, textOrDash(data.getData().getGrey()));
        RxView.clicks(injector.itemView()).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit o) {
                        NewStockCenterActivity.start(injector.itemView().getContext());
                    }
                });
    }

    private void bindIpoCenter(IpoCenterItem data, IViewInjector injector) {
        injector.text(R.id.tv_title, ResourceUtils.getString(R.string.ipo_centers));
        injector.itemView().setOnClickListener(this::onIpoCenterClick);
    }

    private void bindIndexPage(IndexPage data, IViewInjector injector) {
        bindTopIndex(data, injector);
    }

    /**
     * Sizes the carousel to three cards, each one third of the screen width minus 24 dp. For
     * example, a 1080 px screen at density 3 gives (1080 - 72) / 3 = 336 px per card and 1008 px
     * in total. The first bind attaches paging, taps, the adapter and a scroll to the saved page
     * (page 2 goes to position 6); later binds only refresh the adapter.
     */
    private void bindTopIndex(IndexPage data, IViewInjector injector) {
        updateIndicator(injector, data);
        RecyclerView rvIndex = injector.findViewById(R.id.recycler_view);
        int indexWidth = (UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(24)) / 3;
        rvIndex.getLayoutParams().width = indexWidth * 3;
        if (rvIndex.getAdapter() == null) {
            rvIndex.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            MarketTopPageSnapHelper helper = new MarketTopPageSnapHelper();
            helper.attach(rvIndex, (OnCommonCallback<Integer>) pageIndex -> {
                onTopPageSelected(data, injector, pageIndex);
            });
            new IndexItemClickListener(mActivity, (OnCommonCallback<Integer>) position -> {
                onIndexClick(data, position);
            }).attach(rvIndex);
            MarketTopAdapter indexAdapter = new MarketTopAdapter(mActivity, data);
            rvIndex.setAdapter(indexAdapter);
            ((LinearLayoutManager) rvIndex.getLayoutManager()).scrollToPositionWithOffset(data.getPageIndex() * 3, 0);
        } else {
            rvIndex.getAdapter().notifyDataSetChanged();
        }
    }

    private void onTopPageSelected(IndexPage data, IViewInjector injector, Integer pageIndex) {
        // Saving the page in the model lets a later first bind scroll back to it, and the dots are
        // redrawn to match.
        data.setPageIndex(pageIndex);
        updateIndicator(injector, data);
    }

    /**
     * Draws one dot for each of data.getPageCount(3) pages; the current page's dot is selected and
     * 12 dp wide, the others 6 dp. The current page is read from the indexPage field, which is the
     * same object bound from listData.
     */
    private void updateIndicator(IViewInjector injector, IndexPage data) {
        LinearLayout indicatorLl = injector.findViewById(R.id.container_indicator);
        indicatorLl.removeAllViews();
        indicatorLl.setVisibility(View.VISIBLE);
        int size = data.getPageCount(3);
        for (int i = 0; i < size; i++) {
            View v = new View(mActivity);
            v.setBackgroundResource(R.drawable.indicator_topic_bg);
            v.setSelected(i == indexPage.getPageIndex());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtil.dip2px(3));
            layoutParams.setMargins(UIUtil.dip2px(2.5f), 0, UIUtil.dip2px(2.5f), 0);
            layoutParams.width = UIUtil.dip2px(i == indexPage.getPageIndex() ? 12 : 6);
            v.setLayoutParams(layoutParams);
            indicatorLl.addView(v);
        }
    }

    /**
     * Title taps, throttled to one per 500 ms, open the full rank list through RankSortObserver.
     * The shared filter adapter is laid out in a wrapping flexbox (flex wrap 1 is WRAP). Its
     * selection callback is re-set with this row's injector so onFilterSelected can redraw this
     * row.
     */
    private void bindFilterHeader(FilterItem data, IViewInjector injector) {
        TextView tv = injector.findViewById(R.id.tv_title);
        tv.setText(data.getTitle());
        RxView.clicks(tv).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new RankSortObserver(this, data));
        FlexboxLayoutManager manager = new FlexboxLayoutManager(requireContext());
        manager.setFlexWrap(1);
        RecyclerView rvFilter = injector.findViewById(R.id.grid);

        rvFilter.setLayoutManager(manager);


        rvFilter.setAdapter(rankFilterAdapter);
        rankFilterAdapter.setOnItemSelected((v, index) -> onFilterSelected(injector, v, index));
    }

    private void bindMonthStockItem(MonthPlanStockItem model, IViewInjector injector) {
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE);
        injector.text(R.id.tv_name, model.name)
                .text(R.id.tv_code, model.code + "." + model.market.toUpperCase())
                .text(R.id.tv_now, model.price)
                .text(R.id.tv_dividend_yield, model.dividendYield)
                .text(R.id.tv_range_low, model.rangeLow)
                .text(R.id.tv_range_high, model.rangeHigh);

        // Both the marker and the price are placed along their row by the model's horizontal bias.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.iv_index).getLayoutParams();
        lp.horizontalBias = model.horizontalBias;
        injector.findViewById(R.id.iv_index).setLayoutParams(lp);

        lp = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.tv_now).getLayoutParams();
        lp.horizontalBias = model.horizontalBias;
        injector.findViewById(R.id.tv_now).setLayoutParams(lp);

        // The stock area opens stock detail, while a tap anywhere else on the row opens the
        // monthly plan page.
        bindStockClick(injector.findViewById(R.id.layout_stock), model, sectionMap);

        injector.itemView().setOnClickListener((v) -> onMonthStockClick(model, v));
    }

    private boolean isTrendStale(String s) {
        TrendCacheRef ref = trendCache.get(s);
        // An entry counts as stale when it is missing, its soft reference has been cleared, or it
        // is older than 60 000 ms.
        return null == ref || null == ref.get() || ref.isExpired(60 * 1000);
    }

    private void bindMarketStockItem(MarketStockItem model, IViewInjector injector) {
        // Looks up the cached chart by market + code and passes null to the chart when nothing is
        // cached or it was reclaimed.
        SoftReference<TrendData> trendRef = trendCache.get(model.market + model.code);
        TrendData trendData = trendRef != null ? trendRef.get() : null;
        TrendView trendView = injector.findViewById(R.id.v_trend);
        trendView.setData(trendData);
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE);
        injector.text(R.id.tv_name, model.name)
                .text(R.id.tv_code, model.code + "." + model.market.toUpperCase())
                .text(R.id.tv_now, model.price)
                .text(R.id.tv_roc, model.changeRate)
                .textColor(R.id.tv_now, model.priceColor)
                .textColor(R.id.tv_roc, model.priceColor);
        bindStockClick(injector.itemView(), model, sectionMap);
    }

    /**
     * With "hk" permission 1 or lower, the account guide replaces the monitor content. Both the
     * title and the content open the monitor screen, or login first.
     */
    private void bindMonitorItem(MonitorItem data, IViewInjector injector) {
        injector.clicked(R.id.tv_title, v -> onMonitorTitleClick(v));
        HKMarketAccountGuideView container = injector.findViewById(R.id.container_level_update);
        //没有实时权限
        if (SingleManager.getUserInfo().getHKQuotePermission() <= 1) {
            container.injectData();
            container.setVisibility(View.VISIBLE);
            injector.gone(R.id.monitor_content_view);
        } else {
            container.setVisibility(View.GONE);
            injector.visible(R.id.monitor_content_view);
        }
        injector.clicked(R.id.monitor_content_view, v -> onMonitorClick(data, v));
        injector.text(R.id.tv_title, ResourceUtils.getString(R.string.monitor_elf));
    }

    private void onMonitorClick(MonitorItem data, View view) {
        onMonitorTitleClick(view);
    }

    private void bindAnalyseItem(AnalyseItem data, IViewInjector injector) {
        injector.text(R.id.tv_title, data.getTitle());
        // Opens the item's URL in a web view titled with the item's title.
        injector.itemView().setOnClickListener(v -> CommonWebViewActivity.start(mActivity, data.getTitle(), data.getUrl()));
    }

    private void bindAnalyseEntry(MonitorItem data, IViewInjector injector) {
        // MonitorItem rows use the monitor_center layout and are bound by bindMonitorItem.
        bindMonitorItem(data, injector);
    }


}
