/*
 * Shows one watchlist group's stocks and keeps the rows current while the fragment is visible.
 * reloadStocks reads the group's stocks from the opt-stock manager, applies smart-sort or the
 * active sort column, and hands the list to the adapter. Quote callbacks split two ways: request
 * results redraw or re-sort the whole list, while pushes go through quoteEmitter and update one
 * row each. Reloads are triggered by event-bus group and stock changes, by visibility changes, and
 * by the long-press actions. OptStockItemHandler drives those actions by setting
 * longPressedPosition first and then calling moveToTop, showDeleteConfirm or removeStockAt.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.OptionQuoteGuideView;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NotificationBar;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.Collections;
import java.util.List;

import com.trello.rxlifecycle4.android.FragmentEvent;

import events.GroupChangeEvent;
import events.StockChangeEvent;

import tabs.TabScrollable;

public class OptStockFragment extends BaseOptStockFragment implements TabScrollable {

    private NotificationBar noticeBar;
    private OptionQuoteGuideView guideView;

    public static OptStockFragment newInstance(int groupId, String groupName) {
        OptStockFragment fragment = new OptStockFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_name", groupName);
        bundle.putInt("group_id", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initBaseView(View v) {
        super.initBaseView(v);
        smartRefreshLayout = v.findViewById(R.id.refresh_layout);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setEnableLoadMore(false);
        guideView = v.findViewById(R.id.v_account_guide);
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Lets the pool for view type 0 hold up to 30 recycled rows instead of the default, which
        // suits a long list that is scrolled often.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        // With no item animator, the frequent notifyItemChanged calls from quote pushes redraw
        // rows in place without a change animation.
        recyclerView.setItemAnimator(null);
        stockAdapter = new OptStockAdapter(getActivity(), groupId);
        stockAdapter.setShowType(showType);
        // The adapter starts with whatever stockList holds; reloadStocks replaces it once the
        // group is loaded.
        stockAdapter.setDataList(stockList);
        recyclerView.setAdapter(stockAdapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerClickListener(getContext(), recyclerView, new OptStockItemHandler(this)));
        // Subscribing stores the emitter in quoteEmitter. Until then onQuoteReceived drops
        // pushes. The stream ends on DESTROY, and observeOn moves row updates from the push thread
        // to the main thread.
        Observable.create(this::setEmitter).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateQuoteItem, this::logError);
        noticeBar = v.findViewById(R.id.option_notice_bar);
        noticeBar.setMarqueeMaxLine(1);
        noticeBar.setOnMarqueeListener(new NotificationBar.OnMarqueeListener<NotificationBar.MarqueeItem>() {
            @Override
            public void onClick(NotificationBar.MarqueeItem item, int position) {
                // Only marquee items of type 3 react to a click, and they start the login flow
                // with true.
                if (item.getType() == 3) {
                    requestLogin(true);
                }
            }
        });
    }

    private void setEmitter(ObservableEmitter<RealtimeStream> emitter) {
        this.quoteEmitter = emitter;
    }

    @Override
    protected void reloadStocks() {
        // loadStocks runs once per subscription through the io_main composition, and
        // bindToLifecycle ends it with the fragment's lifecycle. The single emitted list goes to
        // onDataLoaded.
        Observable.create(this::loadStocks)
                .compose(RxSchedulers.io_main())
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<List<Stock>>() {
                    @Override
                    public void onNext(List<Stock> stocks) {
                        onDataLoaded(stocks);
                    }

                    public void onDataLoaded(List<Stock> stocks) {
                        // The new list becomes the shared stockList that the click handler,
                        // moveToTop and removeStockAt index into.
                        stockList = stocks;
                        stockAdapter.setDataListener(dataListener);
                        // A non-zero sortColumn means a sort column is active. Otherwise the
                        // stored order, or the smart-sort market order, is kept.
                        if (sortColumn != OptSortUtil.SORT_NONE) {
                            OptSortUtil.sortStockByRankIndex(stockList, sortColumn, sortOrder);
                        }
                        stockAdapter.setDataList(stockList);
                        trackWatchlistAccess();
                    }
                });
    }

    /**
     * Reads the group's stocks and, when smart sort is on, orders them with the market comparator.
     * It emits exactly one list and completes.
     */
    private void loadStocks(ObservableEmitter<List<Stock>> emitter) {
        List<Stock> stocks = SingleManager.getOptStockManager().getStocks(groupId);
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(stocks, OptSortUtil::sortByMarket);
        }
        emitter.onNext(stocks);
        emitter.onComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event payload is ignored, and a hidden fragment skips the reload; onVisibleChange
        // reloads anyway when it is shown again.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, GroupChangeEvent.class)
                .subscribe(new NextObserver<GroupChangeEvent>() {
                    @Override
                    public void onNext(GroupChangeEvent groupChangeEvent) {
                        onGroupChanged(null);
                    }

                    public void onGroupChanged(GroupChangeEvent updateGroupEvent) {
                        if (isShowing()) {
                            reloadStocks();
                        }
                    }
                });
        SingleManager.getRxBus().toAutoLifecycleObservable(this, StockChangeEvent.class)
                .subscribe(new NextObserver<StockChangeEvent>() {
                    @Override
                    public void onNext(StockChangeEvent stockChangeEvent) {
                        onStockChanged(stockChangeEvent);
                    }

                    public void onStockChanged(StockChangeEvent updateStockEvent) {
                        // removeStockAt posts its event with this class name as source and already
                        // reloads itself, so events from that source are skipped here to avoid a
                        // second reload.
                        if (isShowing() && !OptStockFragment.class.getName().equals(updateStockEvent.getSource())) {
                            reloadStocks();
                        }
                    }
                });
        // Moved to the main thread because updatePermissionTip changes noticeBar.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent userChangeEvent) {
                        updatePermissionTip();
                    }
                });
    }

    /**
     * Restarts the quote feed; stock icons are fetched only when showType is 2. The spinner is
     * closed after a fixed 1000 ms, whether or not quotes have arrived.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        SingleManager.getOptStockManager().startOptQuote(false);
        if (showType == 2) {
            SingleManager.getOptStockManager().startGetStockIcon();
        }
        smartRefreshLayout.postDelayed(this::finishRefreshing, 1000);
        trackWatchlistAccess();
    }

    @Override
    public void onRefresh() {
        trackWatchlistAccess();
    }

    /**
     * Group ids below 11 get one wording and the rest another. Confirm calls removeStockAt; cancel
     * does nothing.
     */
    void showDeleteConfirm() {
        Tip.showConfirmCancelMessage(
                mActivity, ResourceUtils.getString(groupId < 11 ? R.string.tips_for_delete_stock_from_all_group : R.string.tip_for_delete_optional_stock),
                this::removeStockAt,
                OptStockFragment::doNothing
        );
    }

    /**
     * Example: for [A, B, C] with longPressedPosition 2, the list becomes [C, A, B], and that
     * order is saved with resetStocks. notifyDataSetChanged shows it at once, before the reload
     * result arrives.
     */
    void moveToTop() {
        if (!stockList.isEmpty() && longPressedPosition >= 0 && longPressedPosition < stockList.size()) {
            Stock stock = stockList.remove(longPressedPosition);
            Tip.showShortToast(String.format(mActivity.getString(R.string.stock_toTop), stock.getName()));
            stockList.add(0, stock);
            SingleManager.getOptStockManager().resetStocks(groupId, stockList);
            reloadStocks();
            stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the stock at longPressedPosition from the list and the stored group, then reloads.
     * It also notifies other subscribers with a source tag that this fragment's own
     * StockChangeEvent handler skips.
     */
    void removeStockAt() {
        Stock stock = stockList.remove(longPressedPosition);
        SingleManager.getOptStockManager().removeStock(groupId, stock);
        reloadStocks();
        SingleManager.getRxBus().post(new StockChangeEvent(OptStockFragment.class.getName()));
    }

    void requestLogin(boolean test) {
        UserUtil.refreshUserInfoAndQuote(mActivity, test, bindToLifecycle(),
                this::onUserStateChanged);
    }

    /**
     * After a login or user refresh, rebuilds the guide and starts a pull refresh after a 1000 ms
     * delay, which reaches onRefresh and restarts quotes.
     */
    private void onUserStateChanged(Object any) {
        refreshGuide();
        smartRefreshLayout.autoRefresh(1000);
    }

    @Override
    protected void onSkinChanged(boolean dark) {
        refreshGuide();
    }

    /**
     * Handles only groups 0, 1, 2 and 6. Because && binds tighter than ||, showUsTip alone shows
     * the notice, while the other three flags also need bit 2 of the extend status. Example: group
     * 1 with the "hk" kick-out shows it regardless of that bit; group 2 with the "us" kick-out but
     * bit 2 clear hides it.
     */
    private void updatePermissionTip() {
        if ((groupId == 0 || groupId == 1 || groupId == 2 || groupId == 6)) {
            boolean hasNoHkPermission = SingleManager.getUserInfo().isPermissionKickOut("hk");
            boolean hasNoUsPermission = SingleManager.getUserInfo().isPermissionKickOut("us");
            boolean hasNoOptionPermission = SingleManager.getUserInfo().isPermissionKickOut("usoption");
            boolean showHkTip = groupId == 0 && (hasNoHkPermission || hasNoUsPermission || hasNoOptionPermission);
            boolean showUsTip = groupId == 1 && hasNoHkPermission;
            boolean showOptionTip = groupId == 2 && hasNoUsPermission;
            boolean showOptTip = groupId == 6 && hasNoOptionPermission;
            boolean hasSubscribe = (SingleManager.getUserInfo().getExtendStatus() & 2) == 2;
            if (showUsTip || (showOptionTip || showOptTip || showHkTip) && hasSubscribe) {
                UserUtil.showPermissionNotice(noticeBar, true);
            } else {
                UserUtil.showPermissionNotice(noticeBar, false);
            }
        }
    }

    private void finishRefreshing() {
        smartRefreshLayout.finishRefresh();
    }

    /**
     * The quote listener is registered only while visible, so pushes reach the list only then.
     * Hiding also stops the guide marquee.
     */
    @Override
    protected void onVisibleChange(boolean visible) {
        if (visible) {
            refreshGuide();
            reloadStocks();
            updatePermissionTip();
            SingleManager.getOptStockManager().registerOptListener(quoteListener);
            UserUtil.queryBmpQuoteToken();
        } else {
            guideView.getMarquee().stopFlipping();
            SingleManager.getOptStockManager().unRegisterOptListener(quoteListener);
        }
    }

    /**
     * Returns early for ids of 3 and above, except 6.
     */
    private void refreshGuide() {
        if (groupId >= 3 && groupId != 6) {
            return;
        }
        guideView.resetFlip();
        guideView.refresh(groupId);
    }

    private void logError(Throwable throwable) {
        YXLog.e(TAG, throwable);
    }

    private static void doNothing() {

    }

    /**
     * Kept as a single field so that registerOptListener and unRegisterOptListener receive the
     * same instance; a fresh method reference each time would not match on unregister.
     */
    private final OnQuoteReceivedListener quoteListener = this::onQuoteReceived;

    // 请求结果(或空数据)刷新列表，推送数据逐条更新
    private void onQuoteReceived(DomainModelStream stream) {
        // A null stream counts as a request result. View.post puts refreshList on the main thread,
        // since this callback may run elsewhere.
        if (stream == null || stream.isRequestSource()) {
            recyclerView.post(
                    OptStockFragment.this::refreshList
            );
        } else if (stream.isPushSource()) {
            if (stream instanceof RealtimeStream && quoteEmitter != null) {
                quoteEmitter.onNext((RealtimeStream) stream);
            }
        }
    }

    /**
     * 更新行情
     */
    private void updateQuoteItem(RealtimeStream realtimeStream) {
        // Only the first info in the push is used. Its stock id is mapped to an adapter position,
        // and only that row is redrawn.
        QuoteInfo quoteInfo = realtimeStream.getInfos().get(0);
        int position = stockAdapter.getPositionById(quoteInfo.getStock().getId());
        stockAdapter.notifyItemChanged(position);
    }

    /**
     * With a sort column active, new quotes can change the order, so the list is re-sorted rather
     * than just redrawn.
     */
    private void refreshList() {
        if (sortColumn != OptSortUtil.SORT_NONE) {
            sortStocks();
        } else {
            stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Records an access only when the isPayPreTimes strategy holds and the list has at least one
     * HK stock. The path is "Watchlist-ALL" for group 0, "Watchlist-HK" for group 1, and
     * "Watchlist-customise" otherwise.
     */
    private void trackWatchlistAccess() {
        if (!SingleManager.getFeatureStrategy().isPayPreTimes()) {
            return;
        }
        boolean hasHKStock = false;
        for (Stock stock : stockList) {
            if (stock.isHKStock()) {
                hasHKStock = true;
            }
        }
        if (!hasHKStock) {
            return;
        }
        String path = "Watchlist-customise";
        if (groupId == 0) {
            path = "Watchlist-ALL";
        } else if (groupId == 1) {
            path = "Watchlist-HK";
        }
        QuoteAccessTracker.INSTANCE.track(path);
    }
}
