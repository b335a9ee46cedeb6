/*
 * Lets the user search underlying stocks for a warrant or CBBC screen, then either opens
 * WarrantActivity or returns the chosen market and symbol to the caller. Each edit of the search
 * field starts a quote-stream search, delayed by 500 ms, and cancels the one before it. Results
 * fill the same adapter that otherwise shows the search history. History is held in historyStocks,
 * loaded from shared preferences as SearchHistoryItem JSON, and written back on a background
 * thread after each change. When derivativeType is set, onStart loads asset codes, and selectStock
 * uses them to reject stocks that have no derivative data.
 */
package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantSearchAdapter;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.StocksStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WarrantStockSearchActivity extends BaseActivity {
    private static final String key_search_type = "key_search_type";
    private static final String key_derivative_type = "DerivativeType";
    private static final String key_show_all = "key_show_all";
    private int searchType;

    /**
     * The caller receives the result in onActivityResult under requestCode. searchFrom becomes
     * searchType, where 0 means "return a result" and any other value means "open
     * WarrantActivity".
     */
    public static void start(Activity context, int searchFrom, boolean showAll, String derivativeType, int requestCode) {
        Intent starter = new Intent(context, WarrantStockSearchActivity.class);
        starter.putExtra(key_search_type, searchFrom);
        starter.putExtra(key_derivative_type, derivativeType);
        starter.putExtra(key_show_all, showAll);
        context.startActivityForResult(starter, requestCode);
    }

    /**
     * Shared-preferences key under which the history JSON is stored.
     */
    private final String searchHistoryKey = "key_warrant_search_2";
    private String derivativeType;
    private View emptyView;
    private TextView emptyTextView;
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private WarrantSearchAdapter adapter;
    private ImageView clearView;
    private ImageView trashCanView;
    private TextView searchAllTextView;
    private TextView headerTextView;
    private boolean showAll;
    /**
     * Kept newest first: addToHistory inserts at index 0.
     */
    private List<Stock> historyStocks = new ArrayList<>();
    private List<Stock> searchResults = new ArrayList<>();
    /**
     * Holds market plus symbol, concatenated without a separator, and is compared against
     * Stock.getId() in selectStock.
     */
    private HashSet<String> assetCodes = new HashSet<>();
    /**
     * Never reassigned in this class, so every search and every returned result uses this one
     * market.
     */
    private String market = "hk";
    private Disposable searchDisposable;

    /**
     * The persisted form of a history entry. Gson writes and reads these public fields by name, so
     * renaming one stops older saved history from loading.
     */
    public static class SearchHistoryItem {

        public SearchHistoryItem(String code, String market, String name) {
            this.code = code;
            this.market = market;
            this.name = name;
        }

        public String code;
        public String market;
        public String name;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /**
         * 点击空白位置 隐藏软键盘
         */
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The keyboard is hidden only when the touch falls outside both the focused view and
            // the clear icon, so tapping the clear icon keeps the keyboard open. The event is
            // always passed on to super afterwards.
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                if (isShouldHideInput(clearView, ev)) {
                    hideKeyboard(v);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否需要隐藏软键盘
     */
    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // A null view gives false, so nothing is hidden when no view has focus.
        if (v != null) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch on the edge counts as outside. For example, with
            // left 10 and width 100, x=10 or x=110 returns true, while x=50 (with y inside)
            // returns false.
            return !(event.getX() > left)
                    || !(event.getX() < right)
                    || !(event.getY() > top)
                    || !(event.getY() < bottom);
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warrant_search;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        derivativeType = getIntent().getStringExtra(key_derivative_type);
        // The default 0 selects result-returning mode in selectStock.
        searchType = getIntent().getIntExtra(key_search_type, 0);
        showAll = getIntent().getBooleanExtra(key_show_all, false);
    }

    @Override
    protected void initBaseView() {
        // History must be loaded before the showHistory call at the end of this method, or the
        // initial list would be empty.
        loadHistory();
        emptyView = findViewById(R.id.search_empty);
        emptyTextView = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WarrantSearchAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter hands back an untyped item; it is cast to Stock here.
        adapter.setOnItemClickListener((pos, stock) -> WarrantStockSearchActivity.this.onStockSelected(pos, (Stock) stock));
        adapter.setOnDeleteListener(stock -> removeFromHistory(stock));

        headerTextView = findViewById(R.id.history_header_tv);

        clearView = findViewById(R.id.search_clear_iv);
        // The clear icon starts GONE but becomes INVISIBLE when the text is emptied, so after the
        // first edit it keeps its layout space.
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(this::onClearClick);

        searchAllTextView = findViewById(R.id.search_all_tv);
        searchAllTextView.setVisibility(showAll ? View.VISIBLE : View.GONE);
        // The label for the "all" entry depends on searchType: 2, 1, or anything else. Only the
        // fallback also changes the text size.
        if (searchType == 2) {
            searchAllTextView.setText(getString(R.string.all_inline_warrant));
        } else if (searchType == 1) {
            searchAllTextView.setText(getString(R.string.check_all_warrant));
        } else {
            searchAllTextView.setText(R.string.all);
            searchAllTextView.setTextSize(16);
        }
        searchAllTextView.setOnClickListener(this::onAllClick);
        findViewById(R.id.search_cancel_tv).setOnClickListener(this::onCancelClick);

        trashCanView = findViewById(R.id.trash_can_iv);
        trashCanView.setOnClickListener(this::onTrashClick);

        searchEditText = findViewById(R.id.search_key_et);
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text switches to search mode and hides the trash icon. Empty text
                // returns to the history list.
                if (!TextUtils.isEmpty(s)) {
                    clearView.setVisibility(View.VISIBLE);
                    trashCanView.setVisibility(View.GONE);
                    searchStocks(s.toString());
                } else {
                    clearView.setVisibility(View.INVISIBLE);
                    trashCanView.setVisibility(View.VISIBLE);
                    showHistory();
                }
            }
        });
        searchEditText.requestFocus();

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            return WarrantStockSearchActivity.this.onEditorAction(v, actionId, event);
        });
        // The screen opens in history mode.
        showHistory();

    }

    private void onCancelClick(View view) {
        finish();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            // Pressing the IME search key selects the stock only when exactly one result is
            // showing. Otherwise it just hides the keyboard. It returns true so the key is
            // consumed either way.
            if (searchResults.size() == 1) {
                // 当搜索结果为仅一个时，直接跳转对应的标的信息。
                addToHistory(searchResults.get(0));
                selectStock(searchResults.get(0));
            }
            hideKeyboard(searchEditText);
            return true;
        }
        return false;
    }

    private void onStockSelected(int pos, Stock stock) {
        addToHistory(stock);
        selectStock(stock);
    }

    private void onSearchSuccess(StocksStream stream) {
        if (stream.isSuccessed()) {
            String keyword = adapter.getKeyword();
            // A response whose keyword no longer matches the adapter's current keyword is stale
            // and is shown as an empty result instead.
            if (stream.getKeyword().equals(keyword) && stream.getStocks() != null) {
                showSearchResults(stream.getStocks());
            } else {
                showSearchResults(null);
            }
        } else {
            showSearchResults(null);
            // A failed stream always clears the results. The toast is skipped only for the one
            // error code checked here.
            if (stream.getError() != null && stream.getError().getErrorCode() != 806000) {
                Tip.showToastResId(R.string.network_error_try_again);
            }
        }
    }

    private void onSearchError(Throwable e) {
        // An error ends the subscription. The next text change starts a new one through
        // searchStocks.
        YXLog.e(TAG, e);
        Tip.showToastResId(R.string.network_error_try_again);
    }

    private void removeFromHistory(Stock stock) {
        // Removal relies on Stock equality. The list is refreshed and then persisted.
        historyStocks.remove(stock);
        showHistory();
        saveHistory();
    }

    private void addToHistory(Stock stock) {
        // Entries are matched by getId, so choosing a stock already in history moves it to the
        // front instead of duplicating it. The list has no size limit.
        Stock exist = null;
        for (Stock s : historyStocks) {
            if (TextUtils.equals(s.getId(), stock.getId())) {
                exist = s;
                break;
            }
        }
        if (exist != null) {
            historyStocks.remove(exist);
        }
        historyStocks.add(0, stock);
        saveHistory();
    }

    private void showHistory() {
        headerTextView.setText(R.string.search_history);
        // Clearing the keyword stops search highlighting and makes any late search response fail
        // the keyword match in onSearchSuccess.
        adapter.setKeyword(null);
        adapter.setHistoryMode(true);
        adapter.setDataList(historyStocks);
        if (adapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_history_empty));
            // With no history there is nothing to delete, so the trash icon is hidden.
            trashCanView.setVisibility(View.GONE);
        } else {
            trashCanView.setVisibility(View.VISIBLE);
            showRecyclerView();
        }
    }

    private void showEmptyMessage(String msg) {
        emptyView.setVisibility(View.VISIBLE);
        emptyTextView.setText(msg);
        recyclerView.setVisibility(View.GONE);
    }

    private void showSearchResults(List<Stock> stocks) {
        // A null list is treated as empty. Both stale and failed searches reach the "search empty"
        // message this way.
        searchResults.clear();
        headerTextView.setText(R.string.search_result);
        if (stocks != null) {
            searchResults.addAll(stocks);
        }
        adapter.setHistoryMode(false);
        adapter.setDataList(searchResults);
        if (adapter.getItemCount() == 0) {
            showEmptyMessage(getString(R.string.search_empty));
        } else {
            showRecyclerView();
        }
    }

    private void showRecyclerView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The stream argument is ignored. The current field text is checked after trimming, so a
     * response that arrives after the field was cleared, or whose text is only spaces such as "
     * ", is dropped.
     */
    private boolean hasKeyword(StocksStream stream) {
        String content = searchEditText.getText().toString().trim();
        return !TextUtils.isEmpty(content);
    }

    private void searchStocks(String content) {
        String searchKey = searchEditText.getText().toString();
        // A call carrying text that no longer matches the field is ignored.
        if (!TextUtils.equals(content, searchKey)) {
            return;
        }
        adapter.setKeyword(content);
        // Disposing the previous subscription, together with the 500 ms delaySubscription,
        // debounces typing. Typing "7" then "70" within 500 ms disposes the first before it
        // subscribes, so only "70" is requested.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // The fixed numeric arguments and type array are passed through as shown. The market array
        // is null only if market is empty.
        StocksStream stream = QuoteManager.buildStocksStream(
                content,
                0,
                50,
                !TextUtils.isEmpty(market) ? new String[]{market} : null,
                null,
                new int[]{1, 6, 2}
        );
        searchDisposable = QuoteModelHelper.getQuoteManager().requestStream(stream)
                .delaySubscription(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(stream1 -> WarrantStockSearchActivity.this.hasKeyword(stream1))
                .subscribe(stream1 -> WarrantStockSearchActivity.this.onSearchSuccess(stream1), e -> WarrantStockSearchActivity.this.onSearchError(e));
    }


    private void loadAssetList() {
        // The asset-list request is tied to the activity lifecycle. Invalid responses are filtered
        // out and errors are only printed, so assetCodes stays empty on failure.
        new MarketLoader().queryAssetList(derivativeType, 1, 1)
                .compose(bindToLifecycle())
                .filter(baseResponse -> isAssetListValid(baseResponse))
                .subscribe(baseResponse -> saveAssetCodes(baseResponse), Throwable::printStackTrace);
    }

    private static boolean isAssetListValid(BaseResponse response) {
        // A response is valid only when it succeeded and carries a non-empty list.
        return response.isSuccess() && Check.isNotEmpty(((AssetListResponse) response.getData()).getList());
    }

    private void saveAssetCodes(BaseResponse response) {
        assetCodes.clear();
        AssetListResponse response1 = (AssetListResponse) response.getData();
        for (AssetQuote q : response1.getList()) {
            // For example, market "hk" and symbol "12345" give "hk12345".
            assetCodes.add(q.getMarket() + q.getSymbol());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Loading is retried on every start until at least one code has been stored, and only when
        // a derivative type was passed in.
        if (assetCodes.isEmpty() && derivativeType != null) {
            loadAssetList();
        }
    }

    private void selectStock(Stock stock) {
        // In filter mode WarrantActivity is opened and this activity stays open. A null stock,
        // from the "all" entry, passes a null code.
        if (searchType != 0) {
            // 带入筛选
            WarrantActivity.launch(this, stock != null ? stock.getCode() : null, market, null, 0, 4, false, false);
        } else {
            // The check runs only once asset codes have loaded. derivativeType cannot be null
            // inside this branch, because assetCodes is filled only when it is set. A null stock
            // skips the check.
            if (!assetCodes.isEmpty() && stock != null && !assetCodes.contains(stock.getId())) {
                Tip.showErrorToast(ResourceUtils.formatString(
                        R.string.tips_no_fund_cbbc_data,
                        ResourceUtils.getString(derivativeType.equals("cbbc") ? R.string.cbbc : R.string.warrant)));
            } else {
                // A null symbol tells the caller that "all" was chosen.
                Intent intent = new Intent();
                intent.putExtra("key_market", market);
                intent.putExtra("key_symbol", stock != null ? stock.getCode() : null);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void saveHistory() {
        // The snapshot is built on the calling thread, so the background write never iterates
        // historyStocks while it changes.
        ArrayList list = new ArrayList();
        for (Stock stock : historyStocks) {
            list.add(new SearchHistoryItem(stock.getCode(), stock.getMarket(), stock.getName()));
        }
        SingleManager.getThreadPool().executeInSingle(() -> persistHistory(list));
    }

    private void loadHistory() {
        try {
            // Unparseable stored JSON is caught and logged, leaving the history empty or partly
            // filled.
            List list = SingleManager.getGson().fromJson(
                    SharedPrefsUtils.getTools().getString(searchHistoryKey, ""),
                    new TypeToken<List<SearchHistoryItem>>() {
                    }.getType());
            if (list != null) {
                for (Object item : list) {
                    SearchHistoryItem sitem = (SearchHistoryItem) item;
                    historyStocks.add(Stock.newStock(sitem.market, sitem.code, sitem.name));
                }
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    private void persistHistory(ArrayList list) {
        SharedPrefsUtils.getTools().saveString(searchHistoryKey,
                SingleManager.getGson().toJson(list));
    }

    private void onClearClick(View view) {
        // Setting null text fires the text watcher, which switches back to history mode.
        searchEditText.setText(null);
    }

    private void onAllClick(View view) {
        selectStock(null);
    }

    private void onTrashClick(View view) {
        // Clears every entry, refreshes the list, then persists the empty history.
        historyStocks.clear();
        showHistory();
        saveHistory();
        Tip.showErrorToastRes(R.string.warrants_remove);
    }

}
