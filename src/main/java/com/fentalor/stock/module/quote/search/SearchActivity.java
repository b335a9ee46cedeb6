/*
 * Runs a stock search screen with two views that swap on the search box's contents. An empty box
 * shows a home list, built by refreshItems from local search history plus four server sections.
 * Non-empty text shows live results from a debounced quote stream request. Each rebuild or answer
 * writes shared fields (historyStocks, searchResults, the section responses, searchDisposable)
 * that the adapters then read. How a picked stock is handled depends on searchType from the
 * launching intent: types 1 and 4 post a StockSelectEvent and finish, while the rest open a detail
 * screen, which closes this one through a CloseSearchEvent.
 */
package com.fentalor.stock.module.quote.search;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.PopularSearchBean;
import com.fentalor.stock.bean.SearchEmptyBean;
import com.fentalor.stock.bean.SearchHistoryBean;
import com.fentalor.stock.bean.SearchTitleBean;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.MultiassetBean;
import com.fentalor.stock.module.quote.api.response.FundHomePageResponse;
import com.fentalor.stock.module.quote.api.response.MultiFinanceResponse;
import com.fentalor.stock.module.quote.api.response.SearchRecommendResponse;
import com.fentalor.stock.module.quote.search.adpter.ETFAdapter;
import com.fentalor.stock.module.quote.search.adpter.SearchAdapter;
import com.fentalor.stock.module.quote.search.view.StockFlowLayout;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.DateTimeParser;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.SingleNextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.ActivityEvent;

import event.CloseSearchEvent;
import event.StockSelectEvent;

import favorite.StockFavoriteHelper;

import history.SearchHistoryStore;

/**
 * Also acts as the results adapter's favorite listener, so the star on a result row comes back to
 * onFavoriteToggle.
 */
public class SearchActivity extends BaseActivity implements SearchAdapter.FavoriteToggleListener {
    private static final String KEY_SEARCH_TYPE = "key_search_type";
    private static final String KEY_SEARCH_MARKETS = "key_search_markets";
    private static final String KEY_SEARCH_MARKET = "key_search_market";
    private static final String GROUP_ID = "group_id";

    private static final String GROUP_NAME = "group_name";

    /**
     * The constant name differs from the stored key text, and callers must put the key text in the
     * intent.
     */
    private static final String KEY_FIT_TO_NO_US_STOCK_US_F10 = "KEY_FIT_TO_NO_US_STOCK";
    /**
     * Defaults to true when the extra is absent, which turns on the US-stock block in
     * openStockDetail.
     */
    private boolean fitNoUsStock;
    private int groupId;
    private String groupName;

    /**
     * Read once in initBaseData. Later code reacts to the values 1, 3 and 4, and any other value,
     * including the default -1, takes the general search path.
     */
    private int searchType;
    private String searchMarket;
    private List searchMarkets;

    private final String fundTitleKey = "fund";

    private RecyclerView fundRecyclerView;
    private ViewGroup afterSearchLayout;
    private SearchAdapter searchAdapter;
    private SlimAdapter slimAdapter;

    protected StateLayout stateLayout;

    private ETFAdapter etfAdapter;

    private RecyclerView recyclerView;
    private EditText searchEdit;
    private ImageView clearView;
    private StockFavoriteHelper favoriteHelper;

    /**
     * The history as shown here: the stored list filtered for this search type and capped at 50,
     * newest first.
     */
    private ArrayList historyStocks = new ArrayList<>();
    /**
     * Owned by searchAdapter, which was built with this list, so it is refilled in place rather
     * than reassigned.
     */
    private List searchResults = new ArrayList<>();

    private FundHomePageResponse.NormalFundBean fundHomePage;
    private SearchRecommendResponse searchRecommend;
    private MultiFinanceResponse multiFinanceResponse;
    private PopularSearchBean popularSearch;

    /**
     * Counts refreshItems calls and only grows. It gates the empty-list placeholder so that it
     * does not flash before the sections have loaded.
     */
    private int searchCount;
    /**
     * Reused for every rebuild: cleared, refilled and handed to slimAdapter.
     */
    private List listItems = new ArrayList();

    /**
     * Holds the latest search request so that a newer keystroke or an emptied box can dispose it
     * while it is still in its delay.
     */
    private Disposable searchDisposable;

    /**
     * Forwards to setupPopularSearches, which fills the flow layout for the popular searches row.
     */
    public static void bindPopularSearches(SearchActivity activity, PopularSearchBean data, IViewInjector injector) {
        activity.setupPopularSearches(data, injector);
    }

    static SearchAdapter getSearchAdapter(SearchActivity activity) {
        return activity.searchAdapter;
    }

    static ImageView getClearView(SearchActivity activity) {
        return activity.clearView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_new;
    }

    static ViewGroup getAfterSearchLayout(SearchActivity activity) {
        return activity.afterSearchLayout;
    }

    static RecyclerView getFundRecyclerView(SearchActivity activity) {
        return activity.fundRecyclerView;
    }

    private static boolean isCloseTarget(CloseSearchEvent event) {
        return Objects.equals(event.getTarget(), SearchActivity.class.getName());
    }

    /**
     * Static bridges like this one give the anonymous listeners below access to private members.
     */
    static void requestSearch(SearchActivity activity, String keywords) {
        activity.search(keywords);
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        // Every extra is read here, before initBaseView, because the view setup and the first
        // loadHistory already branch on these fields.
        searchType = getIntent().getIntExtra(KEY_SEARCH_TYPE, -1);
        searchMarket = getIntent().getStringExtra(KEY_SEARCH_MARKET);
        searchMarkets = getIntent().getStringArrayListExtra(KEY_SEARCH_MARKETS);
        groupId = getIntent().getIntExtra(GROUP_ID, 0);
        groupName = getIntent().getStringExtra(GROUP_NAME);
        fitNoUsStock = getIntent().getBooleanExtra(KEY_FIT_TO_NO_US_STOCK_US_F10, true);
    }

    @Override
    protected void initBaseView() {
        favoriteHelper = new StockFavoriteHelper(this, null);
        clearView = findViewById(R.id.search_clear_iv);
        // The clear icon doubles as an image-import button when it is not selected, so it is
        // hidden where that feature or search type 3 does not apply.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_IMPORT)) {
            clearView.setVisibility(View.GONE);
        }
        if (searchType == 3) {
            clearView.setVisibility(View.GONE);
        }
        clearView.setOnClickListener(this::onClearClick);
        View cancelView = findViewById(R.id.search_cancel_tv);
        if (cancelView != null) {
            cancelView.setOnClickListener(this::onCancelClick);
        }

        searchEdit = findViewById(R.id.search_key_et);
        searchEdit.requestFocus();
        // Every text change decides which of the two views is visible, so the home list and the
        // results never show together.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change starts a search. search disposes the previous request, so
                // only the last keystroke's request survives its 500 ms delay.
                if (!TextUtils.isEmpty(s)) {
                    SearchActivity.getClearView(SearchActivity.this).setVisibility(View.VISIBLE);
                    SearchActivity.getClearView(SearchActivity.this).setSelected(true);
                    SearchActivity.requestSearch(SearchActivity.this, s.toString());

                    SearchActivity.getFundRecyclerView(SearchActivity.this).setVisibility(View.GONE);
                    SearchActivity.getAfterSearchLayout(SearchActivity.this).setVisibility(View.VISIBLE);
                } else {
                    // Emptying the box drops any pending request so that a late answer cannot
                    // refill the hidden results list.
                    SearchActivity.cancelPendingSearch(SearchActivity.this);

                    // Repeats the visibility rule from initBaseView, since the non-empty branch
                    // always shows the icon.
                    if (SearchActivity.getSearchType(SearchActivity.this)==3
                            || !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_IMPORT)){
                        SearchActivity.getClearView(SearchActivity.this).setVisibility(View.GONE);
                    }else {
                        SearchActivity.getClearView(SearchActivity.this).setVisibility(View.VISIBLE);
                    }

                    // Deselected means the next tap on the icon opens the image import instead of
                    // clearing text.
                    SearchActivity.getClearView(SearchActivity.this).setSelected(false);
                    SearchActivity.getFundRecyclerView(SearchActivity.this).setVisibility(View.VISIBLE);
                    SearchActivity.getAfterSearchLayout(SearchActivity.this).setVisibility(View.GONE);
                }
            }
        });
        // Pressing the keyboard's search key reaches onSearchAction, which acts only when exactly
        // one result is listed.
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this::onSearchAction);

        fundRecyclerView = findViewById(R.id.layout_fund);
        fundRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each bean class in listItems picks its own row layout and binder. History and popular
        // searches share one flow layout and differ only in their binders.
        slimAdapter = SlimAdapter.create()
                .register(R.layout.layout_search_flow, SearchHistoryBean.class, this::bindHistory)
                .register(R.layout.layout_search_flow, PopularSearchBean.class, new PopularSearchInjector(this))
                .register(R.layout.layout_item_title, SearchTitleBean.class, this::bindTitle)
                .register(R.layout.layout_search_fund, FundHomePageResponse.NormalFundBean.DataBean.class, this::bindFund)
                .register(R.layout.layout_search_investment, SearchRecommendResponse.ListBean.ItemsBean.class, this::bindInvestment)
                .register(R.layout.layout_search_multi_finance, MultiassetBean.class, this::bindMultiAsset)
                .register(R.layout.layout_search_empty, SearchEmptyBean.class, this::bindEmpty)
                .attachTo(fundRecyclerView);

        afterSearchLayout = findViewById(R.id.layout_after_search);
        stateLayout = findViewById(R.id.layout_state);
        // Starts in the success state so the empty picture does not show before any search.
        stateLayout.showSuccessView();
        TextView tv = stateLayout.getEmptyTextView();
        tv.setText(R.string.search_empty);
        ResourceUtils.setDrawable(this, tv, R.drawable.ic_search_empty, UIUtil.dip2px(120.0F), UIUtil.dip2px(130.0F));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads searchResults directly, so updateResults must notify it after every
        // change to that list.
        searchAdapter = new SearchAdapter(this, searchResults, this);
        searchAdapter.setSearchType(searchType);
        recyclerView.setAdapter(searchAdapter);
        // The item passed in is cast to Stock, but onSearchResultClick reads the stock again by
        // position from searchResults.
        searchAdapter.setOnItemClickListener((position, item) -> onSearchItemClick(this, position, (Stock) item));

        etfAdapter = new ETFAdapter(null, this);

        // The history is read first, so the first refreshItems runs before any server answer
        // arrives.
        loadHistory();
        loadHomeSections();

        // The subscription ends on DESTROY. The filter lets through only events addressed to this
        // class name, and those finish the screen.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, CloseSearchEvent.class, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SearchActivity::isCloseTarget)
                .subscribe(new NextObserver<CloseSearchEvent>() {
                    @Override
                    public void onNext(CloseSearchEvent o) {
                        onCloseEvent(o);
                    }

                    public void onCloseEvent(CloseSearchEvent event) {
                        SearchActivity.this.finish();
                    }
                });
    }

    /**
     * Binds the history row from historyStocks rather than from the item, which serves only as a
     * marker that history is not empty.
     */
    private void bindHistory(SearchHistoryBean item, IViewInjector injector) {
        StockFlowLayout layout = injector.findViewById(R.id.layout_stock_flow);
        layout.setTitle(ResourceUtils.getString(R.string.search_history));
        layout.setCallBack(this::onHistoryStockClick);
        layout.getMoreV().setOnClickListener(view -> toggleHistoryFold(layout, view));
        layout.getClearV().setOnClickListener(this::clearHistory);
        // Rebinding rebuilds the chips, so a change to historyStocks shows after refreshItems
        // calls updateData.
        layout.resetStocks(historyStocks);
    }

    private void bindTitle(SearchTitleBean item, IViewInjector injector) {
        injector.text(R.id.tv_title, item.getTitle());

        injector.text(R.id.tv_sub_title, item.getSubTitle());
        // Empty texts hide their views, so a plain section title shows neither a subtitle nor a
        // "more" link.
        injector.visibility(R.id.tv_sub_title, Check.isEmpty(item.getSubTitle()) ? View.GONE : View.VISIBLE);

        injector.text(R.id.tv_more, item.getMoreText());
        injector.visibility(R.id.tv_more, Check.isEmpty(item.getMoreText()) ? View.GONE : View.VISIBLE);
        injector.itemView().setOnClickListener(view -> onTitleClick(item, view));
    }

    private void bindFund(FundHomePageResponse.NormalFundBean.DataBean bean, IViewInjector injector) {
        // Uses the position set in refreshItems: the first fund (index 0) gets the gold icon and
        // the rest get silver.
        injector.image(R.id.iv_logo, bean.position == 0 ? R.drawable.ic_fund_gold : R.drawable.ic_fund_silver);
        injector.text(R.id.tv_title, bean.title);
        injector.text(R.id.tv_profit, bean.getProfit());
        injector.textColor(R.id.tv_profit, bean.getProfitColor());
        injector.text(R.id.tv_desc, bean.getTypeDesc());
        injector.text(R.id.tv_profit_type, bean.apyTypeName);
        injector.itemView().setOnClickListener(view -> onFundClick(bean, view));
    }

    private void bindInvestment(SearchRecommendResponse.ListBean.ItemsBean bean, IViewInjector injector) {
        // The default drawable stands in while the icon loads or when it has no image.
        ImageLoader.load(this, bean.icon, R.drawable.icon_multi_default, (ImageView) injector.findViewById(R.id.iv_logo));
        injector.text(R.id.tv_name, bean.title);
        injector.text(R.id.tv_desc, bean.subTitle);
        injector.itemView().setOnClickListener(view -> onInvestmentClick(bean, view));
    }

    private void bindMultiAsset(MultiassetBean bean, IViewInjector injector) {
        RecyclerView rv = injector.findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Each row keeps its own adapter, attached only when the row holds none. Its blocks are
        // replaced on every bind.
        ETFAdapter adapter = rv.getAdapter() instanceof ETFAdapter ? (ETFAdapter) rv.getAdapter() : new ETFAdapter(null, this);
        // The column id is set before the adapter is attached and before its blocks are replaced,
        // so the blocks it binds use the new id.
        adapter.setColumnId(bean.getClomunId());
        if (rv.getAdapter() != adapter) {
            rv.setAdapter(adapter);
        }
        adapter.setBlocks(bean.getBlocks());
    }

    /**
     * Shows the text chosen in refreshItems, which depends on search type, with the same empty
     * picture the results view uses.
     */
    private void bindEmpty(SearchEmptyBean item, IViewInjector injector) {
        injector.text(R.id.tv_empty, item.getText());
        TextView view = injector.findViewById(R.id.tv_empty);
        ResourceUtils.setDrawable(this, view, R.drawable.ic_search_empty, UIUtil.dip2px(120.0F), UIUtil.dip2px(130.0F));
    }


    /**
     * Builds a quote stream request for the keyword, delays it 500 ms and then shows its answer in
     * the results list.
     */
    private void search(String keywords) {
        // Stale keywords are dropped. A call only goes through when it matches the box's current
        // text.
        if (!TextUtils.equals(keywords, searchEdit.getText().toString())) {
            return;
        }
        // The adapter's keyword is stored before the request goes out, so the answer check below
        // compares against the newest text.
        searchAdapter.setKeyword(keywords);
        cancelSearch();
        // The market filter starts as null. If it stays null, the type 1 path sends no market
        // list.
        String[] markets = null;
        if (!TextUtils.isEmpty(searchMarket)) {
            // The sz, sh and hk markets are searched as one group. For example, searchMarket "hk"
            // gives {"sz","sh","hk"}, while "us" gives {"us"}.
            if ("sz".equals(searchMarket) || "sh".equals(searchMarket) || "hk".equals(searchMarket)) {
                markets = new String[]{"sz", "sh", "hk"};
            } else {
                markets = new String[]{searchMarket};
            }
        }
        // A non-empty market list from the intent wins over searchMarket.
        if (searchMarkets != null && !searchMarkets.isEmpty()) {
            markets = (String[]) searchMarkets.toArray(new String[0]);
        }
        // Without the OPTIONAL_US feature, the market list is passed through
        // DateTimeParser.replaceMarket with "us" before it is used.
        if (markets != null && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_US)) {
            markets = DateTimeParser.replaceMarket(markets, "us");
        }
        StocksStream stream;
        // Type 1 sends the computed markets and a type list chosen by whether a single market came
        // in: {1, 2, 6} with one, {1, 2, 3, 4, 5} without. Each path asks for entries starting at
        // 0, with 50 as the count.
        if (searchType == 1) {
            stream = QuoteManager.buildStocksStream(keywords, 0, 50, markets, null,
                    !TextUtils.isEmpty(searchMarket) ? new int[]{1, 2, 6} : new int[]{1, 2, 3, 4, 5});
        } else if (searchType == 3) {
            stream = QuoteManager.buildStocksStream(keywords, 0, 50, new String[]{"us"}, null,
                    new int[]{1});
        } else {
            // Every other type takes its markets and excluded types from the feature strategy. The
            // Integer list is copied into an int array because the builder takes primitives.
            IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
            List<Integer> excudeType = featureStrategy.getExcludeType3();
            int[] excudeType2 = new int[excudeType.size()];
            for (int i = 0; i < excudeType.size(); i++) {
                excudeType2[i] = excudeType.get(i);
            }
            List searchMarkets = featureStrategy.getSearchMarket();
            stream = QuoteManager.buildStocksStream(keywords, 0, 50, (String[]) searchMarkets.toArray(new String[searchMarkets.size()]), null,
                    null, null, null, 0, null, new int[]{202}, excudeType2);
        }

        // This flag is set only when OPTIONAL_ZHT is on and OPTIONAL_CN is off.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT) && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
            stream.setExcludeNotSHSC(1);
        }
        // delaySubscription holds back the request for 500 ms. Disposing during that time, through
        // cancelSearch, means the request is never sent, which is how quick typing is debounced.
        QuoteModelHelper.getQuoteManager().requestStream(stream)
                .delaySubscription(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleNextObserver<StocksStream>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Tip.showToastResId(R.string.network_error_try_again);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The disposable is stored as soon as the observer subscribes, so the next
                        // search can cancel this one while it waits.
                        SearchActivity.setSearchDisposable(SearchActivity.this, d);
                    }

                    @Override
                    public void onSuccess(StocksStream value) {
                        onStream(value);
                    }

                    public void onStream(StocksStream stocksStream) {
                        super.onSuccess(stocksStream);

                        // Every branch calls setSearchResults, so the empty state is always
                        // brought up to date, even for a failed or stale answer.
                        if (stocksStream.isSuccessed()) {
                            // An answer for an older keyword clears the list instead of showing
                            // results that do not match the text.
                            if (stocksStream.getKeyword().equals(SearchActivity.getSearchAdapter(SearchActivity.this).getKeyword())) {
                                if (stocksStream.getStocks() != null) {
                                    SearchActivity.setSearchResults(SearchActivity.this, stocksStream.getStocks());
                                } else {
                                    SearchActivity.setSearchResults(SearchActivity.this, null);
                                }
                            } else {
                                SearchActivity.setSearchResults(SearchActivity.this, null);
                            }
                        } else {
                            SearchActivity.setSearchResults(SearchActivity.this, null);
                            // A failure shows a toast unless it has no error or its error code is
                            // 806000, and the list is cleared either way.
                            if (stocksStream.getError() != null && stocksStream.getError().getErrorCode() != 806000) {
                                Tip.showToastResId(R.string.network_error_try_again);
                            }
                        }
                    }
                });


    }

    static void setSearchDisposable(SearchActivity activity, Disposable value) {
        activity.searchDisposable = value;
    }

    /**
     * Safe to call at any time: it does nothing when there is no request or it has already ended.
     */
    private void cancelSearch() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    static void cancelPendingSearch(SearchActivity activity) {
        activity.cancelSearch();
    }

    static int getSearchType(SearchActivity activity) {
        return activity.searchType;
    }

    /**
     * Rebuilds the home list from scratch in a fixed order: history, popular searches, funds,
     * recommendations, multi-asset rows, and finally the empty placeholder. It runs again on every
     * data change.
     */
    private void refreshItems() {
        searchCount++;
        listItems.clear();
        if (!historyStocks.isEmpty()) {
            // The bean holds no data. It only marks the place for the history row, which
            // bindHistory fills from historyStocks.
            listItems.add(new SearchHistoryBean());
        }
        // A popular answer with no stocks adds no row, as if it had failed.
        if (popularSearch != null && Check.isNotEmpty(popularSearch.getStocks())) {
            listItems.add(popularSearch);
        }

        if (fundHomePage != null) {
            if (Check.isNotEmpty(fundHomePage.data)) {
                // Only this title carries fundTitleKey, so only the fund header reacts in
                // onTitleClick.
                listItems.add(new SearchTitleBean(fundHomePage.masterTitle, null, ResourceUtils.getString(R.string.more), fundTitleKey));
                for (int i = 0; i < fundHomePage.data.size(); i++) {
                    // The position is written onto the response beans each time, so bindFund can
                    // tell the first fund apart.
                    fundHomePage.data.get(i).position = i;
                    listItems.add(fundHomePage.data.get(i));
                }
            }
        }

        if (searchRecommend != null) {
            if (Check.isNotEmpty(searchRecommend.list)) {
                for (SearchRecommendResponse.ListBean item : searchRecommend.list) {
                    // A recommendation group with no items drops its title as well, so no header
                    // is left without entries.
                    if (Check.isNotEmpty(item.items)) {
                        listItems.add(new SearchTitleBean(item.title, item.subTitle, null, null));
                        listItems.addAll(item.items);
                    }
                }
            }
        }

        if (multiFinanceResponse != null) {
            if (Check.isNotEmpty(multiFinanceResponse.multiasset)) {
                for (MultiassetBean bean : multiFinanceResponse.multiasset) {
                    if (Check.isNotEmpty(bean.getBlocks())) {
                        // Each multi-asset row binds its own adapter. When several blocks
                        // qualify, the column id from the last one stays set on etfAdapter.
                        etfAdapter.setColumnId(bean.getClomunId());
                        listItems.add(new SearchTitleBean(bean.getColumnHeading(), bean.getColumnSubhead(), null, null));
                        listItems.add(bean);
                    }
                }
            }
        }
        // loadHistory and the four loaders each call this once at startup. The fifth call is
        // therefore the first that can show the placeholder, and only when no section has data.
        if (searchCount >= 5 && listItems.isEmpty()) {
            if (searchType == 3) {
                listItems.add(new SearchEmptyBean(R.string.search_option_empty));
            } else {
                listItems.add(new SearchEmptyBean(R.string.search_history_empty));
            }
        }
        // The same listItems instance is passed on every rebuild.
        slimAdapter.updateData(listItems);
    }

    /**
     * The home list's sections from the server; each answer rebuilds the list.
     */
    private void loadHomeSections() {
        // The four requests run on their own and may answer in any order. Each answer replaces
        // only its own field, and binding to the lifecycle stops them with the screen.
        MarketLoader loader = new MarketLoader();
        loader.getPopularSearches().compose(bindToLifecycle()).subscribe(new NextObserver<BaseResponse<List<Stock>>>() {
            @Override
            public void onNext(BaseResponse<List<Stock>> response) {
                // Only this section checks isSuccess. A failed answer clears popularSearch, and
                // refreshItems then leaves out its row.
                popularSearch = response.isSuccess() ? new PopularSearchBean(response.getData()) : null;
                refreshItems();
            }
        });
        loader.getFundHomePage().compose(bindToLifecycle()).subscribe(new NextObserver<BaseResponse<FundHomePageResponse.NormalFundBean>>() {
            @Override
            public void onNext(BaseResponse<FundHomePageResponse.NormalFundBean> response) {
                // The other sections take getData as it is, and refreshItems skips a null or empty
                // section.
                fundHomePage = response.getData();
                refreshItems();
            }
        });
        loader.getSearchRecommend().compose(bindToLifecycle()).subscribe(new NextObserver<BaseResponse<SearchRecommendResponse>>() {
            @Override
            public void onNext(BaseResponse<SearchRecommendResponse> response) {
                searchRecommend = response.getData();
                refreshItems();
            }
        });
        loader.getMultiFinance().compose(bindToLifecycle()).subscribe(new NextObserver<BaseResponse<MultiFinanceResponse>>() {
            @Override
            public void onNext(BaseResponse<MultiFinanceResponse> response) {
                multiFinanceResponse = response.getData();
                refreshItems();
            }
        });
    }

    /**
     * Flips the fold each time "more" is tapped. togglePopularFold does the same for the popular
     * row.
     */
    private static void toggleHistoryFold(StockFlowLayout layout, View v) {
        layout.foldFlow(!layout.isFold());
    }

    /**
     * Saves the filtered in-memory list, so clearing here also empties the stored history.
     */
    private void clearHistory(View v) {
        historyStocks.clear();
        saveHistory();
        refreshItems();
    }

    /**
     * Only the fund header, marked with fundTitleKey, opens the fund page. Other titles ignore
     * taps, and the throttle stops repeated taps from opening several screens.
     */
    private void onTitleClick(SearchTitleBean item, View v) {
        if (TextUtils.equals(fundTitleKey, item.getKey()) && ClickThrottle.tryAcquire()) {
            SingleManager.getGotoNativeTools().startActivity(this, "fentaLor-goto://main_fund");
        }
    }

    /**
     * Funds open as a web page whose path ends in the fund id.
     */
    private void onFundClick(FundHomePageResponse.NormalFundBean.DataBean item, View v) {
        if (ClickThrottle.tryAcquire()) {
            CommonWebViewActivity.start(
                    this,
                    "",
                    HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + item.fundId));
        }
    }

    /**
     * Static because it uses the top activity from BaseApplication rather than this instance.
     */
    private static void onInvestmentClick(SearchRecommendResponse.ListBean.ItemsBean item, View v) {
        if (ClickThrottle.tryAcquire()) {
            MarketUtils.handleBannerClick(BaseApplication.getTopActivity(), item.jumpType, item.jumpUrl);
        }
    }

    /**
     * Both checks must pass before the block applies: the intent flag (on by default) and the
     * NO_US_STOCK feature. A US stock then only gets a toast, and this screen stays open.
     */
    private void openStockDetail(Stock stock) {
        if (fitNoUsStock && SingleManager.getFeatureStrategy().isSupportFeature(Feature.NO_US_STOCK)) {
            if (stock.isUSStock()) {
                Tip.showPersistentToast(getString(R.string.market_data_coming_soon));
                return;
            }
        }
        // The close event names StockDetailActivity, so isCloseTarget on this screen lets it pass
        // and this activity does not finish here.
        SingleManager.getRxBus().post(new CloseSearchEvent(StockDetailActivity.class.getName()));
        StockDetailActivity.startActivity(this, stock.getMarket(), stock.getCode());
    }

    static void setSearchResults(SearchActivity activity, List results) {
        activity.updateResults(results);
    }

    /**
     * Null counts as no results, so one call both clears the list and shows the empty state.
     */
    private void updateResults(List results) {
        searchResults.clear();
        if (results != null) {
            searchResults.addAll(results);
        }
        searchAdapter.notifyDataSetChanged();
        // The state view follows the adapter's count after the refresh, showing the empty picture
        // when nothing matched.
        if (searchAdapter.getItemCount() == 0) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
    }

    /**
     * Returns true only for the search action, so other editor actions go through the default
     * handling.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Acts only when exactly one result is listed. With zero or several results, the key
            // just hides the keyboard.
            if (searchResults.size() == 1) {
                Stock item = (Stock) searchResults.get(0);
                addToHistory(item);
                // Types 1 and 4 treat a pick as a selection: the stock goes out in an event and
                // the screen finishes. Other types open its details.
                if (searchType == 1 || searchType == 4) {
                    StockSelectEvent e = new StockSelectEvent(item);
                    e.setFromKeyword(!TextUtils.isEmpty(searchMarket));
                    SingleManager.getRxBus().post(e);
                    finish();
                } else {
                    openStockDetail(item);
                }
            }
            hideKeyboard(searchEdit);
            return true;
        }
        return false;
    }

    /**
     * Handles taps on popular chips much as result taps are handled, except that the stock is not
     * added to history.
     */
    private void onPopularStockClick(Stock stock) {
        if (ClickThrottle.tryAcquire()) {
            // OTC fund stocks open the web fund page by code, whatever the search type.
            if (stock.isOtcFundStock()) {
                CommonWebViewActivity.start(
                        this,
                        "",
                        HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
            } else {
                if (searchType == 1 || searchType == 4) {
                    StockSelectEvent event = new StockSelectEvent(stock);
                    event.setFromKeyword(!TextUtils.isEmpty(searchMarket));
                    SingleManager.getRxBus().post(event);
                    finish();
                } else {
                    openStockDetail(stock);
                }
            }
        }
    }

    /**
     * Same routing as a popular chip tap. A tapped history stock is not moved to the front of the
     * history.
     */
    private void onHistoryStockClick(Stock stock) {
        if (ClickThrottle.tryAcquire()) {
            if (stock.isOtcFundStock()) {
                CommonWebViewActivity.start(
                        this,
                        "",
                        HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
            } else {
                if (searchType == 1 || searchType == 4) {
                    StockSelectEvent event = new StockSelectEvent(stock);
                    event.setFromKeyword(!TextUtils.isEmpty(searchMarket));
                    SingleManager.getRxBus().post(event);
                    finish();
                } else {
                    openStockDetail(stock);
                }
            }
        }
    }

    public static void onSearchItemClick(SearchActivity activity, int position, Stock stock) {
        activity.onSearchResultClick(position, stock);
    }

    /**
     * Results are read by position from searchResults. Unlike chip taps, this records the stock in
     * history before routing it.
     */
    private void onSearchResultClick(int position, Stock stock) {
        if (ClickThrottle.tryAcquire()) {
            // Guards the position lookup when the list was cleared between binding and the tap.
            if (searchResults.isEmpty()) {
                return;
            }
            Stock item = (Stock) searchResults.get(position);
            addToHistory(item);
            if (item.isOtcFundStock()) {
                CommonWebViewActivity.start(
                        this,
                        "",
                        HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + item.getCode()));
                return;
            }
            // Type 3 falls through both branches, so a result tap only records history.
            if (searchType == 1 || searchType == 4) {
                StockSelectEvent event = new StockSelectEvent(item);
                event.setFromKeyword(!TextUtils.isEmpty(searchMarket));
                SingleManager.getRxBus().post(event);
                finish();
            } else if (searchType != 3) {
                openStockDetail(item);
            }
        }
    }

    private static void togglePopularFold(StockFlowLayout layout, View v) {
        layout.foldFlow(!layout.isFold());
    }

    /**
     * Binds the popular row's chips from the bean's stocks, with the clear button hidden, since
     * popular searches cannot be cleared.
     */
    private void setupPopularSearches(PopularSearchBean bean, IViewInjector injecor) {
        StockFlowLayout layout = injecor.findViewById(R.id.layout_stock_flow);
        layout.showClear(false);
        layout.setTitle(ResourceUtils.getString(R.string.popular_searches));
        layout.getMoreV().setOnClickListener(view -> togglePopularFold(layout, view));
        layout.setCallBack(this::onPopularStockClick);
        layout.resetStocks(bean.getStocks());
    }

    /**
     * Overwrites the store with the filtered list. Only clearHistory uses it, where the list is
     * empty.
     */
    private void saveHistory() {
        SearchHistoryStore.getInstance().save(historyStocks);
    }

    /**
     * Moves the stock to the front of the history, removing any entry with the same id, and keeps
     * at most 50 entries in memory and in the store.
     */
    private void addToHistory(Stock stock) {
        if (stock == null) {
            return;
        }
        // Example: with 50 entries and a new id, the last entry is dropped and the new one is put
        // first, leaving 50. With an id already present, the removal leaves 49, so the cap drop
        // does not run.
        int index = -1;
        for (int i = 0; i < historyStocks.size(); i++) {
            Stock history = (Stock) historyStocks.get(i);
            if (TextUtils.equals(stock.getId(), history.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            historyStocks.remove(index);
        }
        // This check runs after the duplicate is removed, so a repeated stock never costs an extra
        // entry.
        if (historyStocks.size() >= 50) {
            historyStocks.remove(historyStocks.size() - 1);
        }
        historyStocks.add(0, stock);
        // This applies the same move to the stored list, so entries that loadHistory filtered
        // out for this search type are kept.
        saveHistoryWith(stock);
        refreshItems();
    }

    /**
     * Changes the complete stored list, not historyStocks, with the same dedupe-by-id and 50-entry
     * cap.
     */
    private void saveHistoryWith(Stock stock) {
        // Copies the load result, since it is changed and saved back here.
        ArrayList stored = new ArrayList(SearchHistoryStore.getInstance().load());
        for (int i = 0; i < stored.size(); i++) {
            if (TextUtils.equals(stock.getId(), ((Stock) stored.get(i)).getId())) {
                stored.remove(i);
                break;
            }
        }
        if (stored.size() >= 50) {
            stored.remove(stored.size() - 1);
        }
        stored.add(0, stock);
        SearchHistoryStore.getInstance().save(stored);
    }

    /**
     * Fills historyStocks from the store, keeping only entries this search type could pick, and
     * then builds the list once. It runs once, from initBaseView.
     */
    private void loadHistory() {
        List list = SearchHistoryStore.getInstance().load();
        for (int i = 0; i < list.size(); i++) {
            Stock stock = (Stock) list.get(i);
            // Type 1 keeps type1 values 1 to 5, the searchMarket match when one was given, and the
            // markets list from the intent. Type 3 keeps US standard stocks, and other types keep
            // everything.
            if (searchType == 1) {
                int type1 = stock.getType1();
                if ((type1 < 1 || type1 > 5)) {
                    continue;
                }
                if (searchMarket != null && !matchesMarket(stock)) {
                    continue;
                }
                if (isMarketExcluded(stock)) {
                    continue;
                }
            } else if (searchType == 3) {
                if (!stock.isUSStock() || !stock.isStandStock()) {
                    continue;
                }
            }
            historyStocks.add(stock);
        }
        refreshItems();
    }

    /**
     * Adds the stock to groupId and to the history when it is not a favorite yet. Otherwise it
     * removes the stock using group 0.
     */
    @Override
    public void onFavoriteToggle(Stock stock) {
        if (!SingleManager.getOptStockManager().isOptStock(stock)) {
            SingleManager.getOptStockManager().addStock(groupId, stock);
            addToHistory(stock);
            // Group ids above 10 use the group name from the intent, and others use the "all"
            // string.
            favoriteHelper.addFavorite(groupId > 10 ? groupName : ResourceUtils.getString(R.string.all), stock);
        } else {
            SingleManager.getOptStockManager().removeStock(0, stock);
            favoriteHelper.syncFavorites();
            Tip.showShortToast(getString(R.string.stock_remove));
        }
    }

    /**
     * Mirrors the grouping in search: with an sz, sh or hk filter, any HS or HK stock matches.
     * Otherwise the market must match exactly.
     */
    private boolean matchesMarket(Stock stock) {
        if ("sz".equals(searchMarket) || "sh".equals(searchMarket) || "hk".equals(searchMarket)) {
            return stock.isHSStock() || stock.isHKStock();
        }
        return stock.getMarket().equals(searchMarket);
    }

    /**
     * An absent or empty list excludes nothing, and otherwise the stock's market must be in the
     * list.
     */
    private boolean isMarketExcluded(Stock stock) {
        return searchMarkets != null && !searchMarkets.isEmpty() && !searchMarkets.contains(stock.getMarket());
    }

    private void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * On a touch down that lands outside both the focused view and the clear icon, hides the
     * keyboard, so a tap on the icon keeps it open.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event) && this.isShouldHideInput(clearView, event)) {
                hideKeyboard(v);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns true when the touch lies outside the view's window bounds. Touches exactly on an
     * edge also count as outside, because the comparisons are strict.
     */
    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Type 4 never hides the keyboard on an outside touch.
        if (searchType == 4) {
            return false;
        }
        if (v != null) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * The icon's selected flag comes from the text watcher: when selected it clears the box, and
     * otherwise it opens the image import screen.
     */
    private void onClearClick(View view) {
        if (view.isSelected()) {
            searchEdit.setText(null);
        } else {
            PictureToLoadStockActivity.start(this);
        }
    }

    /**
     * Rebinds visible results on return, since rows can show favorite state that may have changed
     * on another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (searchResults != null && !searchResults.isEmpty()) {
            searchAdapter.notifyDataSetChanged();
        }
    }
}
