/*
 * Shows the day's orders for one market in a RecyclerView: active orders first (sortable by name),
 * then history orders under a title row. Data comes from TradeLoader.queryTodayOrderRecord.
 * refreshData runs on view creation, on becoming visible, every 15 seconds while visible, on
 * OrderChangedEvent bus posts, on reload, and after cancel or modify actions. Each result is split
 * and merged, handed to OrderListAdapter, and followed by an OrderCountEvent carrying the total
 * and selected counts. A response code of 107005 sets mIsMRerror, after which refreshData returns
 * without querying.
 */
package com.fentalor.stock.module.trade.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.RecyclerHelper;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import callback.Action;

import market.MarketSwitchable;

import orderitem.EmptyOrderItem;
import orderitem.HistoryTitleItem;
import orderitem.OrderItem;

import orderevent.OrderChangedEvent;
import orderevent.OrderCountEvent;

public class TodayOrderFragment extends BaseFragment implements MarketSwitchable {

    private RecyclerView recyclerView;
    private OrderListAdapter orderAdapter;
    private StateLayout stateLayout;
    /**
     * Holds every refresh subscription. disposeExceptRefresh trims it after each response, and
     * disposeAll clears it on destroy.
     */
    private final ArrayList<Disposable> disposables = new ArrayList<>();
    /**
     * The most recent query subscription, which disposeExceptRefresh leaves running.
     */
    private Disposable refreshDisposable;
    /**
     * Captured in onSubscribe so hiding the fragment can stop the timer. It is not added to
     * disposables.
     */
    private Disposable intervalDisposable;
    /**
     * Becomes true once the adapter exists. switchMarket checks it because it may run before the
     * view is built.
     */
    private boolean bindView = false;
    /**
     * The market code, kept lowercase and uppercased only for the query. Both "sz" and "sh" are
     * stored as "hs".
     */
    private String market = "hk";
    /**
     * The last built active and history lists, kept so a sort click can rebuild the display
     * without a new query.
     */
    private List activeList = new ArrayList();
    private List historyList = new ArrayList();
    /**
     * Sort state that cycles 0 → 1 → -1 → 0 and is passed to sortOrders. Each click also switches
     * the icon between none, ascending and descending.
     */
    private int isUpOrDown = 0;
    private ImageView ivNameSort;

    @Override
    protected void getBundleData() {
        super.getBundleData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to "hk" when the argument is absent.
            market = bundle.getString("key_market", "hk");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_today_order;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        stateLayout = rootView.findViewById(R.id.layout_state);
        View layout_empty = stateLayout.getEmptyView();
        TextView tv_empty = layout_empty.findViewById(R.id.tv_empty);
        tv_empty.setText(R.string.not_order);
        ResourceUtils.setDrawable(mActivity, tv_empty, R.drawable.ic_empty_deposit, UIUtil.dip2px(60.0F), UIUtil.dip2px(60.0F));

        ivNameSort = rootView.findViewById(R.id.ivNameSort);
        View layoutName = rootView.findViewById(R.id.layoutName);
        ivNameSort.setVisibility(View.VISIBLE);
        layoutName.setOnClickListener(this::onSortClick);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        RecyclerHelper.configure(recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        orderAdapter = new OrderListAdapter();
        // Scroll requests from the adapter are deferred through scrollLater instead of being run
        // inside the adapter's callback.
        orderAdapter.setOnScrollToPositionListener((pos) -> scrollLater(layoutManager, (Integer) pos));
        recyclerView.setAdapter(orderAdapter);

        setupReloadListener();

        // bindView is set before the first refresh, so a later switchMarket may clear the adapter
        // safely.
        bindView = true;
        refreshData();
        // The subscription is bound to this fragment's lifecycle. Events refresh the list only
        // while the fragment is visible.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, OrderChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OrderChangedEvent>() {
                    @Override
                    public void onNext(OrderChangedEvent changedEvent) {
                        super.onNext(changedEvent);
                        if (TodayOrderFragment.this.isVisible()) {
                            TodayOrderFragment.this.refreshData();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the adapter when the view goes away. The adapter instance itself is kept.
        orderAdapter.setOrders(null);
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        if (visible) {
            refreshData();
            // The interval's first tick comes 15 seconds after it starts, so the refresh just
            // above covers the moment the fragment becomes visible.
            startAutoRefresh();
        } else if (intervalDisposable != null) {
            intervalDisposable.dispose();
        }
    }

    private void startAutoRefresh() {
        // Ticks every 15 seconds after a 15-second initial delay. Ticks come from the io scheduler
        // but are handled on the main thread.
        Observable.interval(15L, 15L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        TodayOrderFragment.this.intervalDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        refreshData();
                    }
                });
    }

    @Override
    public void switchMarket(String newMarket) {
        // Example: switchMarket("sh") stores "hs", and the next query sends "HS".
        if (TextUtils.equals(newMarket, "sz") || TextUtils.equals(newMarket, "sh")) {
            market = "hs";
        } else {
            market = newMarket;
        }

        if (bindView) {
            // This only clears the current rows and does not start a query for the new market.
            orderAdapter.setOrders(null);
        }

        // Writing the market back to the arguments lets getBundleData restore it when the fragment
        // is recreated.
        if (getArguments() != null)
            getArguments().putString("key_market", market);
    }

    @Override
    public void refreshData() {
        // Once a 107005 response has set mIsMRerror, every later refresh is skipped.
        if (mIsMRerror) {
            return;
        }
        // Each call starts a new query and adds it to disposables. Example: market "hk" is queried
        // as "HK".
        refreshDisposable = TradeLoader.get().queryTodayOrderRecord(market.toUpperCase())
                .subscribe(this::onOrdersLoaded, this::onLoadError);
        disposables.add(refreshDisposable);
    }

    private void onOrdersLoaded(BaseResponse<List<TodayOrderListBean>> response) {
        if (response.isSuccess()) {
            List<TodayOrderListBean> entrustListBeans = response.getData();
            bindOrders(entrustListBeans);
            updateStateView(true, null);
        } else {
            // Code 107005 sets the flag that blocks future refreshes and disposes all tracked
            // subscriptions, including this one.
            if (response.getCode() == 107005) {
                mIsMRerror = true;
                disposeAll();
            }
            updateStateView(false, null);
        }

        // Runs after every response. It disposes any older query still pending, leaving only the
        // latest refreshDisposable.
        disposeExceptRefresh();
    }

    private void onLoadError(Throwable t) {
        // show error when there is no data
        updateStateView(false, t);

        disposeExceptRefresh();
    }

    private void updateStateView(boolean success, Throwable t) {
        // If rows are already on screen they stay visible after a failure. Otherwise an empty
        // success shows the empty view, a socket error or timeout shows the timeout view, and any
        // other failure (including a failed response with no throwable) shows the error view.
        if (orderAdapter.getItemCount() > 0) {
            stateLayout.showSuccessView();
            return;
        }

        if (success) {
            stateLayout.showEmptyView();
        } else if ((t instanceof SocketTimeoutException) || (t instanceof SocketException)) {
            stateLayout.showTimeoutView();
        } else {
            stateLayout.showErrorView();
        }
    }

    /**
     * bind order list data to adapter
     *
     * @param entrustListBeans 委托单列表
     */
    private void bindOrders(List<TodayOrderListBean> entrustListBeans) {
        // A null or empty result clears the adapter and reports zero orders and zero selected.
        if (entrustListBeans == null || entrustListBeans.isEmpty()) {
            orderAdapter.setOrders(null);
            postOrderCountEvent(0, 0); //发送变化的数量
            return;
        }

        final List<OrderItem> resultList = new ArrayList<>(entrustListBeans.size());
        final List<OrderItem> historyList = new ArrayList<>(entrustListBeans.size());
        int selectCount = 0;
        for (int pos = 0; pos < entrustListBeans.size(); pos++) {
            TodayOrderListBean orderListBean = entrustListBeans.get(pos);
            // Each bean expands to a list of items. Selection, the cancel action and the modify
            // action are set on the first item only, and the whole list goes to either the active
            // or the history group.
            List<OrderItem> orderListItem = orderListBean.buildOrderItem((BaseActivity) mActivity);
            OrderItem orderItem = orderListItem.get(0);
            if (orderItem.isSelected()) {
                selectCount++;
            }
            // The cancel action is given the full bean list, not just this order.
            orderItem.setCancelAction(orderListBean.buildCancelMarketAction(mActivity, entrustListBeans,
                    this::onCancelDone, TodayOrderFragment::unusedAction));
            orderItem.setModifyAction(orderListBean.buildModifyAction(mActivity, orderListBean.isSupportModify(), this::onModifyDone));
            if (orderListBean.isActive()) {
                resultList.addAll(orderListItem);
            } else {
                historyList.addAll(orderListItem);
            }
        }
        activeList = resultList;
        this.historyList = historyList;
        List mMergeList = mergeOrderList(resultList, historyList);
        orderAdapter.setOrders(mMergeList);
        // The total counts items, not beans, while selectCount counts beans whose first item is
        // selected. Example: 2 beans with 2 items each, one selected, posts total 4 and selected
        // 1.
        postOrderCountEvent(resultList.size() + historyList.size(), selectCount);
    }

    private void postOrderCountEvent(int total, int selectCount) {
        // Skips posting when the fragment is not attached.
        if (!isAdded()) return;
        SingleManager.getRxBus().post(new OrderCountEvent(total, selectCount, market));
    }

    private void scrollIfNotVisible(LinearLayoutManager lm, Integer pos) {
        final int lastCompletelyVisibleItemPosition = lm.findLastCompletelyVisibleItemPosition();
        // Scrolls only downward to reach a hidden row. Example: if the last fully visible position
        // is 5, pos 7 scrolls and pos 3 does nothing.
        if (pos <= lastCompletelyVisibleItemPosition) {
            return;
        }
        recyclerView.smoothScrollToPosition(pos);
    }

    /**
     * Passed as the second callback to buildCancelMarketAction. It returns null and has no side
     * effect.
     */
    private static Action unusedAction() {
        return null;
    }

    private Action scrollLater(LinearLayoutManager lm, Integer pos) {
        // dispatch to next cycle
        recyclerView.post(() -> {
            scrollIfNotVisible(lm, pos);
        });
        return null;
    }

    private Action onCancelDone() {
        // Lets the adapter react to the cancellation before a fresh query reloads the list.
        orderAdapter.onOrderCancelled();
        refreshData();
        return null;
    }

    private Action onModifyDone() {
        // Notifies the host only when the activity implements OrderPageHost.
        if (mActivity instanceof OrderPageHost) {
            ((OrderPageHost) mActivity).onOrderChanged();
        }
        refreshData();
        return null;
    }

    public static TodayOrderFragment newInstance(String market) {
        TodayOrderFragment todayOrderFragment = new TodayOrderFragment();
        Bundle bundle = new Bundle();
        // getBundleData reads this same key back.
        bundle.putString("key_market", market);
        todayOrderFragment.setArguments(bundle);
        return todayOrderFragment;
    }

    private void onSortClick(View v) {
        if (isUpOrDown == 0) {
            isUpOrDown = 1;
            ivNameSort.setImageResource(R.drawable.ic_sort_asc);
        } else if (isUpOrDown == 1) {
            isUpOrDown = -1;
            ivNameSort.setImageResource(R.drawable.ic_sort_desc);
        }else {
            isUpOrDown =0;
            ivNameSort.setImageResource(R.drawable.ic_sort_none);
        }
        // The sort icon always changes, but the list is rebuilt only when there are at least 2
        // active orders.
        if (activeList.size() < 2) return;

        List mMergeList = mergeOrderList(activeList, historyList);
        orderAdapter.updateOrders(mMergeList, true);
    }

    /**
     * 委托的数据之后显示历史记录
     */
    private List mergeOrderList(List resultList, List resultList2) {
        // add empty item
        List mergeList = new ArrayList();
        // Builds the display list in this order: a placeholder row if there are no active orders,
        // the active orders sorted by isUpOrDown, a title row if any history exists, then the
        // history in its original order. Example: 0 active and 3 history gives [empty, title, h1,
        // h2, h3].
        if (resultList.isEmpty()) {
            mergeList.add(new EmptyOrderItem());
        }
        mergeList.addAll(orderAdapter.sortOrders(resultList, isUpOrDown));

        // add title item if has history order
        if (!resultList2.isEmpty()) {
            mergeList.add(new HistoryTitleItem());
        }
        // add history order
        mergeList.addAll(resultList2);
        return mergeList;
    }

    private void disposeExceptRefresh() {
        // Uses the iterator so entries can be removed while looping. Null and already disposed
        // entries are skipped and stay in the list.
        Iterator<Disposable> it = disposables.iterator();
        while(it.hasNext()) {
            Disposable d = it.next();
            // refreshDisposable is kept running and stays in the list.
            if (d == null || d == refreshDisposable || d.isDisposed()) continue;

            d.dispose();
            it.remove();
        }
    }

    private void disposeAll() {
        Iterator<Disposable> it = disposables.iterator();
        while(it.hasNext()) {
            Disposable d = it.next();
            if (d == null || d.isDisposed()) continue;

            d.dispose();
            it.remove();
        }
    }

    private void setupReloadListener() {
        // A reload shows the loading view first and then queries.
        stateLayout.setOnReloadListener(this::reloadData);
    }
    private void reloadData() {
        stateLayout.showLoadingView();
        refreshData();
    }
}
