/*
 * Searches US securities by keyword and opens the option chain of the one chosen, after a chain of
 * login, agreement and quote permission checks in checkTradePermission. launch skips the search
 * screen entirely when a stock is already remembered in the static selectedStock. Typing triggers
 * a delayed, cancellable quote stream request whose response is shown only if it still matches the
 * current keyword; an empty box shows the persisted search history instead. History is kept newest
 * first, deduplicated by id, and written as JSON to shared preferences off the main thread after
 * every change.
 */
package com.fentalor.stock.module.option;

import android.app.Activity;
import android.content.Context;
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
import com.fentalor.stock.module.quote.warrant.adapter.WarrantSearchAdapter;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.LoginChecker;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.StocksStream;

import route.RouteNavigator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Search screen that opens the option chain of the chosen security.
 */
public class OptionSearchActivity extends BaseActivity {
    /**
     * Static so it outlives this screen: once a stock is chosen, later launches go straight to its
     * option chain.
     */
    public static Stock selectedStock;

    private ImageView clearButton;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private TextView headerTextView;
    private View emptyView;
    private TextView emptyTextView;
    private ImageView trashCanView;
    private final String historyKey = "KEY_OPTION_SEARCH";
    private final List historyList = new ArrayList();
    private final List resultList = new ArrayList();
    private int fromTrade;
    private WarrantSearchAdapter searchAdapter;
    private Disposable searchDisposable;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Action 0 is a touch down; the keyboard hides only if the touch lands outside both the
        // focused view and the clear button. A null focused view yields false, so nothing is
        // hidden then.
        if (ev.getAction() == 0) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, ev) && isShouldHideInput(clearButton, ev)) {
                hideKeyboard(view);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        fromTrade = getIntent().getIntExtra("from_trade", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_option_search;
    }

    public static void start(Activity context, int fromTrade) {
        launch(context, fromTrade, null);
    }

    public static boolean checkTradePermission(Context context) {
        // Checks run in a fixed order and stop at the first failure, each sending the user to the
        // step that is missing: login, then bit 2 of the extend status, then the LoginChecker
        // interception, then the US option quote permission.
        if (!SingleManager.getUserInfo().isLogin()) {
            RouteNavigator.navigate(context, "fentaLor-goto://user_login");
            return false;
        }
        boolean signSuccess = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
        if (!signSuccess) {
            UsQuoteStatementActivity.start((Activity) context);
            return false;
        }
        // The interception only applies to an RxAppCompatActivity, whose lifecycle binds the user
        // info refresh; any other context skips this step.
        boolean shouldLogin = (context instanceof RxAppCompatActivity &&
                LoginChecker.intercept((Activity) context, granted -> {
                    UserUtil.refreshUserInfoAndQuote((Activity) context, true, ((RxAppCompatActivity) context).bindToLifecycle(), null);
                    return null;
                }));
        if (shouldLogin) return false;

        int quoteState = SingleManager.getUserInfo().getUSOQuotePermission();
        // A permission level below 2 offers the marketing page in a dialog instead of opening the
        // screen.
        if (quoteState < 2) {
            Tip.showConfirmBuilder((Activity) context, "", ResourceUtils.getString(R.string.option_right_tip),
                    ResourceUtils.getString(R.string.option_right_button), () -> {
                        openMarketingPage(context);
                    }, ResourceUtils.getString(R.string.cancel), () -> {
                    }, false);
            return false;
        }
        return true;
    }

    public static void launch(Context context, int fromTrade, Stock option) {
        if (!checkTradePermission(context))
            return;
        // A passed option replaces the remembered stock; a null option keeps whatever was
        // remembered before.
        if (option != null) {
            OptionSearchActivity.selectedStock = option;
        }
        if (OptionSearchActivity.selectedStock == null) {
            Intent intent = new Intent(context, OptionSearchActivity.class);
            intent.putExtra("from_trade", fromTrade);
            context.startActivity(intent);
        } else {
            OptionChainActivity.start(context,
                    OptionSearchActivity.selectedStock, true, fromTrade);
        }
    }

    private static void openMarketingPage(Context context) {
        String url = HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index");
        String realUrl = url + "?market=usoption";
        CommonWebViewActivity.start(context, "", realUrl);
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
    }

    @Override
    protected void initBaseView() {
        loadHistory();
        emptyView = findViewById(R.id.search_empty);
        emptyTextView = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new WarrantSearchAdapter(this);
        recyclerView.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener((position, data) -> {
            onStockSelected(position, (Stock) data);
        });
        searchAdapter.setOnDeleteListener(stock -> {
            removeHistoryItem(stock);
        });
        headerTextView = findViewById(R.id.history_header_tv);
        clearButton = findViewById(R.id.search_clear_iv);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this::clearSearchText);
        trashCanView = findViewById(R.id.trash_can_iv);
        trashCanView.setOnClickListener(this::clearHistory);
        searchEdit = findViewById(R.id.search_key_et);
        // A non-empty box hides the trash can and searches; clearing it restores the history list
        // and trash can.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.VISIBLE);
                    trashCanView.setVisibility(View.GONE);
                    search(s.toString());
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    trashCanView.setVisibility(View.VISIBLE);
                    refreshHistoryView();
                }
            }
        });
        searchEdit.requestFocus();
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        refreshHistoryView();
    }

    private boolean onEditorAction(TextView textView, int actionId, KeyEvent e) {
        // The search key opens a result directly only when exactly one result is showing;
        // otherwise it just hides the keyboard.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            if (resultList.size() == 1) {
                addToHistory((Stock) resultList.get(0));
                openOptionChain((Stock) resultList.get(0));
            }
            hideKeyboard(searchEdit);
            return true;
        }
        return false;
    }

    private void onStockSelected(int position, Stock stock) {
        addToHistory(stock);
        openOptionChain(stock);
    }

    private void openOptionChain(Stock stock) {
        selectedStock = stock;
        OptionChainActivity.start(this, stock, true, fromTrade);
        // Finishing removes the search screen, so backing out of the chain does not return here.
        finish();
    }

    private void refreshHistoryView() {
        headerTextView.setText(R.string.search_history);
        // Clearing the keyword puts the adapter into history mode so rows render as history
        // entries.
        searchAdapter.setKeyword(null);
        searchAdapter.setHistoryMode(true);
        searchAdapter.setDataList(historyList);
        // The trash can is hidden when there is no history to clear.
        if (searchAdapter.getItemCount() == 0) {
            showEmpty(getString(R.string.search_option_empty));
            trashCanView.setVisibility(View.GONE);
        } else {
            trashCanView.setVisibility(View.VISIBLE);
            showListView();
        }
    }

    private void clearSearchText(View view) {
        searchEdit.setText(null);
    }

    private void clearHistory(View view) {
        historyList.clear();
        refreshHistoryView();
        saveHistory();
        Tip.showErrorToastRes(R.string.warrants_remove);
    }

    private void removeHistoryItem(Stock stock) {
        historyList.remove(stock);
        refreshHistoryView();
        saveHistory();
    }

    private void loadHistory() {
        try {
            // A missing key parses the empty default, which is expected to yield null and leave
            // history empty. Null entries and entries Stock.newStock rejects are skipped; a parse
            // exception is logged and leaves the entries added so far.
            List<SavedStock> savedStocks = SingleManager.getGson().fromJson(SharedPrefsUtils.getTools().
                    getString(historyKey, ""), new TypeToken<List<SavedStock>>() {
            }.getType());
            if (savedStocks != null) {
                for (SavedStock savedStock : savedStocks) {
                    if (savedStock != null && Stock.newStock(savedStock.market, savedStock.code,
                            savedStock.name) != null) {
                        historyList.add(
                                Stock.newStock(savedStock.market, savedStock.code, savedStock.name)
                        );
                    }
                }
            }
        } catch (Exception e) {
            YXLog.e(TAG, e);
        }
    }

    private void saveHistory() {
        // The list is copied into SavedStock records on the calling thread so the background write
        // works on a snapshot, not the live list.
        ArrayList<SavedStock> stocks = new ArrayList<>();
        for (Stock stock : (List<Stock>) historyList) {
            stocks.add(new SavedStock(stock.getCode(), stock.getMarket(),
                    stock.getName()));
        }
        SingleManager.getThreadPool().executeInSingle(() ->
                persistHistory(stocks));
    }

    private void persistHistory(ArrayList<SavedStock> stocks) {
        SharedPrefsUtils.getTools().
                saveString(historyKey, SingleManager.getGson().toJson(stocks));
    }

    @Override
    protected boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true when the touch lies outside the rectangle built from the view's window
        // position and size, and false for a null view.
        if (v != null) {
            int[] loc = {0, 0};
            v.getLocationInWindow(loc);
            int left = loc[0];
            int top = loc[1];
            int right = top + v.getHeight();
            int bottom = left + v.getWidth();
            return !(event.getX() > left && event.getX() < bottom
                    && event.getY() > top && event.getY() < right);
        }
        return false;
    }

    public static class SavedStock {
        //code,market
        public String code;
        public String market;
        public String name;

        public SavedStock(String code, String market, String name) {
            this.code = code;
            this.market = market;
            this.name = name;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void search(String key) {
        // Drops a call whose key no longer matches the box, so only the current text is searched.
        if (!TextUtils.equals(key, searchEdit.getText().toString())) {
            return;
        }
        searchAdapter.setKeyword(key);
        // Disposing the previous request during its 500 ms delayed subscription means it never
        // starts, so quick typing sends only the last keyword.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        StocksStream stocksStream = QuoteManager
                .buildStocksStream(key,
                        0, 50, new String[]{"us"},
                        null, null, null,
                        null, 0, null,
                        new int[]{
                                103
                        }
                        , null);

        // Responses are delivered on the main thread and dropped if the box has been emptied
        // meanwhile.
        searchDisposable = QuoteModelHelper.getQuoteManager().requestStream(stocksStream)
                .delaySubscription(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(this::hasKeyword).subscribe(this::onSearchResponse, this::onSearchError);

    }

    private boolean hasKeyword(StocksStream stocksStream) {
        // Ignores the stream and checks only the trimmed text in the box.
        return !TextUtils.isEmpty(searchEdit.getText().toString().trim());
    }

    private void onSearchResponse(StocksStream stocksStream) {
        if (stocksStream.isSuccessed()) {
            // A successful response is shown only if its keyword equals the adapter's latest
            // keyword; an older response shows the empty result instead.
            if (stocksStream.getKeyword().equals(searchAdapter.getKeyword()) &&
                    stocksStream.getStocks() != null) {
                showResults(stocksStream.getStocks());
            } else {
                showResults(null);
            }
        } else {
            showResults(null);
            // Failure always empties the results, but the network toast is not shown for error
            // code 806000 or when no error object is attached.
            if (stocksStream.getError() != null && stocksStream.getError().getErrorCode() != 806000) {
                Tip.showToastResId(R.string.network_error_try_again);
            }
        }
    }

    private void onSearchError(Throwable throwable) {
        YXLog.e(TAG, throwable);
        Tip.showToastResId(R.string.network_error_try_again);
    }

    private void showResults(List secuIdList) {
        resultList.clear();
        headerTextView.setText(R.string.search_result);
        // A null list is shown as no results and switches to the search-empty message.
        if (secuIdList != null) {
            resultList.addAll(secuIdList);
        }
        searchAdapter.setHistoryMode(false);
        searchAdapter.setDataList(resultList);
        if (searchAdapter.getItemCount() == 0) {
            showEmpty(getString(R.string.search_empty));
        } else {
            showListView();
        }
    }

    private void showListView() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmpty(String msg) {
        emptyView.setVisibility(View.VISIBLE);
        emptyTextView.setText(msg);
        recyclerView.setVisibility(View.GONE);
    }

    private void addToHistory(Stock stock) {
        SecuID secu = null;
        Iterator itr = historyList.iterator();
        // Matching by id rather than object identity keeps one entry per security, moving an
        // existing one to the front instead of duplicating it.
        while (itr.hasNext()) {
            SecuID secuID = (Stock) itr.next();
            if (TextUtils.equals(secuID.getId(), stock.getId())) {
                secu = secuID;
                break;
            }
        }
        if (secu != null) {
            historyList.remove(secu);
        }
        historyList.add(0, stock);
        saveHistory();
    }
}
