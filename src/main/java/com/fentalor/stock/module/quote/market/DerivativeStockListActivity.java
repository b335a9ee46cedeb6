/*
 * Lists warrants or CBBCs, as chosen by the "DerivativeType" extra, and returns the picked item's
 * market and symbol to the caller as an OK result. loadAssetList fills the shared assetList shown
 * by the adapter, keeps at most one request live, and runs on every onStart, pull-to-refresh,
 * state-layout reload and filter change. Tapping a row, or a pick returned from the search screen,
 * ends in finishWithSelection. The filter header's state is kept in sortDescending and
 * sortDescendingFlag and sent with each load.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.AssetQuote;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.warrant.WarrantStockSearchActivity;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import formatter.ColorUtils;

import com.jakewharton.rxbinding4.view.RxView;

import observer.ResponseObserver;

/**
 * 权证、牛熊证列表
 */
public class DerivativeStockListActivity extends BaseActivity implements LandTitleContainer.OnStateChangeListener {

   private TitleBar titleBar;
   private SmartRefreshLayout refreshLayout;
    private SlimAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Despite its name, this is the StateLayout that switches between the success, empty and error
     * views.
     */
    private StateLayout marketLoader;
    private LandTitleContainer filterContainer;
    private Disposable requestDisposable;
    private String derivativeType;
    /**
     * The MarketLoader that every list request goes through.
     */
    private MarketLoader currentFilter = new MarketLoader();
    private List<AssetQuote> assetList = new ArrayList<>();
    //点击过滤布进行排序记录
    private int sortDescending = 1;
    /**
     * True when the header reports status position 2. The query then sends 0 as its third
     * argument, and 1 otherwise.
     */
    private boolean sortDescendingFlag =false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_derivative_stock_layout;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        derivativeType = getIntent().getStringExtra("DerivativeType");
        // A missing or empty type closes the screen, because every query and the title depend on
        // it.
        if (TextUtils.isEmpty(derivativeType)) {
            finish();
        }
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        //搜索
        findViewById(R.id.warrant_search_tv).setOnClickListener(v -> onWarrantSearchClick(v));
        filterContainer = findViewById(R.id.layout_filter);
        filterContainer.getChildAt(0).setEnabled(false);
        filterContainer.registerListener();
        filterContainer.setDoubleStatus(true);
        // Child 2 shows state 1 while the flag is false, which matches the 1 the first load sends
        // as its third argument.
        filterContainer.reSetChildState(2, sortDescendingFlag ? 2:1);
        filterContainer.setChangeListener(this);

        marketLoader = findViewById(R.id.state_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        titleBar = findViewById(R.id.title_bar);
        // Only "cbbc" gets the CBBC title; any other type is titled as warrants.
        if("cbbc".equals(derivativeType)) {
            titleBar.setTitle(ResourceUtils.getString(R.string.cbbc_list));
        } else {
            titleBar.setTitle(ResourceUtils.getString(R.string.warrant_list));
        }


        refreshLayout.setOnRefreshListener(refreshLayout -> onPullRefresh(refreshLayout));
        marketLoader.setOnReloadListener(() -> onReload());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResourceUtils.getDrawable(R.drawable.line_divider), true));
        adapter = SlimAdapter.create()
                .register(R.layout.derivative_stock_item, AssetQuote.class, new SlimInjector<AssetQuote>() {
                    @Override
                    public void onInject(AssetQuote quote, IViewInjector injector) {
                        injector.text(R.id.stock_name_tv,quote.getName())
                                .text(R.id.stock_code_tv,quote.getSymbol()+"."+quote.getMarket().toUpperCase())
                                .text(R.id.price_tv, Utils.reBuildNum(quote.getPriceBase(),
                                        quote.getLatestPrice() / (double) Math.pow(10,quote.getPriceBase())))
                                .text(R.id.roc_tv, Utils.reBuildNumWidthSign(2,quote.getPctchng() / 100.0)+"%")
                                .textColor(R.id.price_tv, ColorUtils.getRiseFallColor(quote.getPctchng()))
                                .textColor(R.id.roc_tv, ColorUtils.getRiseFallColor(quote.getPctchng()));

                        // throttleFirst passes the first tap in each 500 ms window and drops the
                        // rest, so one row cannot finish the screen twice.
                        RxView.clicks(injector.itemView())
                                .throttleFirst(500, TimeUnit.MILLISECONDS)
                                .subscribe(new ResponseObserver() {
                                    @Override
                                    public void onNext(Object baseData) {
                                        // View clicks emit Unit, so the cast holds for this
                                        // source.
                                        onClickEvent((Unit) baseData);
                                    }
                                    public void onClickEvent(Unit response) {
                                        super.onNext(response);
                                        finishWithSelection(quote.getMarket(),quote.getSymbol());

                                    }
                                });
                    }
                }).attachTo(recyclerView);

        // The adapter is handed assetList; later loads refill this same list and call
        // notifyDataSetChanged instead of handing over a new one.
        adapter.updateData(assetList);
    }
    private void onPullRefresh(@NonNull RefreshLayout refreshLayout) {
        loadAssetList();
        // The indicator closes after 1000 ms, independent of the request.
        this.refreshLayout.finishRefresh(1000);
    }
    private void onWarrantSearchClick(View v) {
        if (ClickThrottle.tryAcquire()) {
            WarrantStockSearchActivity.start(this,0,false,derivativeType,0);
        }
    }
    private void onReload() {
        loadAssetList();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result is accepted only for request code 0 with RESULT_OK and both extras
        // present. It is then returned as this screen's own selection.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String market = data.getStringExtra("key_market");
            String symbol = data.getStringExtra("key_symbol");
            if (market != null && symbol != null) {
                finishWithSelection(market, symbol);
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Reloads every time the activity starts again, for example after coming back from search.
        loadAssetList();
    }

    private void loadAssetList() {

        // Cancels a request still in flight, so an older, slower response cannot overwrite a newer
        // one.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        currentFilter.queryAssetList(derivativeType,sortDescending,!sortDescendingFlag ? 1 : 0)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                requestDisposable = d;
            }

            @Override
            public void onNext(BaseResponse baseData) {
                super.onNext(baseData);
                if (baseData != null && baseData.isSuccess()) {
                    AssetListResponse data = (AssetListResponse)baseData.getData();
                    // Rows are replaced only when the response carries a non-null list; otherwise
                    // the previous rows stay.
                    if (data != null && data.getList() != null) {
                        assetList.clear();
                        assetList.addAll(data.getList());
                        adapter.notifyDataSetChanged();
                    }
                }
                // The state view follows the list's contents, not the response status, so earlier
                // rows stay visible after an unsuccessful reply.
                if (!assetList.isEmpty()) {
                    marketLoader.showSuccessView();
                } else {
                    marketLoader.showEmptyView();
                }
            }

            @Override
            public void onError(Throwable th) {
                super.onError(th);
                // On failure, any rows already loaded stay on screen, and the error view appears
                // only when there is nothing to show.
                if (!assetList.isEmpty()) {
                    marketLoader.showSuccessView();
                } else {
                    marketLoader.showErrorView();
                }
            }
        });
    }

    /**
     * Hands the pick back under key_market and key_symbol with RESULT_OK, the same keys read from
     * the search result.
     */
    private void finishWithSelection(String market, String symbol) {
        Intent intent = new Intent();
        intent.putExtra("key_market", market);
        intent.putExtra("key_symbol", symbol);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStateChanged(int type, int statusPosition) {
        // For example, type 3 at status position 2 gives sortDescending 2 and flag true, so the
        // reload sends 2 and 0.
        sortDescending = type -1;
        sortDescendingFlag = statusPosition ==2;
        loadAssetList();
    }
}
