/*
 * Shows and manages the alerts set on one stock, with a live quote header above them. The stock
 * comes from the intent in getBundleData. Each onResume then loads the alert list over HTTP and
 * subscribes to the realtime quote, and onPause disposes that subscription through the shared
 * disposable field. Loaded alerts fill WarningOptionAdapter, whose row holders call back into
 * deleteWarning and modifyWarning and open the edit screen. The formShowTypes list mirrors the
 * form-type alerts currently loaded and is passed as an int array to the add and edit screens. The
 * quote permission for the stock's market decides both whether adding is allowed and how the quote
 * is subscribed.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.adapter.StockWarningAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SwipeMenuLayout;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.stock.remind.request.DeleteNotifyRequest;
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody;
import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import formatter.ColorUtils;

import ui.warning.WarningTypeHelper;

import observer.ResponseObserver;

/**
 * 设置个股提醒列表
 * com.fentalor.stock.module.quote.stockquote
 */
public class StockWarningActivity extends BaseActivity {
    private WarningOptionAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private StateLayout stateLayout;
    private NewsHttpLoader httpLoader;
    private Stock stock;
    /**
     * Handle of the current realtime quote subscription; set in onSubscribe and disposed by
     * cancelRealtimeSubscription, which each subscribeQuote call runs before subscribing again.
     */
    private Disposable disposable;
    private TextView permissionTipView, stockNameView, stockPriceView, risePriceTextView, changeTextView;

    /**
     * Intent extra keys; KEY_STOCK_ID carries a Parcelable Stock, while KEY_MARKET and KEY_CODE
     * are the fallback used when no Stock is passed.
     */
    public static String KEY_STOCK_ID = "stock_id", KEY_MARKET = "market", KEY_CODE = "code", KEY_SHOW_HUD = "showHud";

    /**
     * Read only on the market/code path in getBundleData; when it equals "1", a success toast
     * follows each load that leaves items in the adapter.
     */
    private String showHudFlag; //强制显示Tip

    /**
     * Raw list of Integer form show types, rebuilt from the stock forms on each successful load
     * and trimmed when a row is deleted.
     */
    private ArrayList formShowTypes = new ArrayList();


    /**
     * Passes the Stock as a Parcelable extra under KEY_STOCK_ID, which getBundleData reads first.
     */
    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, StockWarningActivity.class);
        intent.putExtra(KEY_STOCK_ID, stock);
        context.startActivity(intent);
    }

    /**
     * Static accessor for the private stock so MarketingLinkListener, in the same package, can
     * read it.
     */
    static Stock getStock(StockWarningActivity activity) {
        return activity.stock;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        if (getIntent().getExtras() != null) {  /*没有传入 Stock 时，按 market/code 构建*/
            stock = getIntent().getParcelableExtra(KEY_STOCK_ID);
            // A Parcelable Stock wins; the market/code extras and the showHud flag are then not
            // read at all. With no extras, stock stays null and loadWarnings and subscribeQuote
            // return early.
            if (stock != null) {
                return;
            }
            String market = getIntent().getStringExtra(KEY_MARKET);
            String code = getIntent().getStringExtra(KEY_CODE);
            showHudFlag = getIntent().getStringExtra(KEY_SHOW_HUD);
            if (!TextUtils.isEmpty(market) && !TextUtils.isEmpty(code)) {
                stock = Stock.newStock(market, code);
            } else {
                // With either market or code missing, a fixed hk stock is used instead of leaving
                // stock null.
                stock = Stock.newStock("hk", "00700");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_warning;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        RecyclerView recyclerView = findViewById(R.id.warning_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WarningOptionAdapter(this);
        adapter.setMode(2);
        recyclerView.setAdapter(adapter);

        stateLayout = findViewById(R.id.warning_state_layout);
        stateLayout.setStateHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The reload button of the state layout reruns only the alert load, not the quote
        // subscription.
        stateLayout.setOnReloadListener(this::loadWarnings);

        refreshLayout = findViewById(R.id.refresh_layout);
        // Pull-to-refresh reloads both alerts and quote; the spinner is stopped by the quote
        // stream callbacks, not by the alert load.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setRightViewOnClickListener(this::openMyWarnings);

        permissionTipView = findViewById(R.id.tv_permission_tip);

        stockNameView = findViewById(R.id.stock_name_tv);
        stockPriceView = findViewById(R.id.stock_price_tv);
        risePriceTextView = findViewById(R.id.stock_rise_price_tv);
        changeTextView = findViewById(R.id.stock_chg_tv);

        httpLoader = new NewsHttpLoader();
        View addView = findViewById(R.id.btn_add_container);
        addView.setOnClickListener(this::onAddWarningClick);

    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadWarnings();
        subscribeQuote();
    }

    private void onAddWarningClick(View view) {
        //检测行情权限
        int quotePermission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        // Permission values 0 and 6 block adding; 6 picks the refer tip and 0 the default delay
        // tip. Confirming runs MarketingLinkListener, and the close button is given no callback.
        if (quotePermission == 0 || quotePermission == 6) {
            //无权限 弹框提示
            String defaultInfo = ResourceUtils.getString(R.string.remind_set_delay_tips);
            Tip.showConfirmBuilder(this, "", quotePermission == 6 ? ResourceUtils.getString(R.string.remind_set_refer_tips) : defaultInfo, ResourceUtils.getString(R.string.quote_get), new MarketingLinkListener(this), ResourceUtils.getString(R.string.close), null, false);
            return;
        }

        // Passes the form show types already present, as an int array.
        WaringTypeActivity.start(this, stock, buildFormShowTypeArray());

    }

    /**
     * Unboxes each Integer from the raw list; e.g. formShowTypes [12, 18] becomes int[]{12, 18},
     * and an empty list gives an empty array.
     */
    private int[] buildFormShowTypeArray(){
        int[] result = new int[formShowTypes.size()];
        for (int i = 0 ;i < formShowTypes.size(); i ++){
            result[i] = (int)formShowTypes.get(i);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so both the list and the quote are
        // fetched again each time.
        loadWarnings();
        subscribeQuote();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops quote updates while hidden; onResume subscribes again.
        cancelRealtimeSubscription();
    }

    private void openMyWarnings(View view) {
        startActivity(new Intent(this, MyWarningActivity.class));
    }

    private void loadWarnings() {
        if (stock == null) {
            return;
        }
        httpLoader.getWarning(stock.getCode(), stock.getMarket()).subscribe(new NextObserver<BaseResponse<StockWarningResponse>>() {
            @Override
            public void onNext(BaseResponse<StockWarningResponse> response) {
                super.onNext(response);
                List<StockWarningAdapter.WarningItem> warningItems = new ArrayList<>();
                if (response.isSuccess()) {
                    // Untyped so both bean types fit; notifications are added first and forms
                    // second, so rows appear in that order after WarningItem.parse converts each
                    // one.
                    List list = new ArrayList();
                    List<StockWarningResponse.StockNtfsBean> stockNtfsBeanList = response.getData().getStockNtfs();
                    if (stockNtfsBeanList != null) {
                        list.addAll(stockNtfsBeanList);
                    }

                    List<StockWarningResponse.StockFormsBean> stockFormsBeans = response.getData().getStockForms();
                    // Cleared only on a successful response, so a failed request keeps the
                    // previous types.
                    formShowTypes.clear();
                    if (stockFormsBeans != null) {
                        list.addAll(stockFormsBeans);

                        for (int i = 0 ; i < stockFormsBeans.size(); i ++ ){
                            formShowTypes.add(stockFormsBeans.get(i).getFormShowType());
                        }
                    }
                    // The adapter is replaced only when something came back; an empty success
                    // leaves the old rows in the adapter even though the empty view is shown
                    // below.
                    if (list.size() != 0){
                        for (Object object : list) {
                            StockWarningAdapter.WarningItem item = new StockWarningAdapter.WarningItem().parse(object);
                            warningItems.add(item);
                        }
                        adapter.setDataList(warningItems);
                        adapter.notifyDataSetChanged();
                    }



                }

                // warningItems is empty both on an unsuccessful response and on an empty result,
                // so both show the empty view; only onError shows the error view.
                if (warningItems.isEmpty()) {
                    stateLayout.showEmptyView();
                } else {
                    stateLayout.showSuccessView();
                }

                //带 showHud=1 打开且列表非空时，提示设置成功
                if ("1".equals(showHudFlag) && adapter.getItemCount() > 0) {
                    Tip.showLongToast(getString(R.string.setting_success_tip), true);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                stateLayout.showErrorView();
            }
        });
    }

    private void deleteWarning(StockWarningAdapter.WarningItem warningItem) {
        DeleteNotifyRequest requestBody = new DeleteNotifyRequest();
        requestBody.setStockCode(stock.getCode());
        requestBody.setStockMarket(stock.getMarket());
        ArrayList<String> idList = new ArrayList<>();

        // Show types 11 to 17 and 18 are form alerts, whose id goes into the form delete list;
        // every other type, e.g. 5, is a condition alert deleted through the notification list.
        // modifyWarning uses the same split.
        if (warningItem.showType == 18 ||  warningItem.showType >= 11 && warningItem.showType <= 17){
            //表格模型
            idList.add(warningItem.id);
            requestBody.setDelStockForms(idList);
        }else {
            //条件模型
            idList.add(warningItem.id);
            requestBody.setDelStockNtfs(idList);
        }


        // The row was already removed locally by onDeleteClick before this request; an
        // unsuccessful response only shows the server message and does not restore it.
        httpLoader.deleteWarning(requestBody).compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse.isSuccess()) {
                    Tip.showToastResId(R.string.delete_success);
                } else {
                    Tip.showShortToast(baseResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    private void modifyWarning(StockWarningAdapter.WarningItem warningItem) {
        ModifyStockRemindRequestBody requestBody = new ModifyStockRemindRequestBody();
        requestBody.setId(warningItem.id);
        requestBody.setStockCode(stock.getCode());
        requestBody.setStockMarket(stock.getMarket());
        requestBody.setNotifyType(warningItem.notifyType);
        // Status 2 is sent for a closed alert and 1 for an open one, the same mapping
        // onContentClick passes on.
        requestBody.setStatus(warningItem.closed ? 2 : 1);

        Observable<BaseResponse> observable;
        // Form alerts send only their form show type; condition alerts also send the condition
        // value and go to the price endpoint.
        if ( warningItem.showType == 18 || (warningItem.showType >= 11 && warningItem.showType <= 17)){
            //表格模型
            requestBody.setFormShowType(warningItem.showType);
            observable = httpLoader.stockFormWarning(requestBody);
        }else {
            // 条件模型
            requestBody.setConditionShowType(warningItem.showType);
            requestBody.setConditionValue(warningItem.conditionValue);
            observable = httpLoader.stockPriceWarning(requestBody);
        }

        // An unsuccessful response only toasts the message; warningItem.closed was already flipped
        // by onSwitchChanged and is not reverted.
        observable.subscribe(new ResponseObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (!baseResponse.isSuccess()) {
                    Tip.showErrorToast(baseResponse.getMsg());
                }
            }
        });


    }


    private void subscribeQuote() {
        // Needs a stock with a non-empty id, otherwise nothing is cancelled or subscribed. When it
        // has one, any earlier subscription is cancelled first, so refreshes and repeated onResume
        // calls do not stack streams.
        if (stock == null || TextUtils.isEmpty(stock.getId())) {
            return;
        }

        //判断权限，无权限则进行提示
        cancelRealtimeSubscription();
        int quotePermission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        // Permission 2 and above subscribes at the resend frequency. Below 2 the tip is shown: 0
        // and 1 build a stream with subscribing disabled, 0 using the delay frequency and 1
        // frequency 0. A value under 0 shows the tip view without setting its text or subscribing.
        if (quotePermission >= 2) {
            //有权限，直接进行订阅
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(stock, 1, quotePermission);
            subscribeRealtimeQuote(realtimeStream, GlobalSettingManager.get().getQuoteResendFreq());
        } else { //无权限，进行提示
            permissionTipView.setVisibility(View.VISIBLE);
            RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream(stock, 1, quotePermission);
            if (quotePermission == 0) {
                //不可订阅
                realtimeStream.setSubscribeEnable(false);
                permissionTipView.setText(R.string.tip_quote_permission_delay);
                subscribeRealtimeQuote(realtimeStream, GlobalSettingManager.get().getDelayQuoteRealtimeFreq());
            } else if (quotePermission == 1) {
                realtimeStream.setSubscribeEnable(false);
                permissionTipView.setText(R.string.stock_bmp_tips);
                subscribeRealtimeQuote(realtimeStream, 0);
            }
        }
    }

    /**
     * Only updates that pass isStreamValid get through, and they are delivered on the main thread
     * because onNext touches views.
     */
    private void subscribeRealtimeQuote(RealtimeStream stream, int frequency) {
        QuoteModelHelper.getQuoteManager().beginWatchStream(stream, frequency)
                .filter(this::isStreamValid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RealtimeStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // subscribe with an Observer returns nothing, so the handle is captured
                        // here for cancelRealtimeSubscription.
                        StockWarningActivity.this.disposable = d;
                    }

                    @Override
                    public void onNext(RealtimeStream s) {
                        super.onNext(s);
                        // Updates the header only when quote data is present; the refresh spinner
                        // is finished either way.
                        if (s.getSingleInfo() != null && s.getSingleInfo().getQuote_data() != null) {
                            QuoteInfo quoteInfo = s.getSingleInfo();
                            if (!TextUtils.isEmpty(quoteInfo.getStock().getName())){
                                String name = quoteInfo.getStock().getName();
                                // Names over 16 characters are cut to 16 plus "..."; e.g. a
                                // 20-character name shows its first 16 characters and three dots.
                                if (name.length() > 16){
                                    stockNameView.setText(String.format("%s...",name.substring(0 ,16)));
                                }else {
                                    stockNameView.setText(name);
                                }
                            }

                            stockPriceView.setText(ColorUtils.getPriceText(quoteInfo));
                            stockPriceView.setTextColor(ColorUtils.getRiseColor(quoteInfo));

                            risePriceTextView.setText(ColorUtils.getRiseText(quoteInfo));
                            risePriceTextView.setTextColor(ColorUtils.getRiseColor(quoteInfo));

                            changeTextView.setText(ColorUtils.getChangeText(quoteInfo));
                            changeTextView.setTextColor(ColorUtils.getChangeColor(quoteInfo));
                        }
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private boolean isStreamValid(RealtimeStream s) {
        // Errors are logged and end the refresh, and a network toast appears only when the device
        // is offline; the update passes on only if isSuccessed is true.
        if (s.getError() != null) {
            YXLog.v(TAG, "receive RealtimeStream error:" + s.getError().toString());
            refreshLayout.finishRefresh();
            //有错误 如果网络 不可用 ，提示网络不可用 ，
            if (!NetUtil.isNetWorkConnected(this)) {
                Tip.showShortToast(getString(R.string.network_error));
            }
        }
        return s.isSuccessed();
    }

    private void cancelRealtimeSubscription() {
        // Does nothing when there is no subscription or it is already disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

    }

    /**
     * Row adapter over mDataList from BaseProfileAdapter, holding the WarningItem objects set by
     * loadWarnings.
     */
    class WarningOptionAdapter extends BaseProfileAdapter {

        private WarningOptionAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindView(RecyclerView.ViewHolder holder, int position) {
            bindItem((WarningOptionViewHolder) holder, position);
        }

        protected void bindItem(WarningOptionViewHolder holder, int position) {
            StockWarningAdapter.WarningItem warningItem = (StockWarningAdapter.WarningItem) mDataList.get(position);
            holder.bind(warningItem);
        }

        @Override
        protected WarningOptionViewHolder onCreateView(ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_stock_warning_option, parent, false);
            return new WarningOptionViewHolder(view);
        }

        class WarningOptionViewHolder extends RecyclerView.ViewHolder {
            SwipeMenuLayout swipeMenuLayout;
            View contentView;

            TextView nameView;
            TextView frequencyView;

            TextView valueView;
            TextView deleteView;
            ImageView iconView;

            Switch enableSwitch;

            public WarningOptionViewHolder(View itemView) {
                super(itemView);
                // The inflated row root must be a SwipeMenuLayout, or this cast throws.
                swipeMenuLayout = (SwipeMenuLayout) itemView;
                contentView = itemView.findViewById(R.id.warning_option_content);
                nameView = itemView.findViewById(R.id.condition_name_tv);
                frequencyView = itemView.findViewById(R.id.condition_frequency_tv);
                valueView = itemView.findViewById(R.id.condition_value_tv);
                iconView = itemView.findViewById(R.id.warning_option_iv);
                deleteView = itemView.findViewById(R.id.condition_delete_tv);
                enableSwitch = itemView.findViewById(R.id.condition_switch);
                contentView.setOnClickListener((v) -> {
                    onContentClick(itemView, v);
                });
                deleteView.setOnClickListener(this::onDeleteClick);

                enableSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
            }

            private void onDeleteClick(View view) {
                int adapterPosition = getAdapterPosition();
                // The adapter position can be -1 or stale while the list changes, so out-of-range
                // taps are ignored.
                if (adapterPosition < 0 || adapterPosition >= mDataList.size()) {
                    return;
                }
                StockWarningAdapter.WarningItem warningItem = (StockWarningAdapter.WarningItem) mDataList.get(adapterPosition);
                // Removes the row locally before the server call, then drops one matching Integer
                // from formShowTypes. The Integer cast makes remove match by value rather than by
                // index: type 12 removes the value 12, not the element at index 12. For condition
                // types, which are not in the list, nothing is removed.
                mDataList.remove(adapterPosition);
                formShowTypes.remove((Integer)warningItem.showType);
                adapter.notifyItemRemoved(adapterPosition);
                deleteWarning(warningItem);
            }

            private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition < 0 || adapterPosition >= mDataList.size()) {
                    //敲击下标时越界
                    return;
                }
                //开关响应变化
                StockWarningAdapter.WarningItem warningItem = (StockWarningAdapter.WarningItem) mDataList.get(adapterPosition);
                // Skips calls where the switch already matches the item: bind calls
                // setChecked(!closed), so closed differs from isChecked and nothing is sent. A
                // user tap makes isChecked equal closed; e.g. with closed false the user unchecks,
                // isChecked is false, closed becomes true and modifyWarning sends status 2.
                boolean isStatusOn = warningItem.closed;
                if (isStatusOn != isChecked) {
                    return;
                }
                warningItem.closed = !isChecked;
                modifyWarning(warningItem);
            }

            private void onContentClick(View parent, View v) {
                int position = getAdapterPosition();
                if (position < 0 || position >= getItemCount()) {
                    //敲击下标时越界
                    return;
                }
                // Opens the edit screen with the item's id, its status (2 closed, 1 open), type,
                // value, notify type and the current form show types.
                StockWarningAdapter.WarningItem warningItem = (StockWarningAdapter.WarningItem) getItemPosition(position);
                WarningSetActivity.start(parent.getContext(), StockWarningActivity.this.stock, warningItem.id, warningItem.closed ? 2 : 1, warningItem.showType, warningItem.value, warningItem.notifyType, buildFormShowTypeArray());
            }

            public void bind(StockWarningAdapter.WarningItem warningItem) {
                // Icon and name come from WarningTypeHelper by show type, the frequency text by
                // notify type, and the value text is the value with the unit appended directly.
                iconView.setImageDrawable(WarningTypeHelper.getIcon(warningItem.showType));
                nameView.setText(WarningTypeHelper.getName(warningItem.showType));
                frequencyView.setText(WarningTypeHelper.getFrequencyText(warningItem.notifyType));
                valueView.setText(warningItem.value + warningItem.unit);
                // Setting the checked state fires onSwitchChanged, which ignores it because the
                // state already matches the item.
                enableSwitch.setChecked(!warningItem.closed);
            }
        }
    }


}
