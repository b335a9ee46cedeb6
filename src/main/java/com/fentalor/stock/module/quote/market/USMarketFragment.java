/*
 * Builds and drives a pull-to-refresh US market page: a three-column grid list whose rows come
 * from fixed headers (index pager, entrance grid) and an ordered map of sections keyed by rank
 * code. On the first visible event it creates those rows once; each refresh then loads hot ETFs,
 * starts a repeating multi-rank stream, and starts realtime and time-sharing streams for the
 * indexes. Rank results rewrite the sections on the main thread, and rebuildDisplayList flattens
 * them into displayList for the adapter. Trend charts for star and concept stocks are fetched when
 * stale into a cache keyed by market plus code. All subscriptions share one CompositeDisposable
 * that is cleared on hide, stop and refresh, while pageVisible pauses adapter notifications during
 * scrolling or while the rank-index popup is open.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.AllStockItem;
import com.fentalor.stock.bean.market.FilterItem;
import com.fentalor.stock.bean.market.HotEtfItem;
import com.fentalor.stock.bean.market.IndexPage;
import com.fentalor.stock.bean.market.MarketItem;
import com.fentalor.stock.bean.market.MarketOverview;
import com.fentalor.stock.bean.market.MarketPanelStockItem;
import com.fentalor.stock.bean.market.MarketSpacerItem;
import com.fentalor.stock.bean.market.MarketStockItem;
import com.fentalor.stock.bean.market.MarketTitleItem;
import com.fentalor.stock.bean.market.ModuleEntranceItem;
import com.fentalor.stock.bean.market.ModuleEntrancePage;
import com.fentalor.stock.bean.market.MonthPlanStockItem;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.HotETFResponse;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.adapter.RankFilterAdapter;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.PanelLayout;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.CollectionUtils;
import com.fentalor.stock.utils.CurrencyUtils;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.RecyclerHelper;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.NoticeBarHelper;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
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
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.constant.ConstCode;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rank.RankHelper;

import kotlin.Unit;

import tabs.TabScrollable;

import route.RouteNavigator;

import formatter.ColorUtils;

import com.jakewharton.rxbinding4.view.RxView;

/**
 * Also serves as the long-press listener for trend charts, so it can lock the list while a chart
 * is pressed, and as the refresh listener that reruns every load.
 */
public class USMarketFragment extends BaseFragment implements TabScrollable, TrendView.LongPressListener, OnRefreshListener {

    /**
     * A single filter header reused as the first row of the US_ALL section every time that section
     * is reset, so bindFilterItem always binds the same object.
     */
    private final FilterItem allStockItem = new FilterItem("US_ALL", "us");

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    private NotificationBar notificationBar;

    private ModuleEntrancePage entrancePage;
    private IndexPage indexModel;
    /**
     * The flattened rows handed to the adapter. It is rebuilt in place and read by the span
     * lookup, so both must keep seeing this same instance.
     */
    private List displayList = new ArrayList<>();
    /**
     * Fixed header rows with the index page first; it must stay at position 0 because realtime and
     * trend updates notify only item 0.
     */
    private List headerList = new ArrayList<>();
    private RankFilterAdapter filterAdapter;
    /**
     * Trend cache keyed by market followed by code, e.g. market "us" and code "ABC" give "usABC";
     * isTrendStale and bindStockItem both look up entries this way.
     */
    private Map trendCache = new HashMap<>();
    /**
     * Synchronized for map access. The rank stream edits these lists in doOnNext on the main
     * thread, where binding reads them. The lock covers the map only, not the lists
     * it holds.
     */
    private Map sectionMap = Collections.synchronizedMap(new LinkedHashMap());

    /**
     * Created lazily and updated in place with the latest US_ALL rank info; while null,
     * rebuildDisplayList leaves the overview row out.
     */
    private MarketOverview rankOverviewItem;

    /**
     * Holds every stream subscription; it is cleared rather than disposed so that subscriptions
     * can be added again when the page returns.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Sort direction for the US_ALL rank request, reset to true whenever a filter is picked;
     * FilterClickObserver passes its negation to the full rank list.
     */
    private boolean sortAscending = true;
    private View rootView;
    /**
     * False while the list scrolls or the rank-index popup is open; stream callbacks skip adapter
     * notifications while it is false.
     */
    private boolean pageVisible = true;
    /**
     * The current rank subscription, kept so reloadRankData can stop the previous stream before
     * starting one with new request parameters.
     */
    private Disposable rankDisposable;
    private RankIndexPopup rankIndexPopup;
    /**
     * Guards ensureInitialized so headers and sections are created only on the first visible
     * event.
     */
    private boolean initialized = false;

    private static void invokeItemClick(ModuleEntranceItem moduleEntranceItem, View v) {
        moduleEntranceItem.getClickListener().onClick(v);
    }

    private CompositeDisposable getDisposables() {
        return disposables;
    }

    /**
     * Static helpers that let FilterClickObserver and TitleClickObserver read the fragment's
     * private state and open the rank list.
     */
    static RankFilterAdapter getFilterAdapter(USMarketFragment fragment) {
        return fragment.filterAdapter;
    }

    static boolean isSortAscending(USMarketFragment fragment) {
        return fragment.sortAscending;
    }

    static void openRankList(USMarketFragment fragment, MarketTitleItem item, int sortType, boolean ascending) {
        fragment.openStockRankList(item, sortType, ascending);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    @Override
    protected void initBaseView(View root) {
        // Kept so onCreateView can hand back the same view instead of inflating a new one.
        rootView = root;
        root.findViewById(R.id.powered_divider).setVisibility(View.VISIBLE);
        root.findViewById(R.id.powered_tv).setVisibility(View.VISIBLE);

        filterAdapter = new RankFilterAdapter();
        refreshLayout = (RefreshLayout) root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = root.findViewById(R.id.recycler_view);
        RecyclerHelper.configure(recyclerView);
        // In the three-column grid, panel stock cells take one column each, so three sit side by
        // side; every other row, and any position outside displayList, spans all three.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < displayList.size() && displayList.get(position) instanceof MarketPanelStockItem) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = SlimAdapter.create()
                .register(R.layout.layout_market_index, IndexPage.class, (indexPage, injector) -> bindIndexItem(indexPage, injector))
                .register(R.layout.layout_market_entrance2, ModuleEntrancePage.class, (moduleEntrancePage, injector) -> bindEntranceGrid(moduleEntrancePage, injector))
                .register(R.layout.item_us_market_overview, MarketOverview.class, (marketOverview, injector) -> bindOverviewItem(marketOverview, injector))
                .register(R.layout.market_title_view, MarketTitleItem.class, (marketTitleItem, injector) -> bindTitleItem(marketTitleItem, injector))
                .register(R.layout.item_market_radius_bottom, MarketSpacerItem.class, (marketSpacerItem, injector) -> bindSpacerItem(marketSpacerItem, injector))
                .register(R.layout.market_month_stock_item, MonthPlanStockItem.class, (monthPlanStockItem, injector) -> bindMonthStockItem(monthPlanStockItem, injector))

                .register(R.layout.market_all_stock_filter, FilterItem.class, (filterItem, injector) -> bindFilterItem(filterItem, injector))
                .register(R.layout.hot_panel_item, PanelLayout.HotPanelData.class, (hotPanelData, injector) -> bindHotPanel(hotPanelData, injector))
                .register(R.layout.hot_etf_item, HotEtfItem.class, (hotEtfItem, injector) -> bindHotEtfRow(hotEtfItem, injector))
                .register(R.layout.market_stock_item, MarketStockItem.class, (marketStockItem, injector) -> bindStockItem(marketStockItem, injector))
                .register(R.layout.market_all_stock_item, AllStockItem.class, (marketStockItem, injector) -> bindAllStockItem(marketStockItem, injector))
                .attachTo(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // pageVisible turns true only when scrolling settles to idle, so updates arriving
                // mid-fling are not notified.
                pageVisible = newState == RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        notificationBar = root.findViewById(R.id.option_notice_bar);
        notificationBar.setMarqueeMaxLine(1);
        notificationBar.setOnMarqueeListener(new NotificationBar.OnMarqueeListener<NotificationBar.MarqueeItem>() {
            @Override
            public void onClose(NotificationBar.MarqueeItem marqueeItem, int position) {
                NoticeBarHelper.handleClose(this, marqueeItem, position);
            }

            @Override
            public void onClick(NotificationBar.MarqueeItem item, int position) {
                // Only marquee items of type 3 react to a tap; they force a permission check whose
                // callback starts an automatic refresh.
                if (item.getType() == 3) {
                    requestPermissionCheck(true);
                }
            }
        });
        // Recomputes the permission notice whenever the user changes; the observable is tied to
        // this fragment's lifecycle.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent userChangeEvent) {
                        updateNoticeBar();
                    }
                });
    }

    public void refreshAll() {
        // Clears existing subscriptions first so repeated refreshes don't stack duplicate streams.
        // indexModel must already exist, so ensureInitialized has to run before this.
        dispose();
        int quotePermission = SingleManager.getUserInfo().getUSQuotePermission();
        // The hot ETF load ends in its own reloadRankData, so one refresh can start the rank
        // stream twice; the second call replaces the first.
        loadHotEtfs();
        reloadRankData();
        // Passing false for isScrolling keeps the full update frequency for the user's permission.
        subscribeQuotes(quotePermission, indexModel.getStockList(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the kept root view when one exists, consistent with keepContentView returning
        // true, so the list and its adapters survive view recreation.
        return rootView == null ? super.onCreateView(inflater, container, savedInstanceState) : rootView;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The spinner is closed at once; the new data arrives later through the streams started by
        // refreshAll.
        getActivity().runOnUiThread(() -> refreshLayout.finishRefresh());
        refreshAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops all streams on stop; they start again only through onVisibleChange or a refresh.
        dispose();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        if (isVisible) {
            // Order matters: rows and indexModel must exist before refreshAll subscribes to index
            // quotes.
            ensureInitialized();
            refreshAll();
            updateNoticeBar();
            onVisibleExtra();
        } else {
            dispose();
        }
    }

    /**
     * Empty hook for subclasses, run after each visible refresh.
     */
    public void onVisibleExtra() {
    }

    @Override
    public void onLongPressing(int action, TimeSharingData data) {
        // Action 1 locks the list, disabling pull-to-refresh and suppressing layout while the
        // chart is pressed; any other action value unlocks both.
        refreshLayout.setEnableRefresh(action != 1);
        try {
            recyclerView.suppressLayout(action == 1);
        } catch (IllegalStateException e) {
            // A failure to toggle layout suppression is only logged; the refresh setting above has
            // already been applied.
            YXLog.e(TAG, "onLongPressing;IllegalStateException:" + e.toString());
        }
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    private void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            indexModel = new IndexPage("us");
            headerList.add(indexModel);

            // The range and pre/after rank buttons are always added; the option, IPO and stock
            // picker buttons depend on features, so the list holds two to five items.
            List<ModuleEntranceItem> itemList = new ArrayList<>(4);
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTION_OPTIONAL)) {
                itemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.product_option)
                        , "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://option_search", this::onOptionClick, R.drawable.icon_option));
            }
            itemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.range_roc)
                    , "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=us", this::onRangeClick, R.drawable.ic_range_roc));
            itemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.pre_after_rank)
                    , "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://pre_after_rank", this::onPreAfterClick, R.drawable.ic_pre_after));
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_ICON_ENTRANCE)) {
                itemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.op_ipo_buy), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", this::onIpoClick, R.drawable.ipo));
            }
            // The stock picker needs both features, and its click goes through openLinkWithLogin
            // so login and account are checked first.
            if (SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.SMARTPICKS_STOCKSCREENER, Feature.OPTIONAL_US)) {
                itemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.stock_picker_title)
                        , "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://stock_screener?market=us", v -> openLinkWithLogin("fentaLor-goto://stock_screener?market=us", v), R.drawable.icon_stock_picker));
            }
            entrancePage = new ModuleEntrancePage(itemList);

            headerList.add(entrancePage);
            // Sections go into the LinkedHashMap in this order, each starting with its header row.
            // The hot ETF section stays empty until loadHotEtfs fills it.
            sectionMap.put("INDUSTRY_ALL", new ArrayList<>());
            ((List) sectionMap.get("INDUSTRY_ALL")).add(new MarketTitleItem("INDUSTRY_ALL", "us"));
            sectionMap.put("STAR_ALL", new ArrayList<>());
            ((List) sectionMap.get("STAR_ALL")).add(new MarketTitleItem("STAR_ALL", "us"));
            sectionMap.put("HOTETFSECOND_EBK001", new ArrayList<>());

            sectionMap.put("US_ALL", new ArrayList<>());
            ((List) sectionMap.get("US_ALL")).add(allStockItem);
            sectionMap.put("CONCEPT_ALL", new ArrayList<>());
            ((List) sectionMap.get("CONCEPT_ALL")).add(new MarketTitleItem("CONCEPT_ALL", "us"));

            // The first list leaves out the star and hot ETF sections and the spacers;
            // rebuildDisplayList adds them after the first rank update.
            displayList.addAll(headerList);
            displayList.addAll((List<MarketItem>) sectionMap.get("INDUSTRY_ALL"));
            displayList.addAll((List<MarketItem>) sectionMap.get("CONCEPT_ALL"));
            displayList.addAll((List<MarketItem>) sectionMap.get("US_ALL"));
            adapter.updateData(displayList);
        }
    }

    private void loadHotEtfs() {
        // Failed or empty responses are dropped by the filter, and errors are only printed, so the
        // hot ETF section keeps its previous rows.
        disposables.add(new MarketLoader().getHotETF()
                .filter(response -> isHotEtfValid(response))
                .subscribe(response -> onHotEtfLoaded(response), Throwable::printStackTrace));
    }

    private static boolean isHotEtfValid(BaseResponse<HotETFResponse> response) {
        return response.isSuccess() && response.getData() != null
                && Check.isNotEmpty(response.getData().list);
    }

    private static String getIndexId(IndexPage.MarketIndexItem marketIndexItem) {
        return marketIndexItem.getId();
    }

    private void onIndexItemClick(IndexPage indexModel, Integer position) {
        // Passes the ids of all indexes together with the tapped position, so the detail page can
        // move between indexes.
        StockDetailActivity.startActivity(mActivity, CollectionUtils.map(indexModel.getStockCodes(), USMarketFragment::getIndexId), position);
    }

    private void onOptionClick(View v) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://option_search", true);
    }

    private void onRangeClick(View v) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=us", false);
    }

    private void onPreAfterClick(View v) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://pre_after_rank", false);
    }

    private void onIpoClick(View v) {
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", true);
    }

    private void onMonthStockClick(MonthPlanStockItem stockItem, View v) {
        // Ignores the tap when ClickThrottle does not grant it.
        if (!ClickThrottle.tryAcquire()) {
            return;
        }
        // A logged-out user goes to login, and a user without an opened account goes to the trade
        // route. Otherwise the monthly plan edit page opens, with the stock code filling %s and
        // the numeric market id from CurrencyUtils filling %d.
        if (!SingleManager.getUserInfo().isLogin()) {
            LoginActivity.start(mActivity);
        } else if (!SingleManager.getUserInfo().isOpenedAccount()) {
            RouteNavigator.navigate(mActivity, "fentaLor-goto://main_trade");
        } else {
            String webPath = String.format("/webapp/market/monthly.html#/edit/%s/%d", stockItem.code, CurrencyUtils.toMarketId(stockItem.market));
            CommonWebViewActivity.start(mActivity, "", HttpDomainPath.buildWebUrl(webPath));
        }
    }

    private void openStockRankList(MarketTitleItem item, int sortType, boolean ascending) {
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        // Extras read by the rank list: market fixed to "us", sort type, ascending flag, and the
        // item's tag as plate code with its title.
        intent.putExtra("market", "us").putExtra("SORT_TYPE", sortType).putExtra("SORT_ASC", ascending)
                .putExtra("platecode", item.getTag()).putExtra("title", item.getTitle());
        mActivity.startActivity(intent);
    }

    private void requestPermissionCheck(boolean force) {
        // Refreshes user info and quote permission; the callback runs autoRefreshList, which
        // triggers onRefresh and so refreshAll with the new permission.
        UserUtil.refreshUserInfoAndQuote(mActivity, force, bindToLifecycle(), o -> autoRefreshList(o));
    }

    /**
     * 分组标题
     */
    private void bindTitleItem(MarketTitleItem item, IViewInjector injector) {
        TextView tag = injector.findViewById(R.id.tv_title);
        tag.setText(item.getTitle());
        // Only the month plan title gets the 30dp icon; other titles pass null so a recycled view
        // drops any icon it had.
        ResourceUtils.setDrawable(mActivity, tag, TextUtils.equals(item.getTag(), "MONTHPLAN_ALL") ?
                ResourceUtils.getDrawable(R.drawable.monthly_payment) : null, UIUtil.dip2px(30), UIUtil.dip2px(30));
        // The map lookup runs only for the month plan tag because && short-circuits; the sub title
        // shows when that section holds more than its title row.
        injector.findViewById(R.id.month_title).setVisibility(TextUtils.equals(item.getTag(), "MONTHPLAN_ALL")
                && ((List<MarketItem>) sectionMap.get("MONTHPLAN_ALL")).size() > 1 ? View.VISIBLE : View.GONE);

        // Each bind subscribes a new throttled observer; throttleFirst keeps only the first tap in
        // any 500 ms window.
        RxView.clicks(injector.itemView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new TitleClickObserver(this, item));
    }

    private void bindHotEtfItem(HotEtfItem item, IViewInjector injector) {
        // Name, price, change and colours all come from the constituent quote that applyRankStream
        // stored on the item.
        injector.text(R.id.tv_etf_name, item.etf.level_two_name_push);
        injector.text(R.id.tv_stock_name, ColorUtils.getName(item.getQuote()));
        injector.text(R.id.tv_stock_price, ColorUtils.getPrice(item.getQuote()));
        injector.text(R.id.tv_stock_roc, ColorUtils.getRoc(item.getQuote()));
        injector.textColor(R.id.tv_stock_price, ColorUtils.getPriceColor(item.getQuote()));
        injector.textColor(R.id.tv_stock_roc, ColorUtils.getRocColor(item.getQuote()));
        // Opens the ETF rank page with the item's level-one name and id and its level-two push id.
        RxView.clicks(injector.itemView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit clickEvent) {
                        ETFRankActivity.launch(mActivity, "us"
                                , item.etf.level_one_name, item.etf.id_level_one, item.etf.id_level_two_push);
                    }
                });
    }


    /**
     * Spacer rows carry no data, so there is nothing to bind.
     */
    private static void bindSpacerItem(MarketSpacerItem marketTitleItem, IViewInjector injector) {
    }

    private void bindOverviewItem(MarketOverview overview, IViewInjector injector) {
        injector.text(R.id.fall_count_tv, overview.getFallCount());
        injector.text(R.id.rise_count_tv, overview.getRiseCount());
        injector.text(R.id.time_tv, overview.getUpdateTime());
        ((MarketOverviewView) injector.findViewById(R.id.market_overview)).updateData(overview.getOverviewData());
    }


    private boolean isTrendStale(String code) {
        TrendCacheRef ref = (TrendCacheRef) trendCache.get(code);
        // Stale when nothing is cached, when the reference's get() returns null, or when isExpired
        // reports the 60000 ms window has passed.
        return ref == null || ref.get() == null || ref.isExpired(60000L);
    }

    private void subscribeQuotes(int userQuotePermission, List stockList, boolean isScrolling) {
        // Frequency stays 0 for permission 1. Permission 0 uses the delayed-quote frequency, and
        // any other value uses the resend frequency; subscription is enabled only in that last
        // case.
        int updateFrequency = 0;
        // A copy of the stock list is passed, and the second argument is 0 while scrolling and 1
        // otherwise.
        RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(new ArrayList<>(stockList), isScrolling ? 0 : 1, userQuotePermission);
        if (userQuotePermission == 0) {
            updateFrequency = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            realtimeStream.setSubscribeEnable(false);
        } else if (userQuotePermission == 1) {
            realtimeStream.setSubscribeEnable(false);
        } else {
            updateFrequency = GlobalSettingManager.get().getQuoteResendFreq();
            realtimeStream.setSubscribeEnable(true);
        }
        // Scrolling forces frequency 0 whatever the permission; e.g. permission 2 while not
        // scrolling uses getQuoteResendFreq().
        int realTimeUpdateFrequency = isScrolling ? 0 : updateFrequency;
        // Only successful data-source emissions reach onRealtimeUpdate, on the main thread; errors
        // are printed.
        disposables.add(QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream, realTimeUpdateFrequency)
                .filter(USMarketFragment::isRealtimeDataSource)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(realtimeStream1 -> onRealtimeUpdate(realtimeStream1), Throwable::printStackTrace));

        // Index trends come from a time-sharing stream over the index codes, refreshed at
        // frequency 0 for permission 1 and at the trend frequency otherwise; io_main delivers
        // results on the main thread.
        ArrayList stocks = new ArrayList<>(indexModel.getStockCodes());
        disposables.add(QuoteModelHelper.getQuoteManager().beginWatchStream(
                        QuoteManager.buildMultipleTimeSharingStream(stocks, 1, userQuotePermission),
                        userQuotePermission == 1 ?
                                0 : GlobalSettingManager.get().getTrendFreq())
                .filter(DomainModelStream::isSuccessed)
                .compose(RxSchedulers.io_main())
                .subscribe(multipleTimeSharingStream -> onIndexTrendUpdated(multipleTimeSharingStream)));
    }

    private static boolean isRealtimeDataSource(RealtimeStream RealtimeStream) {
        return RealtimeStream.isSuccessed() && RealtimeStream.isDataSource();
    }

    private void reloadRankData() {
        // Stopping the previous rank subscription keeps a single rank stream alive, so a filter or
        // hot ETF change does not leave an old request writing into the same sections.
        Disposable d = rankDisposable;
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
        int rankQuotePermission = SingleManager.getUserInfo().getUSQuotePermission();
        List<RankInfo> reqList = new ArrayList<>();
        // The industry request is made twice when the heatmap feature is on: 1 and 6 here, 20 and
        // 30 below. buildIndustryPanel sends any industry list of exactly 30 entries to the
        // heatmap.
        reqList.add(new RankInfo("us", "INDUSTRY_ALL", 1, 1, 0, 6, 0, rankQuotePermission));
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HEATMAP)) {
            reqList.add(new RankInfo("us", "INDUSTRY_ALL", 20, 1, 0, 30, 0, rankQuotePermission));
        }
        reqList.add(new RankInfo("us", "STAR_ALL", 1, 1, 0, 5, 0, rankQuotePermission));
        // The all-stock request follows the filter: RankHelper maps the adapter's sort type, and
        // sortAscending becomes 1 or 0.
        reqList.add(new RankInfo("us", "US_ALL", RankHelper.getRankType(filterAdapter.getSortType()), sortAscending ? 1 : 0, 0, 5, 0, rankQuotePermission));
        reqList.add(new RankInfo("us", "CONCEPT_ALL", 1, 1, 0, 5, 0, rankQuotePermission));
        List<MarketItem> hotItems = (List<MarketItem>) sectionMap.get("HOTETFSECOND_EBK001");
        // Adds one request per hot ETF item, coded by ConstCode from its level-two push id;
        // findHotEtfItem maps the results back with the same code. Nothing is added before
        // loadHotEtfs has filled the section.
        for (MarketItem item : hotItems) {
            if (item instanceof HotEtfItem) {
                reqList.add(new RankInfo("us"
                        , ConstCode.getEtfSecondConsCode(((HotEtfItem) item).etf.id_level_two_push)
                        , 1, 1, 0, 1, 0, rankQuotePermission));
            }
        }
        // The two doOnNext steps run after observeOn, so sectionMap is changed on the main
        // thread. The industry panel must be built before applyRankStream, which skips
        // INDUSTRY_ALL.
        QuoteModelHelper.getQuoteManager().beginWatchStream(QuoteManager.buildMultipleRankStream("usmarketfragment", reqList), GlobalSettingManager.get().getMarketRankRefreshFreq())
                .filter(this::isRankSuccess)
                .filter(stream -> hasRankList(stream))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(multipleRankStream -> buildIndustryPanel(multipleRankStream))
                .doOnNext(multipleRankStream -> applyRankStream(multipleRankStream))
                .subscribe(new NextObserver<MultipleRankStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored in both places: in the composite so page-level dispose stops the
                        // rank stream, and in rankDisposable so the next reload can stop just this
                        // stream.
                        USMarketFragment.this.getDisposables().add(d);
                        USMarketFragment.this.rankDisposable = d;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors are only logged; the stream ends and the sections keep their last
                        // rows until the next reloadRankData.
                        YXLog.e(USMarketFragment.this.TAG, throwable.toString());
                    }

                    @Override
                    public void onNext(MultipleRankStream realtimeStream) {
                        // By now both doOnNext steps have rewritten the sections, so flattening
                        // them here shows the new data.
                        rebuildDisplayList();
                    }
                });
    }

    /**
     * Null lists are filtered out because buildIndustryPanel and applyRankStream iterate them
     * directly.
     */
    private static boolean hasRankList(MultipleRankStream stream) {
        return stream.getRankInfoList() != null;
    }

    private void buildIndustryPanel(MultipleRankStream stream) {
        ((List) sectionMap.get("INDUSTRY_ALL")).clear();
        // The section is rebuilt on each emission, so after the first update it holds only this
        // panel, not the title row from ensureInitialized; the panel is added even when no
        // industry data came back.
        PanelLayout.HotPanelData panelData = new PanelLayout.HotPanelData();
        for (RankInfo rankInfo : stream.getRankInfoList()) {
            if (!"INDUSTRY_ALL".equals(rankInfo.getCode()) || rankInfo.getDatas() == null) {
                continue;
            }
            // Every entry is routed by its list's size: e.g. a 6-entry list fills topList and a
            // 30-entry list fills heatmapList; any length other than 30 goes to topList.
            for (QuoteInfo quoteInfo : rankInfo.getDatas()) {
                // 30 条的为热力图数据
                if (rankInfo.getDatas().size() == 30) {
                    panelData.getHeatmapList().add(new MarketPanelStockItem(rankInfo.getCode(), quoteInfo));
                    continue;
                }
                panelData.getTopList().add(new MarketPanelStockItem(rankInfo.getCode(), quoteInfo));
            }
        }
        ((List) sectionMap.get("INDUSTRY_ALL")).add(panelData);
    }

    private void updateRankOverview(RankInfo rankInfo) {
        // Created once and then updated in place, so the overview row in displayList stays the
        // same object across emissions.
        if (rankOverviewItem == null) {
            rankOverviewItem = new MarketOverview("us");
        }
        rankOverviewItem.setRankInfo(rankInfo);
    }

    private boolean isRankSuccess(MultipleRankStream stream) {
        // Logs the failure reason before the emission is dropped.
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
        }
        return stream.isSuccessed();
    }

    private void applyRankStream(MultipleRankStream stream) {
        List<RankInfo> rankInfoList = stream.getRankInfoList();
        for (RankInfo rankInfo : rankInfoList) {
            // Empty results keep the section's previous rows; industry data is handled by
            // buildIndustryPanel, which runs just before this.
            if (rankInfo.getDatas() == null || rankInfo.getDatas().size() == 0 || "INDUSTRY_ALL".equals(rankInfo.getCode())) {
                continue;
            }
            List<MarketItem> sectionList = (List<MarketItem>) sectionMap.get(rankInfo.getCode());
            // Known sections are reset to their header row, the shared allStockItem for US_ALL and
            // a fresh title otherwise. ETF constituent codes are not map keys, so sectionList is
            // null for them.
            if (sectionList != null) {
                sectionList.clear();
                sectionList.add(TextUtils.equals(rankInfo.getCode(), "US_ALL") ?
                        allStockItem : new MarketTitleItem(rankInfo.getCode(), "us"));
            }
            // A code matching a hot ETF item stores only its first quote on that item; all other
            // codes become rows of their section.
            HotEtfItem hotEtfItem = findHotEtfItem(rankInfo.getCode());
            if (hotEtfItem != null) {
                hotEtfItem.setQuote(rankInfo.getDatas().get(0));
            } else {
                for (QuoteInfo quoteInfo : rankInfo.getDatas()) {
                    // Each quote takes the rank's quote level before it is turned into a row.
                    quoteInfo.setQuote_level(rankInfo.getQuoteLevel());
                    // Runs once per quote with the same rankInfo, so the result equals a single
                    // call.
                    if ("US_ALL".equals(rankInfo.getCode())) {
                        updateRankOverview(rankInfo);
                    }
                    sectionList.add(createStockItem(rankInfo.getCode(), quoteInfo));
                }
            }
        }
        // Once rows change, trends are requested for star and concept stocks whose cache entries
        // are stale.
        loadStarAndConceptTrends();
    }

    private HotEtfItem findHotEtfItem(String code) {
        // Linear search over the hot ETF section, which onHotEtfLoaded limits to a title and at
        // most three ETFs.
        for (MarketItem item : (List<MarketItem>) sectionMap.get("HOTETFSECOND_EBK001")) {
            if (item instanceof HotEtfItem &&
                    TextUtils.equals(code, ConstCode.getEtfSecondConsCode(((HotEtfItem) item).etf.id_level_two_push))) {
                return (HotEtfItem) item;
            }
        }
        return null;
    }

    private MarketItem createStockItem(String groupCode, QuoteInfo quoteInfo) {
        // US_ALL rows become AllStockItem, month plan rows MonthPlanStockItem, and every other
        // code MarketStockItem, which bindStockItem draws with a trend chart.
        switch (groupCode) {
            case "US_ALL":
                return new AllStockItem(groupCode, quoteInfo);
            case "MONTHPLAN_ALL":
                return new MonthPlanStockItem(groupCode, quoteInfo);
            default:
                return new MarketStockItem(groupCode, quoteInfo);
        }

    }

    private static boolean isTimeSharingSuccess(MultipleTimeSharingStream multipleTimeSharingStream) {
        return multipleTimeSharingStream.isSuccessed();
    }

    public void loadStarAndConceptTrends() {
        // Collects only stocks whose cache entry is stale, so stocks with fresh trends are not
        // requested again.
        HashSet trendSet = new HashSet();
        for (MarketItem item : (List<MarketItem>) sectionMap.get("STAR_ALL")) {
            if (item instanceof MarketStockItem && isTrendStale(((MarketStockItem) item).market + ((MarketStockItem) item).code)) {
                trendSet.add(Stock.newStock(((MarketStockItem) item).market, ((MarketStockItem) item).code));
            }
        }
        for (MarketItem item : (List<MarketItem>) sectionMap.get("CONCEPT_ALL")) {
            if (item instanceof MarketStockItem && isTrendStale(((MarketStockItem) item).market + ((MarketStockItem) item).code)) {
                trendSet.add(Stock.newStock(((MarketStockItem) item).market, ((MarketStockItem) item).code));
            }
        }
        // No request goes out when everything is fresh. The request is one-shot, so trends are
        // refreshed only when a later rank update finds them stale.
        if (!trendSet.isEmpty()) {
            disposables.add(QuoteModelHelper.getQuoteManager().requestStream(
                    QuoteManager.buildMultipleTimeSharingStream(trendSet, 1, SingleManager.getUserInfo().getQuotePermission("us")))
                    .filter(USMarketFragment::isTimeSharingSuccess)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MultipleTimeSharingStream>() {
                        @Override
                        public void accept(MultipleTimeSharingStream multipleTimeSharingStream) throws Exception {
                            onHotEtfTrendLoaded(multipleTimeSharingStream);
                        }
                    }));
        }
    }

    private void onHotEtfTrendLoaded(MultipleTimeSharingStream stream) {
        Map<String, List<TimeSharingData>> dataInfos = stream.getDataInfos();
        for (Map.Entry<String, List<TimeSharingData>> entry : dataInfos.entrySet()) {
            // Each returned trend replaces its cache entry under the stream's key; bindStockItem
            // finds it only if that key has the market-plus-code form.
            trendCache.put(entry.getKey(), new TrendCacheRef(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }
        // A whole-list update lets bindStockItem read the new trends; it is skipped while
        // scrolling or while the popup is open.
        if (pageVisible) {
            adapter.updateData(displayList);
        }
    }

    private void bindIndicators(IViewInjector injector, IndexPage indexModel) {
        LinearLayout indicator = injector.findViewById(R.id.container_indicator);
        indicator.removeAllViews();
        // Dots appear only when the highest US index quote permission is 2 and bit value 2 of the
        // extend status is set; otherwise they are hidden and paging resets to the first page.
        if (SingleManager.getUserInfo().getHighestUSIndexQuotePermission() == 2
                && (SingleManager.getUserInfo().getExtendStatus() & 2) == 2) {
            indicator.setVisibility(View.VISIBLE);
            // One dot per page of three index cards. The selected dot, compared against the
            // field's page index, is 12dp wide, the others 6dp, all 3dp tall with 2.5dp side
            // margins.
            int pageCount = indexModel.getPageCount(3);
            for (int i = 0; i < pageCount; i++) {
                View dote = new View(mActivity);
                dote.setBackgroundResource(R.drawable.indicator_topic_bg);
                dote.setSelected(i == this.indexModel.getPageIndex());
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtil.dip2px(3));
                ((LinearLayout.LayoutParams) params).setMargins(UIUtil.dip2px(2.5F), 0, UIUtil.dip2px(2.5F), 0);
                params.width = UIUtil.dip2px(i == this.indexModel.getPageIndex() ? 12 : 6);
                dote.setLayoutParams(params);
                indicator.addView(dote);
            }
        } else {
            indicator.setVisibility(View.GONE);
            this.indexModel.setPageIndex(0);
        }
    }

    private void bindEntranceItem(ModuleEntranceItem moduleEntranceItem, IViewInjector injector) {
        ImageLoader.load(mActivity, moduleEntranceItem.getIconResId(), injector.findViewById(R.id.iv_entrance));
        injector.text(R.id.tv_entrance, moduleEntranceItem.getModuleName());
        // Delegates to the click listener each item was given in ensureInitialized.
        injector.clicked(R.id.container, v -> invokeItemClick(moduleEntranceItem, v));
    }

    private void bindIndexItem(IndexPage indexPage, IViewInjector injector) {
        bindIndexSection(indexPage, injector);
    }

    private void bindEntranceGrid(ModuleEntrancePage page, IViewInjector injector) {
        RecyclerView recyclerView = injector.findViewById(R.id.market_entrance_rv);
        // The inner adapter is built once per bound view, and later binds only update its data, so
        // the first bind sets the data twice.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 5));
            SlimAdapter.create()
                    .register(R.layout.item_entrance_hk, ModuleEntranceItem.class, (entranceItem, entranceInjector) -> bindEntranceItem(entranceItem, entranceInjector))
                    .attachTo(recyclerView)
                    .updateData(page.getEntranceItemList());
        }
        ((SlimAdapter) recyclerView.getAdapter()).updateData(page.getEntranceItemList());
    }

    private void bindIndexSection(IndexPage market, IViewInjector injector) {
        // The declare layout shows only for logged-in users whose extend status lacks bit value 2.
        boolean hkDelay = ((SingleManager.getUserInfo().getExtendStatus() & 2) == 2);
        if (!(SingleManager.getUserInfo().isLogin()) || hkDelay) {
            injector.gone(R.id.no_permission_layout);
        } else {
            injector.text(R.id.btn_tv, ResourceUtils.getString(R.string.quote_declare));
            injector.text(R.id.tip_tv, ResourceUtils.getString(R.string.quote_declare_tips));
            injector.visible(R.id.no_permission_layout);
            injector.clicked(R.id.btn_tv, v -> onApplyPermissionClick(injector, v));
        }
        bindIndicators(injector, market);
        RecyclerView recyclerView = injector.findViewById(R.id.recycler_view);
        // Three cards fill the screen width minus 24dp, using integer division; e.g. a 1080 px
        // screen with 24dp equal to 72 px gives 336 px per card and 1008 px for the list.
        int itemWidth = (UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(24)) / 3;
        recyclerView.getLayoutParams().width = itemWidth * 3;
        // The first bind sets up the layout manager, snap helper, click listener and adapter, then
        // restores the saved page by scrolling to pageIndex * 3 (page 1 gives card 3). Later binds
        // only refresh the cards.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            MarketTopPageSnapHelper pageChangeListener = new MarketTopPageSnapHelper();
            pageChangeListener.attach(recyclerView, pageIndex -> onIndexPageChanged(market, injector, pageIndex));
            new IndexItemClickListener(mActivity, position -> onIndexItemClick(market, position)).attach(recyclerView);
            MarketTopAdapter adapter = new MarketTopAdapter(mActivity, market);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(market.getPageIndex() * 3, 0);
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void onIndexPageChanged(IndexPage market, IViewInjector injector, Integer pageIndex) {
        // Saves the page so a later rebind restores it, then redraws the dots.
        market.setPageIndex(pageIndex);
        bindIndicators(injector, market);
    }

    private void onApplyPermissionClick(IViewInjector injector, View v) {
        UsQuoteStatementActivity.startForResult(requireContext(), (activity, requestCode, resultCode, data) -> onPermissionResult(injector, activity, requestCode, resultCode, data));
    }

    private void onPermissionResult(IViewInjector injector, BaseActivity baseActivity, int reqCode, int resultCode, Intent data) {
        // Hides the layout whatever the result code, then forces a permission check that ends in a
        // refresh.
        injector.gone(R.id.no_permission_layout);
        requestPermissionCheck(true);
    }

    private void onRealtimeUpdate(RealtimeStream stream) {
        if (stream.getInfos() != null) {
            for (QuoteInfo quoteInfo : stream.getInfos()) {
                // Quotes are merged into the index model and only row 0 is notified, which relies
                // on the index page staying at position 0.
                indexModel.updateQuote(quoteInfo);
            }
            if (pageVisible) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    private void onIndexTrendUpdated(MultipleTimeSharingStream stream) {
        for (Map.Entry<String, List<TimeSharingData>> entry : stream.getDataInfos().entrySet()) {
            // Builds a trend for each index key and stores it on the index model, then notifies
            // only row 0, as quote updates do.
            indexModel.updateTrend(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue()), entry.getKey());
        }
        if (pageVisible) {
            adapter.notifyItemChanged(0);
        }
    }

    private void autoRefreshList(Object o) {
        // Triggers the refresh layout, which calls onRefresh and so refreshAll.
        refreshLayout.autoRefresh();
    }

    private void bindMonthStockItem(MonthPlanStockItem item, IViewInjector injector) {
        // The delay tag is shown when the delay status is 0.
        injector.visibility(R.id.tv_delay, item.getDelayStatus() == 0 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_name, item.name)
                .text(R.id.tv_code, item.code + "." + item.market.toUpperCase())
                .text(R.id.tv_now, item.price)
                .text(R.id.tv_dividend_yield, item.dividendYield)
                .text(R.id.tv_range_low, item.rangeLow)
                .text(R.id.tv_range_high, item.rangeHigh);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.iv_index).getLayoutParams();
        // The marker and the price text get the same horizontal bias, so both sit at the same
        // position along the row.
        params.horizontalBias = item.horizontalBias;
        injector.findViewById(R.id.iv_index).setLayoutParams(params);

        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.tv_now).getLayoutParams();
        params1.horizontalBias = item.horizontalBias;
        injector.findViewById(R.id.tv_now).setLayoutParams(params1);
        // The stock area uses the shared stock click, which receives sectionMap; a tap elsewhere
        // on the row goes through onMonthStockClick.
        HKMarketFragment.bindStockClick(injector.findViewById(R.id.layout_stock), item, sectionMap);
        injector.itemView().setOnClickListener(v -> onMonthStockClick(item, v));
    }

    /**
     * 榜单筛选
     */
    private void bindFilterItem(FilterItem filterItem, IViewInjector injector) {
        TextView tag = injector.findViewById(R.id.tv_title);
        tag.setText(filterItem.getTitle());
        // A tap on the title opens the full rank list through FilterClickObserver, using the
        // current sort type and the opposite direction.
        RxView.clicks(tag)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new FilterClickObserver(this, filterItem));

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(requireContext());
        // Wrap mode lets the filter chips flow onto several lines.
        layoutManager.setFlexWrap(1);

        RecyclerView grid = injector.findViewById(R.id.grid);
        grid.setLayoutManager(layoutManager);
        // One filterAdapter is shared by every bind; the listener is replaced each time, so it
        // captures the latest injector.
        grid.setAdapter(filterAdapter);
        filterAdapter.setOnItemSelectListener((view, position) -> onFilterSelected(injector, (View) view, (Integer) position));
    }

    private Unit onFilterSelected(IViewInjector injector, View v, Integer sortType) {
        // A new type is selected, resets the direction, rebinds only the filter row and reloads
        // the rank. Tapping type 7 again opens the index popup, and tapping any other selected
        // type again does nothing.
        if (filterAdapter.getSelectedType() != sortType) {
            filterAdapter.setSelectedType(sortType);
            sortAscending = true;
            adapter.notifyItemChanged(injector.getItemPosition());
            reloadRankData();
        } else {
            if (sortType == 7) {
                // Pauses list notifications until the popup's dismiss sets the flag back.
                pageVisible = false;
                showRankIndexPopup(v);
            }
        }
        // The callback is typed to return Kotlin Unit, and null is returned.
        return null;
    }

    private void showRankIndexPopup(View view) {
        // The popup is created once and reused; the dismiss override restores pageVisible however
        // the popup closes.
        if (rankIndexPopup == null) {
            rankIndexPopup = new RankIndexPopup(mActivity, this::onRankIndexSelected) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    pageVisible = true;
                }
            };
        }
        rankIndexPopup.showAsDropDown(view);
    }

    private void onRankIndexSelected(int sortType, Integer rankIndex) {
        // Choosing an index forces type 7, stores the index, resets the direction and reloads the
        // rank.
        filterAdapter.setSelectedType(7);
        filterAdapter.setSortIndex(rankIndex);
        sortAscending = true;
        reloadRankData();
    }

    private void bindAllStockItem(AllStockItem allStockItem, IViewInjector injector) {
        injector.visibility(R.id.tv_delay, allStockItem.getDelayStatus() == 0 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_name, allStockItem.name)
                .text(R.id.tv_code, allStockItem.code + "." + allStockItem.market.toUpperCase())
                .text(R.id.tv_now, allStockItem.price)
                .visibility(R.id.tv_second, filterAdapter.getSelectedType() <= 0 ? View.GONE : View.VISIBLE)
                .text(R.id.tv_second, filterAdapter.getSelectedType() > 0 ? allStockItem.roc : "")
                .text(R.id.tv_index, RankHelper.getIndexText(allStockItem, filterAdapter.getSortType()))
                .textColor(R.id.tv_now, allStockItem.priceColor)
                .textColor(R.id.tv_second, allStockItem.priceColor)
                .textColor(R.id.tv_index, RankHelper.getIndexColor(allStockItem, filterAdapter.getSortType()));
        HKMarketFragment.bindStockClick(injector.itemView(), allStockItem, sectionMap);
    }

    private void onHotEtfLoaded(BaseResponse<HotETFResponse> response) {
        ((List) sectionMap.get("HOTETFSECOND_EBK001")).clear();
        ((List) sectionMap.get("HOTETFSECOND_EBK001")).add(new MarketTitleItem("HOTETFSECOND_EBK001", "us"));
        // Keeps at most three ETFs behind a fresh title, e.g. five returned gives the first three.
        for (HotETFResponse.ListDTO listDTO : response.getData().list.subList(0, Math.min(3, response.getData().list.size()))) {
            ((List) sectionMap.get("HOTETFSECOND_EBK001")).add(new HotEtfItem(listDTO));
        }
        // Reloads so the rank request includes one constituent request per ETF kept.
        reloadRankData();
    }

    private void bindStockItem(MarketStockItem stockItem, IViewInjector injector) {
        // A missing entry, or a reference returning null, gives a null trend. No expiry check is
        // made here, so an older trend stays visible until replaced.
        SoftReference softReference = (SoftReference) trendCache.get(stockItem.market + stockItem.code);
        TrendData trendData = softReference != null ? (TrendData) softReference.get() : null;
        ((TrendView) injector.findViewById(R.id.v_trend)).setData(trendData);
        injector.visibility(R.id.tv_delay, stockItem.getDelayStatus() == 0 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_name, stockItem.name)
                .text(R.id.tv_code, stockItem.code + "." + stockItem.market.toUpperCase())
                .text(R.id.tv_now, stockItem.price)
                .text(R.id.tv_roc, stockItem.roc)
                .textColor(R.id.tv_now, stockItem.priceColor)
                .textColor(R.id.tv_roc, stockItem.priceColor);
        HKMarketFragment.bindStockClick(injector.itemView(), stockItem, sectionMap);
    }

    private void bindHotEtfRow(HotEtfItem hotEtfItem, IViewInjector injector) {
        bindHotEtfItem(hotEtfItem, injector);
    }

    private static void bindHotPanel(PanelLayout.HotPanelData hotPanelData, IViewInjector injector) {
        ((PanelLayout) injector.findViewById(R.id.item_hot_panel)).setRankData(hotPanelData, "us");
    }

    public void rebuildDisplayList() {
        // Rebuilt in place because the adapter and the span lookup hold this instance.
        displayList.clear();
        displayList.addAll(headerList);

        displayList.addAll((List<MarketItem>) sectionMap.get("INDUSTRY_ALL"));
        displayList.addAll((List<MarketItem>) sectionMap.get("STAR_ALL"));
        displayList.add(new MarketSpacerItem());

        // The overview row appears only once US_ALL data has arrived.
        if (rankOverviewItem != null) {
            displayList.add(rankOverviewItem);
        }
        displayList.addAll((List<MarketItem>) sectionMap.get("US_ALL"));
        displayList.add(new MarketSpacerItem());
        displayList.addAll((List<MarketItem>) sectionMap.get("CONCEPT_ALL"));
        displayList.add(new MarketSpacerItem());

        // 热门 ETF 插在指数之后
        List<MarketItem> hotItems = new ArrayList((List<MarketItem>) sectionMap.get("HOTETFSECOND_EBK001"));
        hotItems.add(new MarketSpacerItem());
        // Inserting at index 1 puts the hot ETF title, the ETFs and a spacer between the index
        // page and the entrance grid, keeping the index at 0; before any ETFs load, only the
        // spacer goes in.
        displayList.addAll(1, hotItems);

        // The whole list is notified because rows can be added or removed. Nothing is notified while
        // scrolling or hidden; the next bind picks up the data.
        if (pageVisible && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openLinkWithLogin(String link, View v) {
        // Logged-out users go to login and unauthorized accounts to the trade route; only then is
        // the link opened.
        if (!SingleManager.getUserInfo().isLogin()) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            mActivity.startActivity(intent);
            return;
        }
        if (!UserUtil.isAccountAuthorized()) {
            RouteNavigator.navigate(mActivity, "fentaLor-goto://main_trade");
            return;
        }
        MarketUtils.handleJump(mActivity, UserUIConfigResponse.JUMP_APP, link, false);
    }

    private void updateNoticeBar() {
        // The notice shows only when the US quote or US index permission was kicked out and the
        // extend status has bit value 2 set.
        boolean limited = SingleManager.getUserInfo().isPermissionKickOut("us")
                || SingleManager.getUserInfo().isUsIndexPermissionKickOut();
        boolean accept = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
        UserUtil.showPermissionNotice(notificationBar, limited && accept);
    }

    private void dispose() {
        // clear() disposes every held subscription, including the rank stream, but leaves the
        // composite open for new ones.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

}
