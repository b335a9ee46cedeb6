/*
 * Shows a paged, filterable list of trade order records for one market. Status, date (quick preset
 * or custom range) and stock filters each end in reload, which clears the list and fetches page 1
 * through queryOrders; pull-up fetches the page held in pageNum. Replies collect in orders, and
 * renderOrders flattens them into OrderItem rows with date-group headers for the adapter and the
 * title decoration. getBundleData must fill market, dates, dateFlag and stock before initBaseView
 * reads them, and reload does nothing until the refresh layout exists. While the fragment is
 * resumed, bus events can swap the stock or refetch page 1.
 */
package com.fentalor.stock.module.trade.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.fentalor.stock.module.trade.hold.view.OrderFilterPop;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.module.trade.views.DateFilterPop;
import com.fentalor.stock.module.trade.views.CryptoStockPop;
import com.fentalor.stock.module.trade.views.MarketStockPop;
import com.fentalor.stock.module.trade.views.TickTitleDecoration;
import com.fentalor.stock.utils.AppConfigManager;
import com.fentalor.stock.utils.CurrencyUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import events.OrderRefreshEvent;
import event.StockSelectEvent;

import observer.ResponseObserver;

import orderitem.OrderItem;

import kotlin.Unit;


/**
 * Acts as its own refresh and load-more listener, so pull-down reloads from page 1 and pull-up
 * asks for the page stored in pageNum.
 */
public class StockOrderRecordFrag extends BaseFragment implements OnLoadMoreListener, OnRefreshListener {

    private static final String KEY_MARKET = "key_market";
    private static final String KEY_STOCK_ID = "key_stock_id";
    private static final String KEY_IS_HISTORY = "KEY_IS_HISTORY";
    private static final String KEY_START_DATE = "key_start_date";
    private static final String KEY_END_DATE = "key_end_date";
    private static final String KEY_DATE_FLAG = "key_date_flag";
    /**
     * Next page for load-more. Only a successful queryOrders reply sets it, to one past the page
     * requested, so after page 1 loads it holds 2. A value of 1 therefore means no page has loaded
     * successfully yet.
     */
    private int pageNum = 1;

    /**
     * Rows asked for per page in queryOrders.
     */
    private final int pageSize = 30;
    private TextView statusText;
    private TextView stockText;
    /**
     * Status code sent with each request. Null or empty means all statuses; the other values are
     * the codes offered in buildStatusItems.
     */
    private String status;
    /**
     * Custom range start as a yyyyMMdd string. It is sent with every request and shown in the date
     * label when dateFlag is 6.
     */
    private String startDate;
    private String endDate;
    /**
     * Quick date preset index, sent as a string with each request. The value 6 marks the custom
     * range held in startDate and endDate.
     */
    private int dateFlag = 1;
    private Stock stock;
    private TextView dateText;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private DateFilterPop datePop;
    private OrderFilterPop statusFilterPop;
    private String market;
    /**
     * Every order loaded so far across pages. It feeds renderOrders, and its emptiness decides
     * between the error and success views when a request fails.
     */
    private ArrayList<TradeOrderResponse.ListBean> orders = new ArrayList<>();
    private OrderListAdapter adapter;
    private StateLayout stateLayout;
    private CryptoStockPop headerPop;
    /**
     * Server date from the last reply. renderOrders passes it to DateUtil.getDateByStr as the
     * reference for formatting group titles.
     */
    private String serverDate;
    /**
     * Subscription of the current queryOrders call. It is disposed before each new query and in
     * onDestroy.
     */
    private Disposable disposable;
    /**
     * Date options read once at construction and possibly null. When it is null, the date popup
     * uses the resource list and cleanExpiredDateData returns early.
     */
    private final OrderQueryOptionResp queryOption;

    /**
     * Read from arguments. When true, rows open order details; when false, rows carry cancel and
     * modify actions.
     */
    private boolean history;

    public StockOrderRecordFrag() {
        queryOption = AppConfigManager.INSTANCE.getOrderQueryOption();
    }

    /**
     * Puts the market under KEY_MARKET and then copies every entry of data on top. A KEY_MARKET
     * entry inside data therefore replaces the market parameter.
     */
    public static StockOrderRecordFrag newInstance(String market, Bundle data) {
        StockOrderRecordFrag frag = new StockOrderRecordFrag();
        Bundle arg = new Bundle();
        arg.putString(KEY_MARKET, market);
        if (data != null && !data.isEmpty()) {
            arg.putAll(data);
        }
        frag.setArguments(arg);
        return frag;
    }

    /**
     * Ends both the refresh and the load-more animation, because a reply does not record which
     * gesture started its request.
     */
    private void finishRefreshAndLoad() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Turned off when the first load fails with nothing shown, which leaves the state layout's
     * reload as the way back. Every successful query turns it on again.
     */
    private void setPullEnabled(boolean isEnabled) {
        refreshLayout.setEnableRefresh(isEnabled);
        refreshLayout.setEnableLoadMore(isEnabled);
    }

    /**
     * Fetches one page with the current filters. The parameter shadows the pageNum field, so the
     * reply is handled against the page that was asked for. The earlier subscription is disposed
     * first, so only the latest request adds to orders.
     */
    private void queryOrders(final int pageNum) {
        dispose();
        // The market is upper-cased, dateFlag is sent as text, and an empty stock code means all
        // stocks.
        TradeOrderRequest request = new TradeOrderRequest(startDate, endDate, dateFlag + "", market.toUpperCase(), status, pageNum, pageSize, stock == null ? "" : stock.getCode());
        TradeLoader.get().queryAllOrderRecord(request).subscribe(new ResponseObserver<BaseResponse<TradeOrderResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so that dispose can cancel this call when a newer query starts or the
                // fragment is destroyed.
                disposable = d;
            }

            @Override
            public void onNext(BaseResponse<TradeOrderResponse> response) {
                super.onNext(response);
                finishRefreshAndLoad();
                if (response.isSuccess()) {
                    StockOrderRecordFrag.this.serverDate = response.getData().nowDate;
                    // Page 1 replaces the list and later pages append to it, so a pull-down
                    // refresh does not duplicate rows.
                    if (pageNum == 1) {
                        orders.clear();
                    }
                    orders.addAll(response.getData().list);
                    renderOrders(orders);
                    if (orders.size() == 0) {
                        stateLayout.showEmptyView();
                    } else {
                        stateLayout.showSuccessView();
                    }
                    StockOrderRecordFrag.this.pageNum = pageNum + 1;
                    setPullEnabled(true);
                    // Load-more stops once the reply's page number reaches its page count. For
                    // example, page 3 of 3 sets no-more-data.
                    refreshLayout.setNoMoreData(response.getData().pageNum >= response.getData().pages);
                } else {
                    // A failed reply keeps any rows already loaded on screen. Only an empty list
                    // switches to the error view and locks pulling.
                    if (orders.isEmpty()) {
                        stateLayout.showErrorView();
                        setPullEnabled(false);
                    } else {
                        stateLayout.showSuccessView();
                    }
                    Tip.showErrorToast(response.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                finishRefreshAndLoad();
                if (orders.isEmpty()) {
                    // A socket timeout gets its own view; every other error shows the generic
                    // error view.
                    if (e instanceof SocketTimeoutException) {
                        stateLayout.showTimeoutView();
                    } else {
                        stateLayout.showErrorView();
                    }
                    setPullEnabled(false);
                } else {
                    stateLayout.showSuccessView();
                }
            }
        });
    }

    /**
     * Rebuilds the adapter's rows from orders, and null or empty input clears the adapter. Each
     * order expands into several OrderItem rows. An order opens a new date group when its create
     * date differs from the previous order's, so dates A, A, B give title flags true, false, true.
     */
    private void renderOrders(List<TradeOrderResponse.ListBean> orders) {
        if (orders == null || orders.isEmpty()) {
            adapter.setData(null);
            return;
        }
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            TradeOrderResponse.ListBean order = orders.get(i);
            if (i == 0) {
                order.setTitleBar(true);
            } else {
                order.setTitleBar(!TextUtils.equals(orders.get(i - 1).getCreateDate(), order.getCreateDate()));
            }
            // get(0) is taken as the order's header row, so buildOrderItem must return at least
            // one item.
            List<OrderItem> items = order.buildOrderItem(mActivity, false);
            OrderItem header = items.get(0);
            // The title uses the year-month-day or month-day resource format, depending on how
            // getDateByStr compares the create date with serverDate.
            header.setDateTitle(DateUtil.getDateByStr(order.getCreateDate(), serverDate, ResourceUtils.getString(R.string.date_format_ymd), ResourceUtils.getString(R.string.date_format_md)));
            header.setTitleBar(order.isTitleBar());
            // History rows only open details. Live rows get a cancel and a modify action when the
            // order's flag for that action equals 1.
            if (history) {
                header.setOnItemClick(() -> onOrderClick(order));
            } else {
                if (order.cancelFlag == 1) {
                    header.setCancelAction(order.buildCancelMarketAction(mActivity, () -> null));
                }
                if (order.modifyFlag == 1) {
                    header.setModifyAction(order.buildModifyAction(mActivity, true));
                }
            }
            data.addAll(items);
        }
        adapter.setData(data);
    }

    /**
     * Returns the Kotlin Unit type, as null, so it can serve as the click callback.
     */
    private Unit onOrderClick(TradeOrderResponse.ListBean order) {
        OrderDetailActivity.start(getContext(), order.market, order.orderId);
        return null;
    }

    /**
     * The popup is built once and reused. Its items are rebuilt on every show so the checked
     * option matches the current status.
     */
    private void showStatusFilter() {
        if (statusFilterPop == null) {
            statusFilterPop = new OrderFilterPop.Builder(getContext())
                    .setCancelButton(ResourceUtils.getString(R.string.cancel), ResourceUtils.getColor(R.color.textColorSecond), 16)
                    .setCancelBackground(ResourceUtils.getDrawable(R.drawable.shape_btn_negative))
                    .setConfirmButton(ResourceUtils.getString(R.string.confirm), ResourceUtils.getColor(R.color.white), 16)
                    .setConfirmBackground(ResourceUtils.getDrawable(R.drawable.shape_bg_order_confirm))
                    .register(R.layout.header_order_filter, AllOrderActivity.FilterHeader.class, StockOrderRecordFrag::bindHeader)
                    .register(R.layout.item_order_filter, AllOrderActivity.FilterOption.class, StockOrderRecordFrag::bindItem)
                    .setOnSelectListener(selected -> onStatusSelected((List<?>) selected))
                    .build();
        }
        statusFilterPop.setItems(buildStatusItems()).showAsDropDown(statusText, 0, UIUtil.dip2px(1));
    }

    /**
     * A header row followed by one option per status code. The option whose code equals status is
     * checked, and "all" carries a null value and is checked when status is empty.
     */
    private List<Object> buildStatusItems() {
        List<Object> items = new ArrayList<>();
        items.add(new AllOrderActivity.FilterHeader(ResourceUtils.getString(R.string.order_status), false, true));
        items.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.all), "status", null, TextUtils.isEmpty(status)));
        items.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.traded_all), "status", "0", "0".equals(status)));
        items.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.part_traded), "status", "3", "3".equals(status)));
        items.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.waiting_traded), "status", "2", "2".equals(status)));
        items.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.part_removed), "status", "7", "7".equals(status)));
        items.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.had_removed), "status", "6", "6".equals(status)));
        items.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.place_order_fail), "status", "-1", "-1".equals(status)));
        items.add(new AllOrderActivity.FilterOption(ResourceUtils.getString(R.string.traded_scrap), "status", "8", "8".equals(status)));
        return items;
    }

    /**
     * Only the first selected option counts. Choosing the status already active returns without
     * reloading, and a null option value sets status back to all.
     */
    private Unit onStatusSelected(List<?> selected) {
        if (selected.isEmpty()) {
            return null;
        }
        AllOrderActivity.FilterOption item = (AllOrderActivity.FilterOption) selected.get(0);
        String newStatus = item.getValue() != null ? (String) item.getValue() : null;
        if (TextUtils.equals(status, newStatus)) {
            return null;
        }
        status = newStatus;
        statusText.setText(item.getLabel());
        reload();
        return null;
    }

    private static void bindHeader(AllOrderActivity.FilterHeader header, IViewInjector injector) {
        injector.text(R.id.title_tv, header.getTitle());
    }


    private static void bindItem(AllOrderActivity.FilterOption item, IViewInjector injector) {
        injector.text(R.id.text_tv, item.getLabel());
        injector.selected(R.id.text_tv, item.isChecked());
    }

    /**
     * Reads the launch arguments. The dateFlag taken from KEY_DATE_FLAG is replaced by 6 whenever
     * both custom dates are present. A missing market falls back to "hk".
     */
    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getArguments() != null) {
            market = getArguments().getString(KEY_MARKET);
            history = getArguments().getBoolean(KEY_IS_HISTORY);
            String startDate = getArguments().getString(KEY_START_DATE);
            String endDate = getArguments().getString(KEY_END_DATE);
            dateFlag = parseDateFlag(getArguments().getString(KEY_DATE_FLAG));
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                // explicit start and end dates select the custom range
                dateFlag = 6;
                this.startDate = startDate;
                this.endDate = endDate;
            }
            stock = Stock.newStock(getArguments().getString(KEY_STOCK_ID));
        }
        if (TextUtils.isEmpty(market)) {
            market = "hk";
        }
    }

    /**
     * Returns the parsed flag. Empty input returns the current dateFlag, which starts at 1. Input
     * that does not parse, such as "abc", is logged and also returns the current flag.
     */
    private int parseDateFlag(String input) {
        try {
            if (!TextUtils.isEmpty(input)) {
                return Integer.parseInt(input);
            }
        } catch (Exception e) {
            YXLog.e(TAG, "dateFlagToIndex: ", e);
        }
        return dateFlag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_record;
    }

    /**
     * Fills the filter labels from the fields set in getBundleData. With no stock chosen, the
     * stock label reads all products for crypto markets and all stocks otherwise. Automatic
     * load-more is off, so the next page is fetched only on an explicit pull-up.
     */
    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        statusText = rootView.findViewById(R.id.tv_status);
        stockText = rootView.findViewById(R.id.tv_stock);
        dateText = rootView.findViewById(R.id.tv_date);
        statusText.setText(CurrencyUtils.getOrderStatusText(status));
        // The custom range label is shown on two lines, start then end, as yyyyMMdd.
        if (dateFlag == 6) {
            dateText.setText(String.format("%s-\n%s", startDate, endDate));
        } else {
            dateText.setText(CurrencyUtils.getDateFlagText(this.dateFlag));
        }
        String stockName = stock == null ? ResourceUtils.getString(StockUtils.isCryptosMarket(market) ? R.string.all_products : R.string.all_stock) : String.format("%s %s", stock.getCode(), stock.getName());
        stockText.setText(stockName);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableAutoLoadMore(false);
        stateLayout = rootView.findViewById(R.id.layout_state);
        TextView emptyText = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        emptyText.setText(R.string.not_order);
        ResourceUtils.setDrawable(mActivity, emptyText, R.drawable.order_empty, UIUtil.dip2px(120), UIUtil.dip2px(120));
        adapter = new OrderListAdapter();
        adapter.setExpandable(false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Draws group titles over the adapter's items, using the date title and title flag that
        // renderOrders sets on each header OrderItem. Rows that are not OrderItem return no title
        // and never start a group.
        recyclerView.addItemDecoration(new TickTitleDecoration(mActivity, adapter.getItems()) {
            @Override
            public String getGroupTitle(Object data) {
                if (data instanceof OrderItem) {
                    return ((OrderItem) data).getDateTitle();
                }
                return "";
            }

            @Override
            public boolean isGroupStart(Object data) {
                return data instanceof OrderItem && ((OrderItem) data).isTitleBar();
            }
        });
        recyclerView.setAdapter(adapter);
        stateLayout.setOnReloadListener(this::onReload);
        bindClicks(rootView);
    }

    /**
     * Shows the loading view before the request, because reload itself does not change the state
     * layout.
     */
    private void onReload() {
        stateLayout.showLoadingView();
        reload();
    }

    /**
     * Status clicks open the filter directly. Date and stock clicks are throttled to one per 500
     * ms. cleanExpiredDateData runs here, after dateText has been found, because it may hide that
     * view.
     */
    private void bindClicks(View rootView) {
        rootView.findViewById(R.id.status_layout).setOnClickListener(this::onStatusClick);
        com.jakewharton.rxbinding4.view.RxView.clicks(dateText).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ResponseObserver<Unit>() {
            @Override
            public void onNext(Unit result) {
                super.onNext(result);
                // The selected state drives the date arrow and opens the popup only when it turns
                // on. When the popup is dismissed, scheduleArrowReset clears the state again.
                dateText.setSelected(!dateText.isSelected());
                if (dateText.isSelected()) {
                    showDatePop();
                }
            }
        });
        cleanExpiredDateData();
        com.jakewharton.rxbinding4.view.RxView.clicks(rootView.findViewById(R.id.stock_layout)).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new ResponseObserver<Unit>() {
            @Override
            public void onNext(Unit result) {
                super.onNext(result);
                // Crypto markets reuse one CryptoStockPop in crypto mode. Other markets get a new
                // MarketStockPop each time, limited to markets whose features are enabled: hk; us
                // for US trading or option opening; and both sh and sz for CN trading.
                if (StockUtils.isCryptosMarket(market)) {
                    if (headerPop == null) {
                        headerPop = new CryptoStockPop(requireContext());
                        headerPop.setCryptoMode(true);
                    }
                    headerPop.show(rootView.findViewById(R.id.layout_header), stock, false);
                } else {
                    IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
                    List<String> list = new ArrayList<>();
                    if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_HK)) {
                        list.add("hk");
                    }
                    if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_US) || featureStrategy.isSupportFeature(Feature.OPTION_ACCOUNT_OPEN)) {
                        list.add("us");
                    }
                    if (featureStrategy.isSupportFeature(Feature.TRADE_ACCOUNT_CN)) {
                        list.add("sh");
                        list.add("sz");
                    }
                    String[] markets = list.toArray(new String[0]);
                    MarketStockPop popup = new MarketStockPop(stock, mActivity, false, markets, null);
                    popup.attach(mActivity, stockText);
                    popup.showAsDropDown(stockText, 0, UIUtil.dip2px(1));
                    // Asks the popup's search field to show the keyboard 180 ms after the popup
                    // opens.
                    popup.getSearchInput().postDelayed(popup::showKeyboard, 180);
                }
            }
        });
    }

    /**
     * Does nothing unless queryOption, its quick ranges and both date bounds are present. A preset
     * flag is capped at the last quick range index, so flag 5 with four ranges becomes 3. Custom
     * dates are clamped into the allowed bounds by comparing their yyyyMMdd forms as integers, and
     * a parse failure leaves them unchanged. With a single quick range, the date label is hidden
     * but keeps its space.
     */
    private void cleanExpiredDateData() {
        if(queryOption == null) {
            return;
        }
        if (queryOption.getQuickRanges() == null || queryOption.getMinDate() == null || queryOption.getMaxDate() == null) {
            return;
        }
        // clamp the date flag to the available quick ranges and the custom dates to the allowed range
        if (dateFlag != 6) {
            dateFlag = Math.min(dateFlag, queryOption.getQuickRanges().size() - 1);
        }
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            try {
                startDate = String.valueOf(Math.max(Integer.parseInt(startDate), Integer.parseInt(DateUtil.formatDateToStr(queryOption.getMinDate(), "yyyyMMdd"))));
                endDate = String.valueOf(Math.min(Integer.parseInt(endDate), Integer.parseInt(DateUtil.formatDateToStr(queryOption.getMaxDate(), "yyyyMMdd"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (queryOption.getQuickRanges().size() == 1) {
            dateText.setVisibility(View.INVISIBLE);
        }
    }

    private void onStatusClick(View v) {
        showStatusFilter();
    }


    /**
     * The popup is created once. Its presets and date bounds come from queryOption, or from the
     * resource array when queryOption is null, and custom ranges are limited to 365 days. Every
     * show preselects the current flag and custom dates.
     */
    private void showDatePop() {
        if (datePop == null) {
            Date minDate = null;
            Date maxDate = null;
            String rangeText = getString(R.string.order_date_filter_tips_sub);
            List<String> quickOrders = new ArrayList<>();
            if (queryOption == null) {
                quickOrders.addAll(Arrays.asList(getResources().getStringArray(R.array.order_date_filter)));
            } else {
                minDate = queryOption.getMinDate();
                maxDate = queryOption.getMaxDate();
                rangeText = queryOption.getRangeText();
                quickOrders.addAll(queryOption.getQuickDataList());
            }
            datePop = new DateFilterPop.Builder(mActivity)
                    .setDateRange(minDate, maxDate)
                    .setBackgroundColorRes(R.color.colorForeground)
                    .setQuickTitle(ResourceUtils.getString(R.string.trade_time), 16, R.color.dark_default_text_color, true)
                    .setQuickOptions(3, quickOrders)
                    .setQuickOptionStyle(R.color.selector_color_text_focus_state, 14, R.drawable.selector_order_select_tv)
                    .setCustomTitle(getString(R.string.diy), 16, R.color.dark_default_text_color, true)
                    .setTips(rangeText, 12, R.color.textColorSecond)
                    .setCustomOptionStyle(14, R.color.selector_color_text_focus_state, R.drawable.selector_order_select_tv)
                    .setDateLabel(ResourceUtils.getString(R.string.date))
                    .setMaxRange(365, TimeUnit.DAYS)
                    .setCustomEnabled(true)
                    .setRangeLimitEnabled(true)
                    .setCalendarStyle(14, R.color.selector_textcolor_date_dark, 3, ResourceUtils.getColor(mActivity, R.color.dividerColor))
                    .setNegativeButton(getString(R.string.cancel), 16, R.color.textColorSecond, R.drawable.shape_btn_negative)
                    .setPositiveButton(getString(R.string.confirm), 16, R.color.white, R.drawable.shape_btn_positive, this::onDateSelected)
                    .create();
            // When the popup is dismissed, the arrow reset is scheduled 100 ms later instead of
            // running at once.
            datePop.setOnDismissListener(this::scheduleArrowReset);
        }
        datePop.select(dateFlag, DateUtil.generateDate(startDate, "yyyyMMdd")
                , DateUtil.generateDate(endDate, "yyyyMMdd"))
                .showAsDropDown(dateText, 0, UIUtil.dip2px(1));
    }

    private void scheduleArrowReset() {
        dateText.postDelayed(this::resetDateArrow, 100);
    }

    private void resetDateArrow() {
        dateText.setSelected(false);
    }

    /**
     * A non-null preset means the quick option at position was chosen; it reloads only if the flag
     * changes. A null preset means a custom range: it sets flag 6, stores and shows both yyyyMMdd
     * dates, and reloads even when they are unchanged.
     */
    private void onDateSelected(int position, String preset, Date minSelectedDate, Date maxSelectedDate) {
        if (preset != null) {
            if (dateFlag != position) {
                // The assignment inside the call updates dateFlag before the label text is looked
                // up.
                dateText.setText(CurrencyUtils.getDateFlagText(dateFlag = position));
                pageNum = 1;
                reload();
            }
        } else {
            dateFlag = 6;
            dateText.setText(String.format("%s-\n%s", DateUtil.formatDateToStr(minSelectedDate, "yyyyMMdd"), DateUtil.formatDateToStr(maxSelectedDate, "yyyyMMdd")));
            startDate = DateUtil.formatDateToStr(minSelectedDate, "yyyyMMdd");
            endDate = DateUtil.formatDateToStr(maxSelectedDate, "yyyyMMdd");
            pageNum = 1;
            reload();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10000 refetches the loaded orders in place rather than returning to page 1.
        if (resultCode == 10000) {
            restoreOrders();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running page query so its reply no longer reaches this fragment.
        dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the adapter when the view goes away. The orders list stays, so onVisibleChange
        // can render it again.
        adapter.setData(null);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        queryOrders(pageNum);
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both subscriptions end on pause, so subscribing again on each resume does not stack
        // observers. Events are ignored while the fragment is not showing. A refresh event fetches
        // page 1 without first clearing the list, which lets current rows stay until the reply
        // replaces them.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, StockSelectEvent.class, com.trello.rxlifecycle4.android.FragmentEvent.PAUSE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<StockSelectEvent>() {
                    @Override
                    public void onNext(StockSelectEvent result) {
                        super.onNext(result);
                        if (!isShowing()) return;
                        setStock(result.getStock());
                    }
                });
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, OrderRefreshEvent.class,
                        com.trello.rxlifecycle4.android.FragmentEvent.PAUSE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OrderRefreshEvent>() {
                    @Override
                    public void onNext(OrderRefreshEvent result) {
                        super.onNext(result);
                        if (!isShowing()) return;
                        queryOrders(1);
                    }
                });
    }

    @Override
    protected void onSkinChanged(boolean isNight) {
        recyclerView.invalidateItemDecorations();
    }

    /**
     * On becoming visible, an empty list triggers a full reload. Otherwise the cached orders are
     * drawn again with the success view.
     */
    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            if (orders.isEmpty()) {
                reload();
            } else {
                stateLayout.showSuccessView();
                renderOrders(orders);
            }
        }
    }

    /**
     * Ignored until the view exists, and ignored when the new stock has the same market and code
     * as the current one. A crypto coin is labelled by its code only. Any other change, including
     * going back to null, reloads.
     */
    public void setStock(Stock stock) {
        if (stockText == null) {
            return;
        }
        if (stock != null && this.stock != null && TextUtils.equals(this.stock.getMarket(), stock.getMarket()) && TextUtils.equals(this.stock.getCode(), stock.getCode())) {
            return;
        }
        if (stock != null && stock.isCryptosCoin()) {
            stockText.setText(stock.getCode());
        } else {
            stockText.setText(stock == null ? ResourceUtils.getString(R.string.all_stock) : String.format("%s %s", stock.getCode(), stock.getName()));
        }
        this.stock = stock;
        reload();
    }

    /**
     * Does nothing before initBaseView has created the refresh layout. It clears the list and the
     * adapter, allows load-more again, and fetches page 1. The reply, not this method, resets the
     * pageNum field.
     */
    public void reload() {
        if (refreshLayout == null) {
            return;
        }
        orders.clear();
        adapter.setData(null);
        refreshLayout.setNoMoreData(false);
        queryOrders(1);
    }

    /**
     * Refetches everything loaded so far in one request: page 1, with the page size set to the
     * number of orders held. For example, two loaded pages of 30 become one request for 60. When
     * pageNum is 1, no page has loaded yet, so it falls back to reload.
     */
    public void restoreOrders() {
        if (pageNum == 1) {
            reload();
            return;
        }
        TradeOrderRequest request = new TradeOrderRequest(startDate, endDate, dateFlag + "", market.toUpperCase(), status, 1, orders.size(), stock == null ? "" : stock.getCode());
        TradeLoader.get().queryAllOrderRecord(request).subscribe(new ResponseObserver<BaseResponse<TradeOrderResponse>>() {
            @Override
            public void onNext(BaseResponse<TradeOrderResponse> response) {
                super.onNext(response);
                // Rows are replaced only by a successful, non-empty reply. pageNum is left as it
                // is, so load-more continues from the same page.
                if (response.isSuccess() && response.getData().list.size() > 0) {
                    stateLayout.showSuccessView();
                    StockOrderRecordFrag.this.serverDate = response.getData().nowDate;
                    orders.clear();
                    orders.addAll(response.getData().list);
                    renderOrders(orders);
                }
                finishRefreshAndLoad();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                finishRefreshAndLoad();
            }
        });
    }
}
