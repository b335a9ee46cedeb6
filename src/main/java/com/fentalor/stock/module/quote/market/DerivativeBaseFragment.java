/*
 * Shows a derivative market page for the derivative type returned by marketLoader(); the value
 * "cbbc" adds a street-stock distribution query. Becoming visible calls refreshData, which
 * restarts a timer that reloads the underlying's asset data on every tick and fires one merged
 * batch of ranking, fund-flow and signal queries whose results are sent to views by data type.
 * Becoming hidden stops the timer. The market and symbol fields, which default to hk and HSI, are
 * shared by the timer and the CBBC query, and setUnderlying replaces them; this fragment is
 * registered as that listener on the underlying view.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowInResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowOutResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.module.quote.market.view.BullAndBearView;
import com.fentalor.stock.module.quote.market.view.FinancialReportView;
import com.fentalor.stock.module.quote.market.view.FundFlowView;
import com.fentalor.stock.module.quote.market.view.OutstandingDistributionView;
import com.fentalor.stock.module.quote.market.view.UnderlyingDerivativeView;
import com.fentalor.stock.module.quote.market.view.UnderlyingItemView;
import com.fentalor.stock.utils.ClickThrottle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import observer.ResponseObserver;

public abstract class DerivativeBaseFragment extends BaseFragment implements UnderlyingItemView.UnderlyingListener {
    private SmartRefreshLayout refreshLayout;
    private UnderlyingDerivativeView underlyingView;
    private OutstandingDistributionView outstandingView;
    private FinancialReportView financialReportView;
    private FundFlowView fundInView;
    private FundFlowView fundOutView;
    private BullAndBearView bullAndBearView;
    private View bottomDivider;
    private View bullBearDivider;
    //标的市场
    private String market = "hk";
    //标的标识
    private String symbol ="HSI";
    //定时刷新首页Asset接口
    private Disposable pollDisposable;
    /**
     * Subclasses return the derivative type string. The same value goes to every query and view
     * setter, and "cbbc" turns on the CBBC-only query and the flag 1 in updateUnderlying.
     */
    protected abstract String marketLoader();
    /**
     * Created in onCreate; every request in this class goes through it, so it must exist before
     * refreshData or loadAssetTop run.
     */
    private MarketLoader marketLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cbbc_layout;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);

        refreshLayout = view.findViewById(R.id.smart_refresh);
        // Only pull-to-refresh is offered; the page has no paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        underlyingView = view.findViewById(R.id.mUnderlyingDerivativeView);
        // Registers this fragment as the listener, so setUnderlying receives the market and symbol
        // picked in that view.
        underlyingView.setUnderlyingView(this);
        outstandingView = view.findViewById(R.id.mOutstandingDistributionView);
        financialReportView = view.findViewById(R.id.mFinancialReportView);
        financialReportView.setDerivativeType(marketLoader());
        bottomDivider = view.findViewById(R.id.bottom_divider);
        fundInView = view.findViewById(R.id.mFundInView);
        fundOutView = view.findViewById(R.id.mFundOutView);
        // Both views are FundFlowView instances; only the "inflow" or "outflow" string passed here
        // tells them apart.
        fundInView.setType(marketLoader(),"inflow");
        fundOutView.setType(marketLoader(),"outflow");
        bullAndBearView = view.findViewById(R.id.mBullAndBearView);
        bullAndBearView.setType(marketLoader());
        bullBearDivider = view.findViewById(R.id.divider_bull_and_bear);
        view.findViewById(R.id.tv_warrant).setOnClickListener(v -> onWarrantClick(v));

    }

    private void onPullRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshData();
        // The indicator closes after 1500 ms whether or not the queries started by refreshData
        // have answered.
        this.refreshLayout.finishRefresh(1500);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        marketLoader = new MarketLoader();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        // Visibility bounds the polling: each time the page shows, data reloads and the timer
        // restarts, and when it hides, the timer stops.
        if (isVisible) {
            refreshData();
        } else {
            dispose();
        }
    }

    private  void refreshData() {
        // Restarts polling first, so the asset timer uses the current market and symbol from its
        // first tick.
        startPolling();
        List<Observable<?>> list = new ArrayList<>();
        // The street-stock distribution is requested only for "cbbc", with the market lower-cased
        // to match updateOutstanding.
        if ("cbbc".equals(marketLoader())) {
            list.add(marketLoader.queryCBBCTop(market.toLowerCase(),symbol,0));
        }


        list.add(marketLoader.queryFinanceTop(marketLoader(),0,5));
        list.add(marketLoader.queryCapFlowInTop(marketLoader()));
        list.add(marketLoader.queryCapFlowOutTop(marketLoader()));
        list.add(marketLoader.queryPbSignalList(marketLoader(),0L,0L,5,null));
        // mergeArrayDelayError lets each request deliver its result even if another fails, and the
        // error arrives only after the rest finish. bindToLifecycle ends the batch with the
        // fragment's lifecycle.
        Observable.mergeArrayDelayError(list.toArray(new Observable[0]))
                .compose(this.bindToLifecycle())
                .subscribe(new ResponseObserver() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(Object baseResponse) {
                        super.onNext(baseResponse);
                        // Only successful BaseResponse items are used. The data class picks the
                        // target view, and the fund-flow lists also get their largest absolute net
                        // flow computed here.
                        if (baseResponse instanceof BaseResponse) {
                            BaseResponse baseData = (BaseResponse)baseResponse;
                            if (baseData.isSuccess()) {
                                if (baseData.getData() instanceof PearBullOutstandingResponse) {
                                    updateOutstanding((PearBullOutstandingResponse) baseData.getData());
                                } else if (baseData.getData() instanceof FinancialReportResponse) {
                                    updateFinancialReport((FinancialReportResponse) baseData.getData());
                                } else if (baseData.getData() instanceof FundFlowInResponse) {
                                    updateFundInView((FundFlowInResponse) baseData.getData(),calcMaxNetInflow(((FundFlowInResponse)baseData.getData()).getList()));
                                } else if (baseData.getData() instanceof  FundFlowOutResponse) {
                                    updateFundOutView((FundFlowOutResponse) baseData.getData(),calcMaxNetInflow(((FundFlowOutResponse)baseData.getData()).getList()));
                                } else if (baseData.getData() instanceof PbSignalResponse) {
                                    updateBullAndBear((PbSignalResponse)baseData.getData());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 求出流入流出最大值
     */
    private double calcMaxNetInflow(List<FundFlowResponse.FundFlowListBean> list) {

        // A null or empty list gives 0, so the view receives a zero maximum instead of failing on
        // get(0).
        if (list == null || list.isEmpty()) return 0d;

        // Sorts a copy, so the list held by the response keeps its order for display.
        List<FundFlowResponse.FundFlowListBean> newList = new ArrayList<>();
        newList.addAll(list);
        Collections.sort(newList, (b1, b2) -> compareByInflow(b1, b2));
        // After the descending sort, the first item has the largest absolute net flow. For
        // example, flows -8, 3 and 5 sort as -8, 5, 3, and the method returns 8.
        return Math.abs(newList.get(0).getAsset().getNetInflow());
    }

    private static int compareByInflow(FundFlowResponse.FundFlowListBean b1, FundFlowResponse.FundFlowListBean b2) {
        // b2 is compared before b1, so larger absolute values come first. The sign is dropped, so
        // outflows and inflows rank together.
        return Double.compare(Math.abs(b2.getAsset().getNetInflow()), Math.abs(b1.getAsset().getNetInflow()));
    }

    private void updateFundInView(FundFlowInResponse data, double maxNetInflow) {

        fundInView.updateFundFlow(data,maxNetInflow);
    }

    private void updateFundOutView(FundFlowOutResponse data, double maxNetInflow) {
        fundOutView.updateFundFlow(data,maxNetInflow);
    }

    private void updateFinancialReport(FinancialReportResponse data) {
        financialReportView.updateReport(data);
        // The divider copies the report view's visibility as updateReport left it, so it hides
        // together with the report.
        bottomDivider.setVisibility(financialReportView.getVisibility());
    }

    /**
     * 更新牛熊证街货分布
     */
    private void updateOutstanding(PearBullOutstandingResponse data) {
        // The index flag is computed from the current market and symbol, the same pair the CBBC
        // query used.
        data.setIndex(Stock.newStock(market.toLowerCase(),symbol).isIndexStock());
        // The second argument is passed as null.
        outstandingView.updateOutstanding(data,null);
    }

    /**
     * 更新牛熊信号列表
     */
    private void updateBullAndBear(PbSignalResponse data) {
        bullAndBearView.setData(data);
        bullBearDivider.setVisibility(bullAndBearView.getVisibility());
    }

    private void dispose() {
        // The guard makes dispose safe to call before any poll has started and repeatedly.
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
    }

    private void startPolling() {
        // Stops any earlier interval first, so repeated refreshData calls leave only one timer
        // running.
        dispose();
        // The first tick fires at once, then every getMarketStatusFreq() seconds; with a value of
        // 5, ticks fall at 0, 5, 10 s and so on.
        Observable.interval(0,GlobalSettingManager.get().getMarketStatusFreq(), TimeUnit.SECONDS)
            .subscribe(new NextObserver<Long>() {

                @Override
                public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                    super.onSubscribe(d);
                    // Keeps the subscription so dispose() can end the timer later.
                    pollDisposable = d;
                }

                @Override
                public void onNext(@io.reactivex.rxjava3.annotations.NonNull Long aLong) {
                    super.onNext(aLong);
                    loadAssetTop();
                }
            });

    }

    /**
     * 轮询刷新
     */
    private void loadAssetTop() {
        // Reads market and symbol on each tick, so a new underlying from setUnderlying is used
        // from the next tick.
        marketLoader.queryAssetTop(marketLoader(),market,symbol)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request stops polling until the next refreshData.
                        dispose();
                    }

                    @Override
                    public void onNext(BaseResponse baseData) {
                        super.onNext(baseData);
                        if (baseData != null && baseData.isSuccess()) {
                            AssetWarrantResponse data = (AssetWarrantResponse)baseData.getData();
                            if (data != null) {
                                updateUnderlying(data);
                            }
                        } else  {
                            // A null or unsuccessful response also stops polling. A success with
                            // null data leaves the timer running.
                            dispose();
                        }
                    }
                });
    }

    /**
     * 更新标的衍生品数据
     */
    private void updateUnderlying(AssetWarrantResponse data) {
        // The second argument is 1 for "cbbc" and 0 for any other type.
        underlyingView.updateUnderlyingDerivative(data,"cbbc".equals(marketLoader())? 1:0);

        if ("cbbc".equals(marketLoader())) {
        }
    }
    private void onWarrantClick(View v) {
        // ClickThrottle drops rapid repeat taps, so only one activity is started.
        if (ClickThrottle.tryAcquire()) {
            WarrantNetFlowActivity.start(mActivity);
        }
    }

    @Override
    public void setUnderlying(String market, String symbol) {
        // Only stores the values. The next timer tick and the next refreshData use them, and
        // nothing reloads here.
        this.market =market; this.symbol = symbol;
    }
}
