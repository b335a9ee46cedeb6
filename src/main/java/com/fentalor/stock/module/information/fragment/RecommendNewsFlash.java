/*
 * Shows a recommended news-flash feed for one tab in a pull-to-refresh list, with an optional
 * banner and, for tab 1004, an IPO guide row above the news. On first visibility it restores the
 * banner and news from the shared-preferences cache and then requests the first page. Load-more
 * requests use the last loaded item's id and publish time as a cursor, and each successful first
 * page is written back to the per-tab cache. newsList holds the fetched news, while displayItems
 * is rebuilt from banner, IPO row and news and bound by the adapter with one layout per item
 * class. When scrolling stops, the stocks tied to the news rows in view are watched for realtime
 * quotes, whose change values are written into those rows before the list is redrawn.
 */
package com.fentalor.stock.module.information.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import news.NewsReadManager;

import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.BannerListBean;
import com.fentalor.stock.module.quote.market.NewStockCenterActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.NewsTrackManager;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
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
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

import kotlin.Unit;

import text.StringTrimUtil;

import info.TabListener;

import ai.AiViewHelper;

import com.jakewharton.rxbinding4.view.RxView;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import tabs.TabScrollable;

import observer.ResponseObserver;

import com.google.gson.reflect.TypeToken;

/**
 * 推荐快讯列表页
 */

public class RecommendNewsFlash extends BaseFragment implements TabScrollable, OnRefreshLoadMoreListener, TabListener {


    /**
     * News rows only, in display order. It feeds rebuildItems, supplies the load-more cursor and
     * decides which row counts as last in onInject.
     */
    private final List<NewsBean> newsList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private SlimAdapter adapter;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private Disposable loadDisposable;
    /**
     * Paging cursor for the next request. Null with lastPublishTime 0 asks for the first page;
     * onLoadMore sets both from the last item in newsList, and reloadNews clears them.
     */
    private String lastNewsId = null;
    private long lastPublishTime = 0;
    private int tabId;
    /**
     * False until the page first becomes visible. onDestroyView resets it, so a recreated view
     * restores the cache and reloads again.
     */
    private boolean dataLoaded = false;
    /**
     * Set when hiding the page cancelled a first-page request. The next time the page becomes
     * visible, that request is issued again.
     */
    private boolean loadInterrupted = false;
    /**
     * In this class it is created only by restoreFromCache from the cached banner JSON. When
     * non-null, rebuildItems puts it first in displayItems.
     */
    private BannerListBean bannerListBean;
    /**
     * Backing list of the banner page adapter set in setupBanner. setBannerData replaces its
     * contents and then notifies the banner.
     */
    private final List bannerDataList = new ArrayList<>();

    private RecyclerView newsRecyclerView;
    /**
     * The list handed to the adapter in setupAdapter. rebuildItems and restoreFromCache change it
     * in place and then notify the adapter instead of passing a new list.
     */
    private List displayItems = new ArrayList();
    // 上一次视口中第一个Item的下标
    private int firstVisibleIndex = 0;
    // 上一次视口中最后一个Item的下标
    protected int lastVisibleIndex = -1;

    /**
     * The single active realtime-quote subscription. watchRelatedStocks disposes it before
     * starting a new one, so only the latest viewport is watched.
     */
    private Disposable realtimeDisposable;

    /**
     * 是否有从 sp 缓存恢复过数据
     */
    protected boolean hasCachedData = false;

    /**
     * Removes the refresh-prompt marker from every loaded row. It runs before a load-more appends
     * its page, so that at most the newest boundary row keeps the marker.
     */
    private void clearHistoryLines() {
        for (NewsBean newsBean : newsList) {
            newsBean.setHistoryLine(false);
        }
    }

    /**
     * The tab id is stored under "key_tab_id" and is read back only in restoreFromCache. Until
     * that runs, tabId stays 0.
     */
    public static RecommendNewsFlash newInstance(int tabId) {
        RecommendNewsFlash fragment = new RecommendNewsFlash();
        Bundle bundle = new Bundle();
        bundle.putInt("key_tab_id", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both callers pass false for both flags. Clearing the cursor makes loadNews request the first
     * page, and setNoMoreData(false) re-enables the load-more footer after an earlier end of data.
     */
    private void reloadNews(boolean isRefresh, boolean isLoadMore) {
        // 重新加载时，清空分页标记
        this.lastNewsId = null;
        this.lastPublishTime = 0;
        loadNews(isRefresh, isLoadMore);
        refreshLayout.setNoMoreData(false);
    }

    /**
     * Used as the state layout's reload action. It shows the loading view first, so the user sees
     * progress until rebuildItems picks the next state.
     */
    private void showLoadingAndRefresh() {
        stateLayout.showLoadingView();
        refreshData();
    }

    /**
     * Rows are rebuilt in a fixed order: banner, IPO guide for tab 1004, then news. The state
     * comes from the combined list, not from the news alone. For example, tab 1004 with no news
     * and an error still shows the success view, because the IPO row is present.
     */
    private void rebuildItems(boolean hasError) {
        //先清空新闻数据，把初始数据再放进来
        displayItems.clear();

        //恢复banner
        if (bannerListBean != null) {
            displayItems.add(bannerListBean);
        }
        //恢复ipo
        if (tabId == 1004) {
            displayItems.add(new IpoGuideItem());
        }

        if (!newsList.isEmpty()) {
            displayItems.addAll(newsList);
        }

        if (displayItems.isEmpty()) {
            if (hasError) {
                showErrorState();
            } else {
                showEmptyState();
            }
        } else {
            showSuccessState();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Empty marker type. The adapter picks item_ipo_guide_view by the item's class, so an instance
     * only needs to be in displayItems.
     */
    class IpoGuideItem {

    }

    /**
     * The item carries no data, so the whole row just opens the new-stock center.
     */
    private void bindIpoGuide(IpoGuideItem item, IViewInjector injector) {
        injector.itemView().setOnClickListener(this::onIpoGuideClick);
    }

    private void onIpoGuideClick(View view) {
        NewStockCenterActivity.start(mActivity);
    }

    /**
     * 按屏幕宽度设置 banner 尺寸
     */
    private void setBannerSize(CustomBanner banner) {
        // Height is two fifths of the screen width in integer arithmetic. For example, a width of
        // 1080 gives 2160 / 5 = 432.
        int width = UIUtil.getWindowScreenWidth(mActivity);
        int minHeight = width * 2 / 5; // 高度为宽度的 2/5
        ViewGroup.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, minHeight);
        banner.setLayoutParams(layoutParams);
    }

    /**
     * 从本地缓存恢复 banner 与新闻列表数据
     */
    private void restoreFromCache() {
        // tabId is loaded here rather than in onCreate, so this must run before any request that
        // sends tabId.
        if (getArguments() != null) {
            tabId = getArguments().getInt("key_tab_id");
        }

        // The stored string is a JSON array of BannerData, parsed with Gson through a TypeToken.
        String cachedBannerId = NewsCache.getNewsBannerId();
        if (!TextUtils.isEmpty(cachedBannerId)) {
            hasCachedData = true;
            List<BannerData> cachedBannerDataList = SingleManager.getGson().fromJson(cachedBannerId, new TypeToken<List<BannerData>>() {
            }.getType());
            if (cachedBannerDataList != null && !cachedBannerDataList.isEmpty()) {
                // The banner holder is created once and inserted at index 0, so it stays above the
                // news rows. Later calls only swap its data list.
                if (bannerListBean == null) {
                    bannerListBean = new BannerListBean();
                    displayItems.add(0, bannerListBean);
                }
                bannerListBean.setBannerDataList(cachedBannerDataList);
            }
        }
        // This per-tab cache is written by loadNews after each successful first page.
        String cachedNewsId = NewsCache.getNewsRecommendFlashId(tabId);
        if (!TextUtils.isEmpty(cachedNewsId)) {
            hasCachedData = true;
            List cachedNewsList = SingleManager.getGson().fromJson(cachedNewsId, new TypeToken<List<NewsBean>>() {
            }.getType());

            // 恢复新闻列表
            if (cachedNewsList != null && cachedNewsList.size() > 0) {
                newsList.clear();
                newsList.addAll(cachedNewsList);
                // The cached news rows go after the banner. The IPO row for tab 1004 is not added
                // here; the next rebuildItems adds it.
                displayItems.addAll(newsList);
            }
        }

        // 有缓存数据时，刷新列表并显示
        if (hasCachedData) {
            adapter.notifyDataSetChanged();
            stateLayout.showSuccessView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next onVisibleChange(true) on a new view restore the cache and fetch again.
        dataLoaded = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_main;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.state_layout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The fragment handles both pull-to-refresh (onRefresh) and load-more (onLoadMore).
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        newsRecyclerView = view.findViewById(R.id.mNewsRecyclerView);
        layoutManager = new RecyclerViewLinearLayoutManager(getContext());
        newsRecyclerView.setLayoutManager(layoutManager);
        // Keeps item views from taking focus away from the list.
        newsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Must run after the layout manager is set, because setupAdapter attaches the adapter to
        // newsRecyclerView.
        setupAdapter();
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Compares the window now on screen with the one seen at the last idle. A
                    // changed window is watched whole, since a new watch replaces the last. The
                    // initial lastVisibleIndex of -1 sends the first idle into the full-window branch.
                    int firstCompletelyVisibleItemPosition = layoutManager
                            .findFirstVisibleItemPosition();
                    int lastCompletelyVisibleItemPosition = layoutManager
                            .findLastVisibleItemPosition();
                    // NO_POSITION means no rows are laid out, so there is nothing to watch.
                    if (firstCompletelyVisibleItemPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Example: the last idle window was 0..5 and the new one is 8..14. Since 8 >
                    // 5, both bounds are stored and 8..14 is watched. From 0..5 to 3..9 the else
                    // branch watches 3..9. From 0..5 to 1..5 neither branch runs, and
                    // firstVisibleIndex stays 0.
                    if (firstCompletelyVisibleItemPosition > lastVisibleIndex
                            || lastCompletelyVisibleItemPosition < firstVisibleIndex) {
                        // 完全不显示的情况
                        lastVisibleIndex = lastCompletelyVisibleItemPosition;
                        firstVisibleIndex = firstCompletelyVisibleItemPosition;
                        watchRelatedStocks(firstCompletelyVisibleItemPosition,
                                lastCompletelyVisibleItemPosition);
                    } else if (lastCompletelyVisibleItemPosition != lastVisibleIndex) {
                        // 有部分显示的情况
                        watchRelatedStocks(firstCompletelyVisibleItemPosition,
                                lastCompletelyVisibleItemPosition);
                        lastVisibleIndex = lastCompletelyVisibleItemPosition;
                        firstVisibleIndex = firstCompletelyVisibleItemPosition;
                    }
                }
            }
        });

        // A tap on the error or empty view's reload action goes through the loading view and a
        // first-page request.
        stateLayout.setOnReloadListener(this::showLoadingAndRefresh);
    }

    @Override
    protected void onVisibleChange(boolean isVisibleState) {
        super.onVisibleChange(isVisibleState);

        // Hiding the page cancels an in-flight news request (a pause has already cancelled it
        // through bindToLifecycle). Showing it again reloads the first page when a first-page
        // request was cancelled this way.
        if (!isVisibleState) {
            // 页面不可见，关闭加载请求
            if (loadDisposable != null) {
                loadDisposable.dispose();
                loadDisposable = null;
                // A request started from load-more has a non-null cursor, so cancelling it does
                // not mark the page for reload.
                loadInterrupted = lastNewsId == null;
                // A disposed request delivers no onNext or onError, so the refresh and load-more
                // animations are ended here instead.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
            return;
        }

        if (!dataLoaded) {
            dataLoaded = true;
            loadInterrupted = false;
            // The cache restore reads tabId from the arguments, so it has to come before
            // refreshData, which sends tabId in the request.
            restoreFromCache();
            refreshData();
        } else if (loadInterrupted) {
            loadInterrupted = false;
            refreshData();
        }
    }

    /**
     * 初始化列表 adapter
     */
    private void setupAdapter() {
        // Rows are matched to layouts by class: BannerListBean to the banner layout, IpoGuideItem
        // to the IPO guide layout, and NewsBean to the news layout bound by the injector below.
        adapter = SlimAdapter.create()
                .register(R.layout.item_information_banner, BannerListBean.class, this::bindBanner)
                .register(R.layout.item_ipo_guide_view, IpoGuideItem.class, this::bindIpoGuide)
                .register(R.layout.item_news, NewsBean.class, new SlimInjector<NewsBean>() {

                    /**
                     * 刷新点击
                     */
                    private void onRefreshClicked(View v) {
                        // The refresh prompt shown on a history-line row scrolls to the top.
                        // autoRefresh then plays the pull animation and triggers onRefresh.
                        newsRecyclerView.scrollToPosition(0);
                        refreshLayout.autoRefresh();
                    }


                    private void onNewsClick(NewsBean data, TextView mNewsTitleTv, View v) {
                        // The read state is recorded and the title turns grey right away, without
                        // waiting for a rebind.
                        NewsReadManager.getInstance().markAsRead(data);
                        mNewsTitleTv.setTextColor(ResourceUtils.getColor(mActivity,
                                R.color.dark_third_text_color));
                        InfoDetailActivity.start(mActivity, "", 1, data.getNewsId(),
                                data.getAlgorithm());
                    }

                    @Override
                    public void onInject(NewsBean data, IViewInjector injector) {
                        View mNewsLineView = injector.findViewById(R.id.news_line_view);
                        View contentLayout = injector.findViewById(R.id.ll_news_refresh);
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) injector
                                .itemView().getLayoutParams();
                        // The last row is found by identity with the final element of newsList. It
                        // gets a 30dp bottom margin and no divider.
                        if (data == newsList.get(newsList.size() - 1)) {
                            // 最后一个
                            layoutParams.setMargins(0, 0, 0, UIUtil.dip2px(30));
                            mNewsLineView.setVisibility(View.GONE);
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                            mNewsLineView.setVisibility(View.VISIBLE);
                        }

                        contentLayout.setOnClickListener(this::onRefreshClicked);
                        // The history-line row shows the refresh prompt and always hides its
                        // divider, overriding the last-row choice above.
                        if (data.isHistoryLine()) {
                            contentLayout.setVisibility(View.VISIBLE);
                            mNewsLineView.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                        }
                        TextView mNewsTitleTv = injector.findViewById(R.id.news_title_tv);
                        ImageView mNewSmallIv = injector.findViewById(R.id.news_small_iv);
                        View stockInfoLayout = injector.findViewById(R.id.stock_info_ll);
                        TextView mStockNameTv = injector.findViewById(R.id.stock_name_tv);
                        TextView mStockChgTv = injector.findViewById(R.id.stock_chg_tv);
                        ImageView mNewsBigIv = injector.findViewById(R.id.news_big_iv);
                        View newsMidLayout = injector.findViewById(R.id.news_mid_ll);
                        ImageView mMid1Iv = injector.findViewById(R.id.news_mid_1_iv);
                        ImageView mMid2Iv = injector.findViewById(R.id.news_mid_2_iv);
                        ImageView mMid3Iv = injector.findViewById(R.id.news_mid_3_iv);
                        TextView mNewsLabelTv = injector.findViewById(R.id.news_label_tv);
                        TextView mNewsSourceTv = injector.findViewById(R.id.news_source_tv);
                        TextView mNewsTimesTv = injector.findViewById(R.id.news_times_tv);
                        View newsCloseIv = injector.findViewById(R.id.news_close_view);
                        // INVISIBLE keeps the close button's space in the layout while hiding it.
                        newsCloseIv.setVisibility(View.INVISIBLE); // 隐藏关闭按钮

                        // throttleFirst lets through only the first tap in each 500 ms window. OTC
                        // ETF rows open the fund web page built from the ETF id. US stocks under
                        // NO_US_STOCK do nothing, and any other row opens stock detail.
                        RxView.clicks(stockInfoLayout)
                                .throttleFirst(500, TimeUnit.MILLISECONDS)
                                .subscribe(new NextObserver<Unit>() {
                                    @Override
                                    public void onNext(Unit clickEvent) {
                                        super.onNext(clickEvent);
                                        if (data.isOtcEtfStock()) {
                                            //打开基金h5
                                            CommonWebViewActivity.start(mActivity, "",
                                                    HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + data.getETFSinId()));
                                        } else {
                                            //美股开关
                                            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.NO_US_STOCK)
                                                    && data.getStock() != null && data.getStock().isUSStock()) {
                                            } else {
                                                StockDetailActivity.startActivity(mActivity, data.getStock());
                                            }
                                        }
                                    }
                                });

                        // Title colour reflects the read state kept by NewsReadManager, so read
                        // rows stay grey after being rebound.
                        if (NewsReadManager.getInstance().getReadState(data).isRead()) {
                            mNewsTitleTv.setTextColor(ResourceUtils.getColor(mActivity,
                                    R.color.dark_third_text_color));
                        } else {
                            mNewsTitleTv.setTextColor(ResourceUtils.getColor(mActivity,
                                    R.color.dark_default_text_color));
                        }
                        injector.itemView().setOnClickListener(v -> onNewsClick(data, mNewsTitleTv, v));
                        // Three or more images show the first three in the middle strip. One or
                        // two show only the first as a small thumbnail; for example, two images
                        // use just index 0. No images hide both image areas.
                        if (data.getImgList() != null && !data.getImgList().isEmpty()) {
                            if (data.getImgList().size() >= 3) {
                                // 三小图
                                mNewsTitleTv.setMaxLines(2);
                                mNewSmallIv.setVisibility(View.GONE);
                                newsMidLayout.setVisibility(View.VISIBLE);
                                mMid2Iv.setVisibility(View.GONE);
                                mMid3Iv.setVisibility(View.GONE);
                                ImageLoader.load(mActivity, data.getImgList().get(0),
                                        5, mMid1Iv);

                                // Net effect of this block: all three middle images are visible
                                // and loaded with a corner value of 5.
                                mMid2Iv.setVisibility(View.VISIBLE);
                                ImageLoader.load(mActivity, data.getImgList().get(1),
                                        5, mMid2Iv);

                                mMid3Iv.setVisibility(View.VISIBLE);
                                ImageLoader.load(mActivity, data.getImgList().get(2),
                                        5, mMid3Iv);
                            } else {
                                // 单小图
                                mNewSmallIv.setVisibility(View.VISIBLE);
                                ImageLoader.load(mActivity, data.getImgList().get(0), 5, mNewSmallIv);
                                newsMidLayout.setVisibility(View.GONE);
                                // With a thumbnail and no stock chip, the title may take three
                                // lines. Otherwise it is capped at two.
                                if (TextUtils.isEmpty(data.getStockName())) {
                                    mNewsTitleTv.setMaxLines(3);
                                } else {
                                    mNewsTitleTv.setMaxLines(2);
                                }
                            }
                        } else {
                            // 无图
                            mNewSmallIv.setVisibility(View.GONE);
                            newsMidLayout.setVisibility(View.GONE);
                            mNewsTitleTv.setMaxLines(2);
                        }

                        // 隐藏大图
                        mNewsBigIv.setVisibility(View.GONE);

                        // stockInfoLayout
                        if (!TextUtils.isEmpty(data.getStockName())) {
                            stockInfoLayout.setVisibility(View.VISIBLE);
                        } else {
                            stockInfoLayout.setVisibility(View.GONE);
                        }

                        //美股开关
                        boolean noUsStock = SingleManager.getFeatureStrategy().isSupportFeature(Feature.NO_US_STOCK);
                        if (noUsStock &&
                                data.getStock() != null && data.getStock().isUSStock()) {
                            mStockNameTv.setTextColor(ResourceUtils.getColor(R.color.flat));
                            mStockChgTv.setTextColor(ResourceUtils.getColor(R.color.flat));
                        } else {
                            mStockNameTv.setTextColor(MarketUtils
                                    .getPriceColor(data.getStockChgValue()));
                            mStockChgTv.setTextColor(MarketUtils
                                    .getPriceColor(data.getStockChgValue()));
                        }

                        // A news type of 3 shows the pinned label from resources, ahead of any
                        // tag. A row with neither has no label.
                        if (data.getNewsType() == 3) {
                            // 置顶消息
                            mNewsLabelTv.setText(getResources().getString(R.string.place_top));
                            mNewsLabelTv.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(data.getTag())) {
                            mNewsLabelTv.setVisibility(View.VISIBLE);
                            mNewsLabelTv.setText(data.getTag());
                        } else {
                            mNewsLabelTv.setVisibility(View.GONE);
                        }

                        if (TextUtils.isEmpty(data.getSource())) {
                            mNewsSourceTv.setVisibility(View.GONE);
                        } else {
                            mNewsSourceTv.setVisibility(View.VISIBLE);
                        }

                        mNewsTitleTv.setText(data.getTitle());
                        mStockNameTv.setText(data.getStockName());
                        if (noUsStock &&
                                data.getStock() != null && data.getStock().isUSStock()) {
                            mStockChgTv.setText("--");
                        } else {
                            mStockChgTv.setText(data.getStockChg());
                        }
                        mNewsSourceTv.setText(data.getSource());
                        mNewsTimesTv.setText(
                                DateUtil.getNewsPublishTime(data.getPublishTime()));
                        ImageView imageView = injector.findViewById(R.id.aiView);
                        // The AI view is bound with this fragment and the row's news id.
                        AiViewHelper.bindAiView(imageView, RecommendNewsFlash.this, data.getNewsId());
                    }
                })
                .attachTo(newsRecyclerView);
        adapter.updateData(displayItems);
    }

    /**
     * 监听视口内的股票
     */
    private void watchRelatedStocks(int firstVisibleIndex, int lastVisibleIndex) {
        List<Stock> stocks = new ArrayList<>();
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            if (i >= adapter.getItemCount()) {
                continue;
            }
            if (adapter.getItem(i) instanceof NewsBean) {
                NewsBean newsBean = (NewsBean) adapter.getItem(i);
                if (newsBean == null) {
                    continue;
                }
                if (newsBean.getRelationStocks() == null
                        || newsBean.getRelationStocks().isEmpty()) {
                    continue;
                }
                if (newsBean.isOtcEtfStock()) {
                    continue;
                }
                stocks.add(newsBean.getStock());
            }
        }

        if (stocks.isEmpty()) {
            return;
        }

        // 按市场分组
        List<Stock> hkStocks = new ArrayList<>();
        List<Stock> usStocks = new ArrayList<>();
        List<Stock> hsStocks = new ArrayList<>();
        // Stocks are grouped by the first market check that matches: US, then HK, then HS. A null
        // stock, or one matching none of these, is dropped.
        for (Stock stock : stocks) {
            if (stock == null) {
                continue;
            }
            if (stock.isUSStock()) {
                usStocks.add(stock);
            } else if (stock.isHKStock()) {
                hkStocks.add(stock);
            } else if (stock.isHSStock()) {
                hsStocks.add(stock);
            }
        }

        //美股开关
        boolean noUsStock = SingleManager.getFeatureStrategy().isSupportFeature(Feature.NO_US_STOCK);
        if (noUsStock) {
            // With NO_US_STOCK on, US stocks are never watched, which can leave streamList empty.
            usStocks.clear();
        }

        List<Observable<RealtimeStream>> streamList = new ArrayList<>();
        if (!hkStocks.isEmpty()) {
            // One realtime stream is built per non-empty market, using the user's quote permission
            // for that market.
            RealtimeStream hkPriceStream = QuoteManager.buildRealtimeStream(hkStocks, 1,
                    false, SingleManager.getUserInfo().getHKQuotePermission());
            Observable<RealtimeStream> quoteLoader = QuoteModelHelper.getQuoteManager().beginWatchStream(hkPriceStream);
            streamList.add(quoteLoader);
        }
        if (!usStocks.isEmpty()) {
            RealtimeStream usPriceStream = QuoteManager.buildRealtimeStream(usStocks, 1,
                    false, SingleManager.getUserInfo().getUSQuotePermission());
            Observable<RealtimeStream> quoteLoader = QuoteModelHelper.getQuoteManager().beginWatchStream(usPriceStream);
            streamList.add(quoteLoader);
        }

        if (!hsStocks.isEmpty()) {
            RealtimeStream hsPriceStream = QuoteManager.buildRealtimeStream(hsStocks, 1,
                    false, SingleManager.getUserInfo().getHSQuotePermission());
            Observable<RealtimeStream> quoteLoader = QuoteModelHelper.getQuoteManager().beginWatchStream(hsPriceStream);
            streamList.add(quoteLoader);
        }

        // If no stream was built, the previous watch is left running.
        if (streamList.isEmpty()) {
            return;
        }

        // Only one watch is kept, so the old subscription is disposed before the merged one
        // replaces it.
        if (realtimeDisposable != null && !realtimeDisposable.isDisposed()) {
            realtimeDisposable.dispose();
        }
        // mergeArrayDelayError holds back an error from one market's stream until the others
        // finish. The subscription ends at the STOP lifecycle event. The quote changes are applied
        // in doOnNext, after observeOn, so they and onQuoteUpdate run on the main thread.
        realtimeDisposable = Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) streamList.toArray(new Observable[0]))
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(RecommendNewsFlash::hasQuoteInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stream -> applyQuoteChanges(firstVisibleIndex, lastVisibleIndex, stream))
                .subscribe(this::onQuoteUpdate, this::onWatchError);
    }

    /**
     * Lets only streams that carry at least one quote reach the main-thread handlers.
     */
    private static boolean hasQuoteInfos(RealtimeStream stream) {
        return stream.getInfos() != null && !stream.getInfos().isEmpty();
    }

    /**
     * 应用行情数据变更
     */
    private void applyQuoteChanges(int firstVisibleIndex, int lastVisibleIndex, RealtimeStream stream) {
        // The indices are the window given when the watch started, not the current viewport. Rows
        // that move in later are not updated by this subscription.
        List<QuoteInfo> infos = stream.getInfos();
        if (infos == null || infos.isEmpty()) {
            return;
        }

        for (QuoteInfo quoteInfo : stream.getInfos()) {
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                if (i >= adapter.getItemCount()) {
                    continue;
                }
                if (adapter.getItem(i) instanceof NewsBean) {
                    NewsBean newsBean = (NewsBean) adapter.getItem(i);
                    if (newsBean == null) {
                        continue;
                    }
                    if (newsBean.getRelationStocks() == null
                            || newsBean.getRelationStocks().isEmpty()) {
                        continue;
                    }
                    // Only the first relation stock of a row is matched by stock id.
                    NewsBean.RelationStock relationStock = newsBean.getRelationStocks().get(0);
                    if (TextUtils.equals(quoteInfo.getStock().getId(), relationStock.getStockId())) {
                        // The rate of change is scaled by 100 and truncated to an int. For
                        // example, a roc of 1.237 becomes 123.7 and is stored as 123.
                        relationStock.setChg((int) (quoteInfo.getQuote_data().getRoc() * 100));
                    }
                }
            }
        }
    }

    private void onQuoteUpdate(RealtimeStream stream) {
        // applyQuoteChanges has already changed the row data in doOnNext, so a full rebind is
        // enough to show the new values.
        adapter.notifyDataSetChanged();
    }

    private void onWatchError(Throwable e) {
        // After an error the merged subscription ends, so quotes stop until the next idle scroll
        // starts a new watch.
        YXLog.e(TAG, e.getLocalizedMessage());
    }

    /**
     * 初始化 banner
     */
    private void setupBanner(CustomBanner banner) {
        // The page adapter reads from the shared bannerDataList. The scale and auto-turn overrides
        // defer to the interface defaults.
        banner.setPages(new CustomBanner.BannerPageAdapter<BannerData>() {

            @Override
            public float getPageScale(int position) {
                return CustomBanner.BannerPageAdapter.super.getPageScale(position);
            }

            @Override
            public boolean isAutoTurn() {
                return CustomBanner.BannerPageAdapter.super.isAutoTurn();
            }

            @Override
            public View createPageView(Context context, int index) {
                // Page views are inflated with no parent, so the banner attaches them itself.
                return LayoutInflater.from(context).inflate(R.layout.item_info_news_banner, null);
            }

            @Override
            public void bindPage(Context context, View view, int position, BannerData data) {
                ImageView ivBanner = view.findViewById(R.id.banner_image_iv);
                TextView tvTag = view.findViewById(R.id.banner_tag_tv);
                TextView tvName = view.findViewById(R.id.banner_name_tv);
                if (data != null) {
                    if (TextUtils.isEmpty(data.getTag())) {
                        tvTag.setVisibility(View.GONE);
                    } else {
                        tvTag.setVisibility(View.VISIBLE);
                        // The tag is shown only when present, after passing through
                        // StringTrimUtil.truncate with a limit of 12.
                        tvTag.setText(StringTrimUtil.truncate(data.getTag(), 12));
                    }
                    tvName.setText(data.getBannerTitle());
                    // The image gets 4dp rounded corners and a placeholder drawable while it
                    // loads.
                    ImageLoader.loadRounded(mActivity, data.getPictureUrl(), UIUtil.dip2px(4), R.drawable.banner_placeholder_4_1, ivBanner);
                }
            }


        }, bannerDataList);

        banner.setOnPageStateChangeListener(new CustomBanner.BannerPageChangeListener() {

            @Override
            public void onPageClickedObject(int position, Object model) {
                onPageClicked(position, (BannerData) model);
            }

            @Override
            public void onPageScrolledObject(int position, Object model) {
                onPageScrolled(position, (BannerData) model);
            }

            public void onPageScrolled(int position, BannerData data) {
            }

            public void onPageClicked(int position, BannerData data) {
                // A click passes the banner's jump type, target URL and news id to
                // MarketUtils.handleAdBanner. Page scrolls are ignored.
                MarketUtils.handleAdBanner(mActivity, data.getNewsJumpType(), data.getStepUrl(), data.getNewsId());
            }
        });
        // This ten-second interval is only a default. setBannerData runs after it and sets the
        // final turning mode when there is data.
        banner.startTurning(10000);
        banner.notifyDataSetChanged();
    }

    /**
     * 绑定 banner 条目
     */
    private void bindBanner(BannerListBean data, IViewInjector injector) {
        // Each bind of the banner row fully re-creates the banner's size, pages and data from the
        // holder's list.
        bindBannerView(injector, data.getBannerDataList());
    }

    /**
     * 初始化 banner 控件并填充数据
     */
    private void bindBannerView(IViewInjector injector, List bannerDataList) {
        CustomBanner banner = injector.findViewById(R.id.banner);
        // In order: start at 5 s, size the view, set up pages (turning at 10 s), then apply the
        // data. For a non-empty list setBannerData has the last word; for an empty one the banner
        // is hidden with the 10 s call from setupBanner still in effect.
        banner.startTurning(5000);
        setBannerSize(banner); // 按 2:5 的宽高比设置尺寸
        setupBanner(banner);

        setBannerData(banner, bannerDataList);
    }

    /**
     * banner view 数据 set 入口
     */
    private void setBannerData(CustomBanner banner, List bannerDataList) {
        //banner数据
        if (bannerDataList != null && !bannerDataList.isEmpty()) {
            // The banner's own list is refilled here from the holder's list before the banner is
            // told its data changed.
            banner.setVisibility(View.VISIBLE);
            this.bannerDataList.clear();
            this.bannerDataList.addAll(bannerDataList);

            //只有一张banner时关闭轮播
            int bannerSum = bannerDataList.size();
            // A single banner has auto-turning stopped, swiping disabled and no indicator. Two or
            // more turn every 5 s with the ordinary indicator.
            if (bannerSum == 1) {
                banner.stopTurning();
                banner.setScroll(false);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
            } else {
                banner.startTurning(5000);
                banner.setScroll(true);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
            }
            banner.notifyDataSetChanged();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    private void loadNews(final boolean isRefresh, final boolean isLoadMore) {
        // Only one news request is kept in flight. A newer call cancels the older one, so its
        // response is never applied.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        if (!isLoadMore) {
            refreshLayout.setNoMoreData(false);

        }

        // Example: OPTIONAL_ZHT on and OPTIONAL_CN off gives langType 1. ZHT off gives 0 whatever
        // CN is, and both on also give 0.
        int langType = 0;
        //繁体自选股
        boolean showOptionalZht = SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT);
        //简体自选股
        boolean showOptionalCn = showOptionalZht && SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN);
        if (showOptionalZht && !showOptionalCn) {
            langType = 1;
        }

        // bindToLifecycle ties the request to the fragment lifecycle. The tab id, cursor and
        // language type are sent as query inputs.
        new InformationLoader().getRecommendFlashNews(tabId, lastNewsId, lastPublishTime, langType).compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<RecommendNewsFlashResponse>>() {
                    @Override
                    public void onNext(BaseResponse<RecommendNewsFlashResponse> response) {
                        super.onNext(response);
                        // The request has delivered its result, so onVisibleChange no longer
                        // treats it as in flight.
                        loadDisposable = null;

                        if (response.isSuccess()) {
                            RecommendNewsFlashResponse data = response.getData();
                            List<NewsBean> newsBeans = data.getNewsBeanList();
                            if (newsBeans != null && !newsBeans.isEmpty()) {
                                // Every received item is reported to NewsTrackManager when one is
                                // registered, whether or not it is a first page.
                                for (NewsBean newsBean : newsBeans) {
                                    NewsTrackManager newsTrackManager = SingleManager
                                            .getSingle(NewsTrackManager.class);
                                    if (newsTrackManager != null) {
                                        newsTrackManager.track(newsBean.getNewsId(), newsBean.getAlgorithm());
                                    }
                                }
                                // A first page replaces the list and is cached per tab for the
                                // next restoreFromCache.
                                if (!isLoadMore) {
                                    //列表数据更新
                                    newsList.clear();
                                    newsList.addAll(newsBeans);
                                    // 使用 sp 缓存数据
                                    NewsCache.saveNewsRecommendFlash(newsBeans, tabId);
                                } else {
                                    //间隔的小白线清空
                                    clearHistoryLines();
                                    //每次加载更多，设置小白线
                                    if (!newsList.isEmpty()) {
                                        // Example: with 20 rows loaded, a load-more marks the row
                                        // at index 19 as the history line and then appends the new
                                        // page after it.
                                        newsList.get(newsList.size() - 1).setHistoryLine(true);
                                    }
                                    //加入新数据
                                    newsList.addAll(newsBeans);
                                }
                                // 触发列表刷新
                                rebuildItems(false);
                            } else if (!isLoadMore) {
                                // 清空列表
                                newsList.clear();
                                rebuildItems(false);
                            }

                            if (isRefresh) {
                                // 仅遍历条目，不做修改
                                for (int index = 0; index < displayItems.size(); index++) {
                                    Object object = displayItems.get(index);
                                }
                            }

                            refreshLayout.finishRefresh();
                            // The no-more-data flag is passed as true only when the news list is
                            // null. An empty list still counts as more data possible.
                            refreshLayout.finishLoadMore(true, newsBeans == null);
                        } else {
                            // A non-success response keeps the current rows and ends load-more as
                            // failed.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The handle is stored so that loadNews and onVisibleChange can cancel
                        // this request.
                        loadDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        loadDisposable = null;
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // An empty adapter shows the error view when online and the timeout view
                        // when offline.
                        if (adapter.getItemCount() == 0) {
                            if (NetUtil.isNetWorkConnected(getContext())) {
                                showErrorState();
                            } else {
                                showTimeoutState();
                            }
                        }
                        // 更新列表空状态
                        rebuildItems(true);
                    }
                });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        //触发加载更多赋值分页标记
        if (!newsList.isEmpty()) {
            // The cursor comes from the last loaded row. With an empty list it keeps its current
            // value, so a null cursor fetches the first page as a load-more.
            lastNewsId = newsList.get(newsList.size() - 1).getNewsId();
            lastPublishTime = newsList.get(newsList.size() - 1).getPublishTime();
        }
        loadNews(false, true);
    }

    private void refreshData() {
        // Shared first-page entry for pull-to-refresh, the reload action and onVisibleChange.
        reloadNews(false, false);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshData();
    }

    @Override
    public void scrollToTopAndRefresh() {
        // 滚动至顶部，执行自动刷新
        if (newsRecyclerView != null && refreshLayout != null) {
            // autoRefresh plays the pull animation and reaches onRefresh through the listener set
            // in initBaseView.
            newsRecyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void scrollToTopAndReload() {
        if (newsRecyclerView == null) {
            return;
        }

        // 滚动至顶部，重新加载
        newsRecyclerView.scrollToPosition(0);
        reloadNews(false, false);
    }

    /**
     * Load-more is enabled only in the success state. Every other state turns it off so the footer
     * cannot request a page with nothing shown.
     */
    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showSuccessState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }

    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }
}
