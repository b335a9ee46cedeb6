/*
 * Shows a recommended-news feed in one RecyclerView, with an optional banner row and a scrolling
 * flash-news strip above the news items. initBaseView builds the adapter and first fills the list
 * from the shared-preferences cache. The first time the page becomes visible, refreshData asks the
 * network for the first news page, the flash news and the banners. Each response writes into
 * newsList, flashNews or bannerListBean, and rebuildDisplayList then merges them into displayList,
 * the list the adapter shows. Paging uses requestBody's top flag and lastScore cursor. When
 * scrolling stops, realtime quotes are watched for the news rows on screen. A Handler-posted task
 * and a ValueAnimator drive the flash strip.
 */
package com.fentalor.stock.module.information.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import news.NewsReadManager;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.api.request.CommendNewsRequestBody;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsResponse;
import com.fentalor.stock.module.information.bean.FlashNewsBean;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.BannerListBean;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.NewsTrackManager;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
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
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import text.StringTrimUtil;

import info.NewsLanguage;
import info.TabListener;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import tabs.TabScrollable;

import com.trello.rxlifecycle4.android.FragmentEvent;

import observer.ResponseObserver;

import ai.AiViewHelper;

/**
 * Recommended news main fragment
 * Shows banner ad, flash news, and news feed
 */
public class RecommendMainFragment extends BaseFragment implements TabScrollable, OnRefreshLoadMoreListener, TabListener {

    /**
     * The banner slot of the news pages.
     */
    private static final int NEWS_BANNER_PAGE = 3;

    /**
     * Holds the success, empty, error, timeout and loading views; its reload button runs
     * onReloadClick.
     */
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView newsRecyclerView;

    // News data
    private List bannerList = new ArrayList();
    /**
     * Mixed rows in display order: an optional BannerListBean, then the flashNews object, then
     * every NewsBean. The adapter picks an item layout by each element's class.
     */
    private List displayList = new ArrayList();
    /**
     * News items in feed order: the first page replaces them and each load-more page is appended.
     * The news binder finds the last item by identity against this list.
     */
    private List<NewsBean> newsList = new ArrayList<>();
    /**
     * One instance is kept for the fragment's life and put into displayList itself, so
     * bindFlashNews and flashScrollTask read the same list the flash responses set.
     */
    private FlashNewsBean flashNews = new FlashNewsBean();
    /**
     * Null when there are no banners, which drops the banner row from displayList.
     */
    private BannerListBean bannerListBean;
    /**
     * Paging state sent with each news request: top=true asks for the first page, and for later
     * pages lastScore carries the score of the last item already received.
     */
    private CommendNewsRequestBody requestBody = new CommendNewsRequestBody(true);

    // Quote detail related (visible range price subscription)
    private Disposable streamDisposable;

    /**
     * Built once in setupNewsAdapter; later updates change displayList in place and call
     * notifyDataSetChanged without passing a new list.
     */
    private SlimAdapter newsAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Inclusive adapter range last watched for quotes. prevLastPosition starting at -1 makes the
     * first idle scroll state count as a new range.
     */
    private int prevFirstPosition = 0;
    protected int prevLastPosition = -1;

    // Cache and network control
    protected boolean hasCache = false;
    /**
     * Subscription of the news request in flight, set in onSubscribe and cleared when it answers.
     * A new loadNews disposes it first, so only one page request runs at a time.
     */
    private Disposable newsDisposable;
    /**
     * Replaced in onCreate by NewsLanguage.getLangType(). It is sent with news requests, stored
     * with the news cache, and decides getLangFilter.
     */
    private int langType = Global.getAppLangType();
    private int listType = 1;

    // Flash news scroll (fixed layout manager)
    protected int itemHeightPx = UIUtil.dip2px(68);
    /**
     * Delay between flash steps (5 s); each step animates for animDurationMs (1 s).
     */
    protected long flashIntervalMs = 5000;
    protected long animDurationMs = 1000;
    private SlimAdapter flashAdapter;
    /**
     * Vertical scrolling is switched off so the user cannot drag the strip; only scrollFlashByOne
     * moves it.
     */
    private LinearLayoutManager fixedLayoutManager = null;

    // Set once the first visible refresh has run; reset when the view is destroyed
    private boolean hasRequested = false;

    /**
     * Resetting hasRequested makes the next visible change after a new view is created run a
     * network refresh again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasRequested = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_main;
    }

    /**
     * Order matters: setupNewsAdapter must run before loadCachedData, because the cache step calls
     * newsAdapter.notifyDataSetChanged.
     */
    @Override
    protected void initBaseView(View mContentView) {
        super.initBaseView(mContentView);

        stateLayout = mContentView.findViewById(R.id.state_layout);
        refreshLayout = mContentView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        newsRecyclerView = mContentView.findViewById(R.id.mNewsRecyclerView);
        layoutManager = new RecyclerViewLinearLayoutManager(getContext());
        // The flash strip gets this manager inside bindFlashNews; it is kept as a field so
        // scrollFlashByOne can find and move the visible flash.
        fixedLayoutManager = new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        newsRecyclerView.setLayoutManager(layoutManager);
        // Keeps row children from taking focus, so the RecyclerView itself holds it.
        newsRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        setupNewsAdapter();

        // RecyclerView scroll listener: subscribe to visible price
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // NO_POSITION means nothing is laid out, e.g. an empty list, so nothing is
                    // watched and the stored range stays.
                    if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Visible ranges are inclusive: watchVisibleQuotes covers its "to"
                    // index. prevLastPosition starts at -1, so the first idle state always takes
                    // this branch. When the new range does not touch the previous one, the whole
                    // new range is watched.
                    if (firstVisibleItemPosition > prevLastPosition || lastVisibleItemPosition < prevFirstPosition) {
                        // No overlap
                        prevLastPosition = lastVisibleItemPosition;
                        prevFirstPosition = firstVisibleItemPosition;
                        watchVisibleQuotes(firstVisibleItemPosition, lastVisibleItemPosition);
                    } else {
                        // Overlap: the whole range is watched, since a new watch replaces the old
                        if (lastVisibleItemPosition != prevLastPosition) {
                            watchVisibleQuotes(firstVisibleItemPosition, lastVisibleItemPosition);
                            prevLastPosition = lastVisibleItemPosition;
                            prevFirstPosition = firstVisibleItemPosition;
                        }
                    }
                }
            }
        });

        // Reload click event
        stateLayout.setOnReloadListener(this::onReloadClick);

        loadCachedData();
    }

    /**
     * Registers three row types, keyed by the class of each displayList element: banner, flash
     * strip and news item. The adapter is then attached and given displayList.
     */
    private void setupNewsAdapter() {
        newsAdapter = SlimAdapter.create()
                .register(R.layout.item_information_banner, BannerListBean.class, new SlimInjector<BannerListBean>() {
                    @Override
                    public void onInject(BannerListBean data, IViewInjector injector) {
                        // Each bind of the banner row sizes the banner, sets its pages and
                        // refreshes its data from this bean's list.
                        bindBanner(injector, data.getBannerDataList());
                    }
                })
                .register(R.layout.item_flash_news_tab, FlashNewsBean.class, (data, injector) -> bindFlashNews(data, injector))
                .register(R.layout.item_news, NewsBean.class, new SlimInjector<NewsBean>() {
                    @Override
                    public void onInject(NewsBean data, IViewInjector injector) {

                        // The last news item gets a 30dp bottom margin and no divider. The check
                        // compares by identity with newsList's last element.
                        View divideLine = injector.findViewById(R.id.news_line_view);
                        View refresh = injector.findViewById(R.id.ll_news_refresh);
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) injector.itemView().getLayoutParams();
                        if (data == newsList.get(newsList.size() - 1)) {
                            layoutParams.setMargins(0, 0, 0, UIUtil.dip2px(30));
                            divideLine.setVisibility(View.GONE);
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                            divideLine.setVisibility(View.VISIBLE);
                        }

                        // The refresh link shows only on the item marked as the history line,
                        // which is the last item before an appended page. It scrolls to the top
                        // and starts a pull-to-refresh.
                        refresh.setOnClickListener(v -> onRefreshClick(v));
                        if (data.isHistoryLine()) {
                            refresh.setVisibility(View.VISIBLE);
                            // On the history-line item the divider is hidden even when the item is
                            // not last.
                            divideLine.setVisibility(View.GONE);
                        } else {
                            refresh.setVisibility(View.GONE);
                        }

                        TextView titleTv = injector.findViewById(R.id.news_title_tv);
                        ImageView newsSmallIv = injector.findViewById(R.id.news_small_iv);
                        View stockInfoLl = injector.findViewById(R.id.stock_info_ll);

                        TextView stockNameTv = injector.findViewById(R.id.stock_name_tv);
                        TextView stockChgTv = injector.findViewById(R.id.stock_chg_tv);
                        ImageView newsBigIv = injector.findViewById(R.id.news_big_iv);

                        View newsMidLl = injector.findViewById(R.id.news_mid_ll);
                        ImageView mid1Iv = injector.findViewById(R.id.news_mid_1_iv);
                        ImageView mid2Iv = injector.findViewById(R.id.news_mid_2_iv);
                        ImageView mid3Iv = injector.findViewById(R.id.news_mid_3_iv);

                        TextView newsLabelTv = injector.findViewById(R.id.news_label_tv);
                        TextView newsSourceTv = injector.findViewById(R.id.news_source_tv);
                        TextView newsTimesTv = injector.findViewById(R.id.news_times_tv);

                        View closeView = injector.findViewById(R.id.news_close_view);
                        closeView.setVisibility(View.INVISIBLE);

                        // throttleFirst keeps only the first tap in any 500 ms, so a double tap
                        // opens one detail page.
                        com.jakewharton.rxbinding4.view.RxView.clicks(stockInfoLl)
                                .throttleFirst(500, TimeUnit.MILLISECONDS)
                                .subscribe(new NextObserver<Unit>() {
                                    @Override
                                    public void onNext(Unit clickEvent) {
                                        super.onNext(clickEvent);
                                        // OTC ETF items open a web fund detail page built from the
                                        // ETF id instead of the native stock page.
                                        if (data.isOtcEtfStock()) {
                                            // Open OTC funds
                                            CommonWebViewActivity.start(
                                                    mActivity, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + data
                                                            .getETFSinId()));

                                        } else {
                                            if (SingleManager.getFeatureStrategy()
                                                    .isSupportFeature(Feature.NO_US_STOCK)) {
                                                if (data.getStock() != null && data.getStock().isUSStock()) {
                                                    // U.S. stocks are not opened when the feature excludes them
                                                    return;
                                                }
                                            }
                                            StockDetailActivity.startActivity(mActivity, data.getStock());
                                        }
                                    }
                                });

                        // Read items get the tertiary text color and unread ones the default
                        // color. onItemClick sets the read color at once without a rebind.
                        if (NewsReadManager.getInstance().getReadState(data).isRead()) {
                            titleTv.setTextColor(ResourceUtils.getColor(mActivity, R.color.dark_third_text_color));
                        } else {
                            titleTv.setTextColor(ResourceUtils.getColor(mActivity, R.color.dark_default_text_color));
                        }

                        injector.itemView().setOnClickListener(view -> onItemClick(data, titleTv, view));

                        // Three or more images: the first three are shown in the middle strip and
                        // the title gets 2 lines. One or two images: only the first is shown
                        // small, and the title gets 2 lines if a stock name is shown, else 3. No
                        // images: both image areas hidden, 2 lines.
                        List<String> imgUrls = data.getImgList();
                        if (imgUrls != null && !imgUrls.isEmpty()) {
                            if (imgUrls.size() >= 3) {
                                titleTv.setMaxLines(2);
                                newsSmallIv.setVisibility(View.GONE);
                                newsMidLl.setVisibility(View.VISIBLE);
                                // mid2 and mid3 are hidden here and made visible again below
                                // before their images load.
                                mid2Iv.setVisibility(View.GONE);
                                mid3Iv.setVisibility(View.GONE);
                                String url = imgUrls.get(0);
                                ImageLoader.load(mActivity, url, 5, mid1Iv);
                                mid2Iv.setVisibility(View.VISIBLE);
                                String url2 = imgUrls.get(1);
                                ImageLoader.load(mActivity, url2, 5, mid2Iv);
                                mid3Iv.setVisibility(View.VISIBLE);
                                String url3 = imgUrls.get(2);
                                ImageLoader.load(mActivity, url3, 5, mid3Iv);
                            } else {
                                newsSmallIv.setVisibility(View.VISIBLE);
                                String url = imgUrls.get(0);

                                ImageLoader.load(mActivity, url, 5, newsSmallIv);
                                newsMidLl.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(data.getStockName())) {
                                    titleTv.setMaxLines(2);
                                } else {
                                    titleTv.setMaxLines(3);
                                }
                            }
                        } else {
                            newsSmallIv.setVisibility(View.GONE);
                            newsMidLl.setVisibility(View.GONE);
                            titleTv.setMaxLines(2);
                        }

                        // The big image is always hidden in this feed.
                        newsBigIv.setVisibility(View.GONE);
                        // The related-stock chip shows only when the item has a stock name.
                        if (!TextUtils.isEmpty(data.getStockName())) {
                            stockInfoLl.setVisibility(View.VISIBLE);
                        } else {
                            stockInfoLl.setVisibility(View.GONE);
                        }
                        // With NO_US_STOCK on, a U.S. stock gets the flat color and "--" as its
                        // change below; other stocks are colored by the sign of their change value
                        // through MarketUtils.getPriceColor.
                        if (SingleManager.getFeatureStrategy()
                                .isSupportFeature(Feature.NO_US_STOCK)) {
                            if (data.getStock() != null && data.getStock().isUSStock()) {
                                // U.S. stocks are shown in the neutral color when the feature excludes them
                                stockNameTv.setTextColor(ResourceUtils.getColor(R.color.flat));
                                stockChgTv.setTextColor(ResourceUtils.getColor(R.color.flat));
                            } else {
                                stockNameTv.setTextColor(MarketUtils.getPriceColor(data.getStockChgValue()));
                                stockChgTv.setTextColor(MarketUtils.getPriceColor(data.getStockChgValue()));
                            }
                        } else {
                            stockNameTv.setTextColor(MarketUtils.getPriceColor(data.getStockChgValue()));
                            stockChgTv.setTextColor(MarketUtils.getPriceColor(data.getStockChgValue()));
                        }
                        // newsType 3 shows the "place top" label, which takes precedence over the
                        // item's own tag; with neither, the label is hidden.
                        if (data.getNewsType() == 3) {//Place at top
                            newsLabelTv.setText(getResources().getString(R.string.place_top));
                            newsLabelTv.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(data.getTag())) {
                                newsLabelTv.setVisibility(View.VISIBLE);
                                newsLabelTv.setText(data.getTag());
                            } else {
                                newsLabelTv.setVisibility(View.GONE);
                            }
                        }
                        // The source view is hidden for an empty source, so no blank space is left
                        // beside the time.
                        if (TextUtils.isEmpty(data.getSource())) {
                            newsSourceTv.setVisibility(View.GONE);
                        } else {
                            newsSourceTv.setVisibility(View.VISIBLE);
                        }

                        titleTv.setText(data.getTitle());
                        stockNameTv.setText(data.getStockName());
                        if (SingleManager.getFeatureStrategy()
                                .isSupportFeature(Feature.NO_US_STOCK)) {
                            if (data.getStock() != null && data.getStock().isUSStock()) {
                                // U.S. stock change is hidden when the feature excludes them
                                stockChgTv.setText("--");
                            } else {
                                stockChgTv.setText(data.getStockChg());
                            }
                        } else {
                            stockChgTv.setText(data.getStockChg());
                        }
                        newsSourceTv.setText(data.getSource());
                        // The publish time is formatted by DateUtil.getNewsPublishTime.
                        newsTimesTv.setText(DateUtil.getNewsPublishTime(data.getPublishTime()));
                        
                        ImageView aiView = injector.findViewById(R.id.aiView);
                        // The AI view is bound per item by news id, with this fragment passed as
                        // its host.
                        AiViewHelper.bindAiView(aiView,RecommendMainFragment.this, data.getNewsId());

                    }
                })
                .attachTo(newsRecyclerView);
        // displayList may already hold nothing here; loadCachedData fills it right after.
        newsAdapter.updateData(displayList);
    }

    /**
     * 设置Banner页适配器
     */
    private void setupBannerPages(CustomBanner banner) {
        // Each banner page inflates item_info_news_banner and shows the tag (cut to 12 characters
        // by StringTrimUtil.truncate), the title and the picture with a 4dp-corner placeholder. A
        // null item leaves the inflated view unbound.
        CustomBanner.BannerPageAdapter bannerAdapter = new CustomBanner.BannerPageAdapter<BannerData>() {
            @Override
            public View createView(Context context, int position) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_news_banner, null);
            }

            @Override
            public void bindItem(Context context, View view, int position, BannerData data) {
                ImageView imageIv = view.findViewById(R.id.banner_image_iv);
                TextView tagTv = view.findViewById(R.id.banner_tag_tv);
                TextView nameTv = view.findViewById(R.id.banner_name_tv);
                if (data != null) {
                    if (TextUtils.isEmpty(data.getTag())) {
                        tagTv.setVisibility(View.GONE);
                    } else {
                        tagTv.setVisibility(View.VISIBLE);
                        tagTv.setText(StringTrimUtil.truncate(data.getTag(), 12));
                    }
                    nameTv.setText(data.getBannerTitle());
                    String iconUrl = data.getPictureUrl();
                    ImageLoader.loadWithPlaceholder(mActivity, iconUrl, UIUtil.dip2px(4), R.drawable.banner_placeholder_4_1, imageIv);
                }
            }
        };


        // The pages read bannerList, the field that updateBanner refills before each
        // notifyDataSetChanged.
        banner.setPages(bannerAdapter, bannerList);

        banner.setOnPageStateChangeListener(new CustomBanner.BannerPageChangeListener<BannerData>() {
            public void onPageScrolled(int position, BannerData bannerData) {

            }

            @Override
            public void onPageSelected(int position, BannerData bannerData) {
                onBannerClick(position, bannerData);
            }

            @Override
            public void onPageUnselected(int position, BannerData bannerData) {
                onPageScrolled(position, bannerData);
            }

            public void onBannerClick(int position, BannerData bannerData) {
                // The jump type, step URL and news id of the banner are handed to
                // MarketUtils.handleAdBanner, which decides where to go.
                MarketUtils.handleAdBanner(mActivity,
                        bannerData.getNewsJumpType(),
                        bannerData.getStepUrl(),
                        bannerData.getNewsId());
            }
        });


        banner.startTurning(10000);
        banner.notifyDataSetChanged();
    }


    /**
     * Sizes the banner to the screen width at a 5:2 ratio, e.g. a 1080 px wide screen gives a 432
     * px high banner.
     */
    private void sizeBanner(CustomBanner banner) {
        int screenWidth = UIUtil.getWindowScreenWidth(mActivity);
        int height = (int) (screenWidth * 2.0 / 5);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(screenWidth, height);
        banner.setLayoutParams(params);
    }

    /**
     * An empty or null list hides the banner. A single banner stops auto-turning, disables swiping
     * and hides the indicator. Two or more turn every 5 s with an indicator.
     */
    private void updateBanner(CustomBanner banner, List list) {
        if (list == null || list.isEmpty()) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
            bannerList.clear();
            bannerList.addAll(list);
            if (list.size() == 1) {
                banner.stopTurning();
                banner.setScroll(false);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
            } else {
                banner.startTurning(5000);
                banner.setScroll(true);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
            }
            banner.notifyDataSetChanged();
        }
    }


    /**
     * updateBanner runs last, so the turning state it sets depends on the item count.
     */
    private void bindBanner(IViewInjector injector, List list) {
        CustomBanner banner = injector.findViewById(R.id.banner);
        banner.startTurning(5000);
        sizeBanner(banner);

        setupBannerPages(banner);
        updateBanner(banner, list);
    }


    /**
     * data is the flashNews field itself, because rebuildDisplayList adds that object, so the code
     * below reads the list through the field.
     */
    private void bindFlashNews(FlashNewsBean data, IViewInjector injector) {
        if (data == null) {
            return;
        }
        if (data.getList() == null) {
            return;
        }
        RecyclerView recyclerView = injector.findViewById(R.id.express_recycle);
        // The inner adapter, snap helper and fixed layout manager are set up only on the first
        // bind of this RecyclerView; later binds only replace data.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(fixedLayoutManager);
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
            flashAdapter = SlimAdapter.create()
                    .register(R.layout.item_express_flash, NewsFlash.class,
                            (itemData, item) -> bindFlashItem(itemData, item)).attachTo(recyclerView);
        }
        // With 2 or more flashes the first is appended again: 5 flashes become 6 rows, so the last
        // step scrolls onto the copy and scrollFlashByOne then jumps back to row 0, which looks
        // the same.
        if (flashNews.getList() != null && flashNews.getList().size() >= 2) {
            // The first item is repeated at the end so the scroll can wrap around
            List loopList = new ArrayList(flashNews.getList());
            loopList.add(flashNews.getList().get(0));
            flashAdapter.updateData(loopList);
        } else {
            flashAdapter.updateData(flashNews.getList());
        }

        // Pending steps are removed before posting, so each bind leaves at most one step queued.
        // Nothing is posted for 0 or 1 flash.
        SingleManager.getHandlerTools().removeCallbacksFromUi(flashScrollTask);
        if (flashNews.getList() != null && flashNews.getList().size() > 1) {
            SingleManager.getHandlerTools().postDelayToUi(flashScrollTask, flashIntervalMs);
        }

    }

    /**
     * A tap on any flash asks the parent tab container to refresh through onExpressClick.
     */
    private void bindFlashItem(NewsFlash data, IViewInjector injector) {
        injector.text(R.id.info_express_title, data.getContent());
        injector.itemView().setOnClickListener(v -> onExpressClick(v));
    }

    private void onExpressClick(View v) {
        // Under any other parent the tap does nothing.
        if (getParentFragment() instanceof NewsInformationFragment) {
            ((NewsInformationFragment) getParentFragment()).refreshTab();
        }
    }

    /**
     * Marks the item read in NewsReadManager and opens the detail page with the news id and
     * algorithm. Type 1 and the empty title are passed as they stand.
     */
    private void onItemClick(NewsBean data, TextView newsTitleTv, View view) {
        NewsReadManager.getInstance().markAsRead(data);
        newsTitleTv.setTextColor(ResourceUtils.getColor(mActivity, R.color.dark_third_text_color));

        InfoDetailActivity.start(mActivity, "", 1, data.getNewsId(), data.getAlgorithm());
    }

    private void onRefreshClick(View v) {
        newsRecyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    /**
     * Shows the loading view, then starts the same three requests as a pull-to-refresh.
     */
    private void onReloadClick() {
        stateLayout.showLoadingView();
        refreshData();
    }

    /**
     * Clearing top keeps lastScore from the previous response, so the server continues after the
     * last item shown.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        requestBody.setTop(false);
        loadNews(false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshData();
    }

    /**
     * Scroll to top and refresh
     */
    @Override
    public void scrollToTopAndRefresh() {
        if (newsRecyclerView != null && refreshLayout != null) {
            newsRecyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Reset to top
     */
    @Override
    public void resetToTop() {
        if (newsRecyclerView == null) return;
        newsRecyclerView.scrollToPosition(0);
        requestBody.setTop(true);
        requestBody.setLastScore(null);
        loadNews(false);
        refreshLayout.setNoMoreData(false);
    }

    /**
     * Starts three independent requests. Each answer rebuilds displayList alone, so the rows can
     * change in any order.
     */
    private void refreshData() {
        requestNews(false);
        loadFlashNews();
        loadBanners();
    }

    /**
     * The news page's banners (slot NEWS_BANNER_PAGE), kept in the banner cache that the news pages
     * show first.
     */
    private void loadBanners() {
        // On success the list is cached even when null or empty. An empty list sets bannerListBean
        // to null, which removes the banner row on the next rebuild.
        new IPOLoader().getBanner(NEWS_BANNER_PAGE)
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<BannerResponse>>() {
                    @Override
                    public void onNext(BaseResponse<BannerResponse> response) {
                        if (response.isSuccess() && response.getData() != null) {
                            List<BannerData> banners = response.getData().getBannerList();
                            NewsCache.saveNewsBanner(banners);
                            bannerListBean = null;
                            if (banners != null && !banners.isEmpty()) {
                                bannerListBean = new BannerListBean();
                                bannerListBean.setBannerDataList(banners);
                            }
                            // With no news yet the banner is kept for the next news response.
                            // Rebuilding now would show the empty state over a list that may still
                            // be loading.
                            if (!newsList.isEmpty()) {
                                rebuildDisplayList(false);
                            }
                        }
                    }
                });
    }

    /**
     * Fills the flash strip with the latest news flashes of the 7-day list.
     */
    private void loadFlashNews() {
        // The time argument is the current time in seconds (milliseconds divided by 1000). The
        // other arguments are passed as they stand.
        new InformationLoader().getNewsFlashList(0, System.currentTimeMillis() / 1000L, 5, null, "hk",
                        SingleManager.getFeatureStrategy().getIncludeStockMkt(), 0)
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<NewsFlashListResponse>>() {
                    @Override
                    public void onNext(BaseResponse<NewsFlashListResponse> response) {
                        if (response.isSuccess() && response.getData() != null) {
                            // The list is replaced even when the response gives null, which
                            // removes the flash row on the next rebuild.
                            flashNews.setList(response.getData().getNewsFlashList());
                            if (!newsList.isEmpty()) {
                                rebuildDisplayList(false);
                            }
                        }
                    }
                });
    }


    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        // Becoming visible restarts the flash timer from a full interval when there are at least 2
        // flashes.
        if (isVisibleToUser) {
            if (flashNews.getList() != null && flashNews.getList().size() > 1) {
                SingleManager.getHandlerTools().removeCallbacksFromUi(flashScrollTask);
                SingleManager.getHandlerTools().postDelayToUi(flashScrollTask, flashIntervalMs);
            }
            // Only the first visible change after the view is created, or after a first page was
            // cancelled unanswered, triggers a network refresh; later ones only restart the timer.
            if (!hasRequested) {
                hasRequested = true;
                refreshData();
            }
        } else {
            SingleManager.getHandlerTools().removeCallbacksFromUi(flashScrollTask);
            // A pause cancels a news request in flight (bindToLifecycle): its spinners are
            // finished, and a first page is asked again when the page shows.
            if (newsDisposable != null && newsDisposable.isDisposed()) {
                newsDisposable = null;
                // A cancelled load-more (top false) keeps hasRequested true, so showing the page
                // again does not refresh. A cancelled first page sets it false so the next visible
                // change asks again.
                hasRequested = !requestBody.isTop();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before initBaseView, so loadCachedData compares the cache against the current
        // news language.
        langType = NewsLanguage.getLangType();
    }


    /**
     * Rebuilds rows as banner, flash strip, then news. With no news, isError picks the error view
     * over the empty view, and both turn off load-more. The flash row is added whenever its list
     * is not null, even if it is empty.
     */
    private void rebuildDisplayList(boolean isError) {
        displayList.clear();

        if (bannerListBean != null) {
            displayList.add(bannerListBean);
        }

        if (flashNews.getList() != null) {
            displayList.add(flashNews);
        }

        if (newsList.isEmpty()) {
            if (isError) {
                showErrorState();
            } else {
                showEmptyState();
            }

        } else {
            showSuccessState();

            displayList.addAll(newsList);
        }

        if (newsAdapter != null) {
            newsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the marker from every item before loadNews sets it on the current last item, so only
     * one history line shows.
     */
    private void clearHistoryLines() {
        for (NewsBean newsBean : newsList) {
            newsBean.setHistoryLine(false);
        }
    }

    /**
     * Fills the list before any network answer. The banner string is JSON of a BannerData list.
     * Cached news is used only when its stored language type equals langType. hasCache is set once
     * a string is present, even if it parses to an empty list. Flash news is not cached.
     */
    private void loadCachedData() {
        String newsBannerId = NewsCache.getNewsBannerId();
        if (!TextUtils.isEmpty(newsBannerId)) {
            hasCache = true;

            List bannerDataList = SingleManager.getGson().fromJson(newsBannerId, new TypeToken<List<BannerData>>() {
            }.getType());
            if (bannerDataList != null && !bannerDataList.isEmpty()) {
                if (bannerListBean == null) {
                    bannerListBean = new BannerListBean();
                    // Inserted at index 0 so the banner row stays above the news rows added below.
                    displayList.add(0, bannerListBean);
                }
                bannerListBean.setBannerDataList(bannerDataList);
            }
        }

        int newsRecommendLangTypeId = NewsCache.getNewsRecommendLangTypeId();
        String newsRecommendId = NewsCache.getNewsRecommendId();
        if (newsRecommendLangTypeId == langType && !TextUtils.isEmpty(newsRecommendId)) {
            hasCache = true;
            List cached = SingleManager.getGson().fromJson(newsRecommendId,
                    new TypeToken<List<NewsBean>>() {
                    }.getType());
            if (cached != null && cached.size() > 0) {
                newsList.clear();
                newsList.addAll(cached);
                displayList.addAll(newsList);
            }
        }

        // With any cache the success view shows at once; otherwise the state view is left as the
        // layout set it until a response arrives.
        if (hasCache) {
            newsAdapter.notifyDataSetChanged();
            stateLayout.showSuccessView();
        }
    }

    protected void showSuccessState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }

    /**
     * Empty, timeout and error views each turn off load-more so an empty page cannot start paging;
     * only the success view turns it back on.
     */
    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Resets paging to the first page and clears lastScore before the request. isRefresh only
     * decides whether the loading dialog wraps the request.
     */
    private void requestNews(boolean isRefresh) {
        requestBody.setTop(true);
        requestBody.setLastScore(null);
        loadNews(isRefresh);
        refreshLayout.setNoMoreData(false);
    }

    /**
     * Subscribe to realtime quotes of the stocks related to the news items in the given range
     */
    private void watchVisibleQuotes(int from, int to) {
        List<Stock> stockList = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            if (i < newsAdapter.getItemCount()) {
                Object object = newsAdapter.getItem(i);
                if (object instanceof NewsBean) {
                    NewsBean bean = (NewsBean) object;
                    if (bean != null && bean.getRelationStocks() != null
                            && !bean.getRelationStocks().isEmpty()) {
                        if (!bean.isOtcEtfStock()) {
                            stockList.add(bean.getStock());
                        }
                    }
                }
            }
        }

        if (stockList.isEmpty()) {
            return;
        }
        List usList = new ArrayList();
        List hkList = new ArrayList();
        List cnList = new ArrayList();
        // Only U.S., Hong Kong and A-share (isHSStock) stocks are watched; any other market is
        // dropped here.
        for (Stock obj : stockList) {
            if (obj != null) {
                if (obj.isUSStock()) {
                    usList.add(obj);
                } else if (obj.isHKStock()) {
                    hkList.add(obj);
                } else if (obj.isHSStock()) {
                    cnList.add(obj);
                }
            }
        }

        if (SingleManager.getFeatureStrategy()
                .isSupportFeature(Feature.NO_US_STOCK)) {
            // U.S. quotes are not watched when the feature excludes them
            usList.clear();
        }

        // One realtime stream is built per market, each with that market's quote permission of the
        // current user.
        List<Observable<RealtimeStream>> requests = new ArrayList<>();
        if (!hkList.isEmpty()) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(hkList, 1, false,
                    SingleManager.getUserInfo().getHKQuotePermission());
            Observable<RealtimeStream> hk = QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream);
            requests.add(hk);
        }
        if (!usList.isEmpty()) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(usList, 1, false,
                    SingleManager.getUserInfo().getUSQuotePermission());
            Observable<RealtimeStream> us = QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream);
            requests.add(us);
        }
        if (!cnList.isEmpty()) {
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(cnList, 1, false,
                    SingleManager.getUserInfo().getHSQuotePermission());
            Observable<RealtimeStream> cn = QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream);
            requests.add(cn);
        }
        if (requests.isEmpty()) {
            return;
        }
        // The previous watch is disposed only once a new one is ready, so a range without stocks
        // keeps the old watch.
        if (streamDisposable != null && !streamDisposable.isDisposed()) {
            streamDisposable.dispose();
        }
        Observable<RealtimeStream>[] sources = requests.toArray(new Observable[]{});
        // mergeArrayDelayError lets one market's error wait until the others finish. The watch
        // ends on the fragment's STOP event. Only successful data-source updates with quote infos
        // reach the main thread, where the change rates are written and then the list is redrawn.
        streamDisposable = Observable.mergeArrayDelayError(sources)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(s1 -> hasInfos(s1))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(s1 -> updateChangeRates(from, to, s1))
                .subscribe(s2 -> onStreamUpdate(s2),
                        t -> logError(t));
    }


    /**
     * Update news change rate
     */
    private void updateChangeRates(int from, int to, RealtimeStream s1) {
        if (s1.getInfos() == null || s1.getInfos().isEmpty()) {
            return;
        }
        for (QuoteInfo info : s1.getInfos()) {
            for (int i = from; i <= to; i++) {
                if (i < newsAdapter.getItemCount()) {
                    Object object = newsAdapter.getItem(i);
                    if (object instanceof NewsBean) {
                        NewsBean bean = (NewsBean) object;
                        if (bean == null
                                || bean.getRelationStocks() == null || bean.getRelationStocks().isEmpty()) {
                            continue;
                        }
                        NewsBean.RelationStock relationStock = bean.getRelationStocks().get(0);
                        if (TextUtils.equals(info.getStock().getId(), relationStock.getStockId())) {
                            relationStock.setChg((int) (info.getQuote_data().getRoc() * 100.0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws the whole list after updateChangeRates has changed the items in place.
     */
    private void onStreamUpdate(RealtimeStream s2) {
        newsAdapter.notifyDataSetChanged();
    }

    private static boolean hasInfos(RealtimeStream t) {
        return t.getInfos() != null && !t.getInfos().isEmpty();
    }

    private void logError(Throwable t) {
        YXLog.e(TAG, t.getLocalizedMessage());
    }

    /**
     * 加载资讯推荐数据
     */
    private void loadNews(boolean isShow) {
        // Disposing the previous request keeps a slow older page from landing after a newer one.
        if (newsDisposable != null && !newsDisposable.isDisposed()) {
            newsDisposable.dispose();
            newsDisposable = null;
        }

        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
        String includeStockMkt = featureStrategy.getIncludeStockMkt();
        // 1 when the ZHT option is supported and the CN option is not
        int needTraditional = (featureStrategy.isSupportFeature(Feature.OPTIONAL_ZHT)
                && !featureStrategy.isSupportFeature(Feature.OPTIONAL_CN)) ? 1 : 0;
        String langFilter = getLangFilter();

        Observable<BaseResponse<RecommendNewsResponse>> observable =
                new InformationLoader()
                        .getRecommendNewsList(requestBody, langType, langFilter, includeStockMkt, needTraditional)
                        .compose(bindToLifecycle());
        if (isShow) {
            observable = observable.compose(new WithLoading<>(mActivity));
        }
        observable.subscribe(new ResponseObserver<BaseResponse<RecommendNewsResponse>>() {

            @Override
            public void onNext(BaseResponse<RecommendNewsResponse> t) {
                super.onNext(t);
                newsDisposable = null;

                if (t.isSuccess()) {
                    List<NewsBean> newsBeanList = t.getData().getNewsBeanList();
                    if (newsBeanList == null || newsBeanList.isEmpty()) {
                        // An empty first page clears the feed, so rebuildDisplayList shows the
                        // empty state. An empty later page changes nothing.
                        if (requestBody.isTop()) {
                            newsList.clear();
                        }
                    } else {
                        for (NewsBean news : newsBeanList) {
                            // Every received item is reported with its id and algorithm, when a
                            // NewsTrackManager is registered.
                            NewsTrackManager newsTrackIdManager = SingleManager.getSingle(NewsTrackManager.class);
                            if (newsTrackIdManager != null) {
                                newsTrackIdManager.track(news.getNewsId(), news.getAlgorithm());
                            }
                        }

                        requestBody.setLastScore(newsBeanList.get(newsBeanList.size() - 1).getScore());

                        if (requestBody.isTop()) {
                            newsList.clear();
                            newsList.addAll(newsBeanList);

                            NewsCache.saveNewsRecommend(newsBeanList, langType);
                            trackHkNews(newsBeanList);
                        } else {
                            clearHistoryLines();
                            if (!newsList.isEmpty()) {
                                newsList.get(newsList.size() - 1).setHistoryLine(true);
                            }
                            newsList.addAll(newsBeanList);
                            trackHkNews(newsBeanList);
                        }

                    }

                    // Only a null list turns off further loading; an empty list leaves load-more
                    // on.
                    if (newsBeanList == null) {
                        refreshLayout.setNoMoreData(true);
                    }

                    rebuildDisplayList(false);
                } else {
                    // A reply that is not a success keeps the current news and shows the error
                    // view only if newsList is empty.
                    rebuildDisplayList(true);
                }

                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                newsDisposable = d;
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                newsDisposable = null;

                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // Picks the error view when the network is up and the timeout view when it is
                // down, but only when the adapter has no rows. rebuildDisplayList(true) then runs,
                // and with no news it shows the error view.
                if (newsAdapter.getItemCount() == 0) {
                    if (NetUtil.isNetWorkConnected(getContext())) {
                        showErrorState();
                    } else {
                        showTimeoutState();
                    }
                }
                rebuildDisplayList(true);
            }
        });
    }

    /**
     * Language type 0 sends "abs" as the filter; every other type sends null.
     */
    private String getLangFilter() {
        if (langType == 0) {
            return "abs";
        }
        return null;
    }

    // #region Flash news scroll helpers
    private Runnable flashScrollTask = new Runnable() {
        @Override
        public void run() {
            if (flashNews.getList() == null) return;
            if (flashNews.getList().size() <= 1) return;
            scrollFlashByOne();
            SingleManager.getHandlerTools().postDelayToUi(this, flashIntervalMs);
        }
    };

    /**
     * Animates the strip up by one row height over animDurationMs by scrolling the first visible
     * row to growing negative offsets. At the full height it settles on the next row. With 5
     * flashes plus the copy (6 rows), starting at row 4 (itemCount minus 2) moves onto the copy at
     * row 5 and then jumps to row 0.
     */
    private void scrollFlashByOne() {
        if (fixedLayoutManager == null) return;
        final int first = fixedLayoutManager.findFirstVisibleItemPosition();
        final boolean isLatest = (first == fixedLayoutManager.getItemCount() - 2);
        ValueAnimator animator = ValueAnimator.ofInt(0, itemHeightPx);
        animator.addUpdateListener(va -> {
            int offset = (int) va.getAnimatedValue();
            fixedLayoutManager.scrollToPositionWithOffset(first, -offset);
            if (offset == itemHeightPx) {
                fixedLayoutManager.scrollToPositionWithOffset(first + 1, 0);
            }
            if (offset == itemHeightPx && isLatest) {
                fixedLayoutManager.scrollToPosition(0);
            }
        });
        animator.setDuration(animDurationMs);
        animator.start();
    }
    // #endregion

    private void trackHkNews(List<NewsBean> list) {
        boolean containsHkNews = false;
        if (list == null || list.isEmpty()) {
            return;
        }
        for (NewsBean bean : list) {
            List<NewsBean.RelationStock> relationStocks = bean.getRelationStocks();
            if (relationStocks == null || relationStocks.isEmpty()) {
                continue;
            }
            for (NewsBean.RelationStock relationStock : relationStocks) {
                if (relationStock.isHKStock()) {
                    containsHkNews = true;
                    break;
                }
            }
            if (containsHkNews) {
                break;
            }
        }
        if (containsHkNews) {
            QuoteAccessTracker.INSTANCE.track("HKnews-list-News");
        }

    }
}
