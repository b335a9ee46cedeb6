/*
 * Shows one new-share subscription record in detail and lets the user change, withdraw or
 * reconfirm it. The intent supplies applyId and applyMode, and every onStart and pull-to-refresh
 * reloads by mode: modes "1" and "2" fetch an IPO record, and mode "3" fetches an ECM record and
 * then chains a reward lookup built from that record. The fetched record is kept in a field, and
 * its fill method writes the labels and decides which action buttons show. onClick later reads the
 * same field and applyMode to open the change screen or run a confirmed withdrawal. A successful
 * withdrawal reloads the record, and a response code of 100058 asks for the trade password and
 * retries the same call.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmRewardBean;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.module.trade.api.response.ConfigListResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import push.PushInfo;

import observer.ResponseObserver;

/**
 * One onClick handles the change, revoke and reconfirm buttons and the compensatory-award row, and
 * tells them apart by view id.
 */
public class NewStockSubscribeRecordDetailActivity extends com.yx.basic.base.BaseActivity implements View.OnClickListener {
    private TextView mStockNameTv;
    private TextView mStockCodeTv;
    private TextView mStatusTv;
    private TextView mStatusDetailTv;
    private TextView mSubscribeMtxt;
    private TextView mCommissionChargeMtxt;
    private TextView mChangeBtn;
    private TextView mCancelBtn;

    /**
     * The fill methods write these rows through setValue1; setKey is called only once, to relabel
     * the stock-number row for ECM records.
     */
    private GapLayout mSubscribeTimeLayout;
    private GapLayout mSubscribeTypeLayout;
    private GapLayout mStockNumLayout;
    private GapLayout mTotalMoneyLayout;
    private GapLayout mEndTimeLayout;
    private GapLayout mPublishedTimeLayout;
    private GapLayout mHoldStockNumLayout;
    private GapLayout mReturnMoneyLayout;
    private GapLayout mModeLayout;
    private GapLayout mCashUsedLayout;
    private GapLayout mFinanceAmountLayout;
    private GapLayout mInterestRateLayout;
    private GapLayout mRateDaysLayout;
    private GapLayout mCompensatoryAwardLayout;
    private LinearLayout mChangeAndRevocationLayout;
    /**
     * Both financing sections are made visible only for apply type "2"; types "1" and "3" hide
     * them.
     */
    private View mFinancePropertyLayout;
    private View mFinanceInterestLayout;
    private TextView mFinanceInterestTv;
    private TitleBar mTitleBar;
    private SmartRefreshLayout mRefreshLayout;
    private TextView mReconfirmTv;

    /**
     * Only the record that matches applyMode is ever fetched, so the other one stays null. onClick
     * reads these fields, so they hold whatever the last successful load stored.
     */
    private IpoRecordInfo ipoRecordInfo;
    private ECMRecordInfo ecmRecordInfo;
    /**
     * Expected values are "1" and "2" for IPO records and "3" for ECM records. loadDataByMode
     * closes the screen on any other value.
     */
    private String applyMode;
    /**
     * Each fill method sets this before calling updateActionsByApplyType, because the IPO branches
     * there format amounts with it.
     */
    private String currencyUnit;
    private String applyId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_subscribe_record_detail;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // Both extras are plain strings; applyId is also sent unchanged to every load, withdraw
        // and cancel request.
        applyId = getIntent().getStringExtra("applyId");
        applyMode = getIntent().getStringExtra("applyMode");
        // The screen cannot load anything without both an id and a mode, so it closes when either
        // one is missing or empty.
        if (TextUtils.isEmpty(applyId) || TextUtils.isEmpty(applyMode)) {
            finish();
        }
    }

    /**
     * Adds nothing to the base class; the layout, intent extras and views come from the overridden
     * hooks above and below.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Binds every view once. The click listeners set here all point at onClick, and the refresh
     * listener reuses the same loading path as onStart.
     */
    @Override
    protected void initBaseView() {
        super.initBaseView();
        initTitleBar();
        mStockNameTv = findViewById(R.id.stock_name_tv);
        mStockCodeTv = findViewById(R.id.stock_code_tv);
        mStatusTv = findViewById(R.id.tv_status_name);
        mStatusDetailTv = findViewById(R.id.status_detail_tv);
        mSubscribeMtxt = findViewById(R.id.subscribe_money_value);
        mCommissionChargeMtxt = findViewById(R.id.subscribe_commission_charge_value);
        mChangeBtn = findViewById(R.id.tv_subscribe_change);
        mCancelBtn = findViewById(R.id.tv_subscribe_revocation);
        mChangeAndRevocationLayout = findViewById(R.id.ll_subscribe_change_and_revocation);
        mSubscribeTimeLayout = findViewById(R.id.gap_subscribe_time);
        mSubscribeTypeLayout = findViewById(R.id.gap_subscribe_type);
        mStockNumLayout = findViewById(R.id.gap_subscribe_stock_num);
        mTotalMoneyLayout = findViewById(R.id.gap_subscribe_total_money);
        mEndTimeLayout = findViewById(R.id.gap_subscribe_end_time);
        mPublishedTimeLayout = findViewById(R.id.gap_subscribe_published_time);
        mHoldStockNumLayout = findViewById(R.id.gap_subscribe_hold_stock_num);
        mReturnMoneyLayout = findViewById(R.id.gap_subscribe_return_money);
        mModeLayout = findViewById(R.id.gap_subscribe_mode);
        mCashUsedLayout = findViewById(R.id.gap_cash_used);
        mFinanceAmountLayout = findViewById(R.id.gap_finance_amount);
        mInterestRateLayout = findViewById(R.id.gap_finance_interest_rate);
        mRateDaysLayout = findViewById(R.id.gap_rate_days);
        mCompensatoryAwardLayout = findViewById(R.id.gap_subscribe_compensatory);
        mFinancePropertyLayout = findViewById(R.id.record_finance_property_layout);
        mFinanceInterestLayout = findViewById(R.id.mFinanceInterestAmountLayout);
        mFinanceInterestTv = findViewById(R.id.subscribe_finance_interest_amount_value);
        mReconfirmTv = findViewById(R.id.tv_reconfirm);

        // The three time rows hide their logo icons; the other rows keep the layout's default.
        mSubscribeTimeLayout.setLogoIvVisibility(View.GONE);
        mEndTimeLayout.setLogoIvVisibility(View.GONE);
        mPublishedTimeLayout.setLogoIvVisibility(View.GONE);
        mChangeBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mReconfirmTv.setOnClickListener(this);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        // Each load path calls finishRefresh on success, on error, and in the ECM case that yields
        // no reward request, so the pull-to-refresh spinner always stops.
        mRefreshLayout.setOnRefreshListener(this::onRefresh);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadDataByMode();
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setRightImg(R.drawable.ic_message_black);
        // The message icon is registered with PushInfo here and unregistered in onDestroy; these
        // two calls must stay paired.
        PushInfo.getInstance().register(mTitleBar.getRightView());
        mTitleBar.getRightView().setOnClickListener(this::onMessageClick);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading in onStart, not only in onCreate, means that returning from the change or
        // reconfirm screen shows the record's new state.
        loadDataByMode();
    }

    /**
     * Modes "1" and "2" use the same IPO endpoint and differ only in how fillIpoRecord lays out
     * the financing rows.
     */
    private void loadDataByMode() {
        switch (applyMode) {
            case "1":
            case "2":
                loadIpoRecord();
                break;
            case "3":
                loadEcmRecord();
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * The record is sent by applyId in a one-entry map. A failed response keeps the previous
     * record and views and only stops the refresh.
     */
    private void loadIpoRecord() {
        Map<String, String> params = new HashMap<>();
        params.put("applyId", applyId);
        new IPOLoader().getIPORecordInfo(params)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            // The cast assumes the IPO endpoint returns IpoRecordInfo as its data
                            // payload.
                            ipoRecordInfo = (IpoRecordInfo) baseResponse.getData();
                            fillIpoRecord();
                            // This runs after the record is stored because loadProCancelGuide
                            // reads ipoRecordInfo to decide whether to show the notice.
                            loadProCancelGuide();
                        }
                        mRefreshLayout.finishRefresh();
                    }
                });
    }


    /**
     * Two requests are chained: the record first, then a reward lookup whose arguments come from
     * that record. The observer below therefore receives the reward response, not the record.
     */
    private void loadEcmRecord() {
        IPOLoader ipoLoader = new IPOLoader();
        // One IPOLoader instance is shared by both requests so chainEcmReward can start the second
        // call.
        ipoLoader.getEcmRecordInfo(applyId)
                .compose(bindToLifecycle())
                .flatMap(result -> chainEcmReward(ipoLoader, result))
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        if (baseResponse.isSuccess()) {
                            EcmRewardBean ecmRewardBean = (EcmRewardBean) baseResponse.getData();
                            // The award row appears only when a coupon name came back and the
                            // record's status is 9. For example, status 9 with a non-empty coupon
                            // name shows the row and makes it clickable, while status 7 hides it
                            // even when a coupon exists.
                            if (ecmRewardBean != null && !TextUtils.isEmpty(ecmRewardBean.getCouponName()) && ecmRecordInfo.getStatus() == 9) {
                                mCompensatoryAwardLayout.setVisibility(View.VISIBLE);
                                mCompensatoryAwardLayout.setValue1(ecmRewardBean.getCouponName());
                                // Clicks go to the gap_subscribe_compensatory case in onClick,
                                // which opens the award web page.
                                mCompensatoryAwardLayout.setOnClickListener(NewStockSubscribeRecordDetailActivity.this);
                            } else {
                                mCompensatoryAwardLayout.setVisibility(View.GONE);
                            }
                        }

                        mRefreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Runs inside flatMap. On success it stores and fills the ECM record, then returns the reward
     * request built from its amount, money type and stock code. fillEcmRecord guards null itself,
     * so it is called before the null check here.
     */
    private ObservableSource<BaseResponse> chainEcmReward(IPOLoader ipoLoader, BaseResponse result) {
        if (result.isSuccess()) {
            ecmRecordInfo = (ECMRecordInfo) result.getData();
            fillEcmRecord();
            if (ecmRecordInfo != null) {
                return ipoLoader.getEcmReward(ecmRecordInfo.getApplyAmount(), ecmRecordInfo.getMoneyType(), ecmRecordInfo.getStockCode())
                        .compose(bindToLifecycle());
            }
        }
        // Observable.never() emits nothing and never ends, so the outer observer's onNext and
        // onError never run for this load, and the refresh has to be stopped here instead.
        mRefreshLayout.finishRefresh();
        return Observable.never();
    }

    /**
     * Fills the screen from ecmRecordInfo and chooses which action buttons show; it does nothing
     * when the record is null.
     */
    private void fillEcmRecord() {
        if (ecmRecordInfo == null) return;
        // For ECM records the stock-number row is relabelled as the reference stock price.
        mStockNumLayout.setKey(getResources().getString(R.string.reference_stock_price));

        currencyUnit = MarketUtils.getCurrencyName(this, ecmRecordInfo.getMoneyType());
        // Apply type "3" hides the financing sections and the award row. The reward response
        // arrives after this fill and may show the award row again.
        updateActionsByApplyType("3");

        mStockNameTv.setText(Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getStockName()));
        // Unlike the IPO layout, the code line also shows the listing exchange, separated by a
        // single space.
        mStockCodeTv.setText(String.format("%s %s",
                Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getStockCode()),
                Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getListExchanges())));

        // The total-money string resource takes three arguments: the amount with two decimals, the
        // currency name, and the capital status name.
        mTotalMoneyLayout.setValue1(String.format(Locale.ENGLISH,
                    getResources().getString(R.string.sub_detail_total_momey_str),
                    Utils.addCommaForNumStr(2, ecmRecordInfo.getTotalAmount()),
                    currencyUnit,
                    ecmRecordInfo.getCapitalStatusName()));

        int status;
        status = ecmRecordInfo.getStatus();
        // Statuses without a case keep this default colour; 4 and 10 share the revoked colour.
        int colorResId = R.color.waiting_system_confirm_color;

        switch (status) {
            case 0:
                colorResId = R.color.waiting_system_confirm_color;
                break;
            case 1:
                colorResId = R.color.applied_color;
                break;
            case 4:
                colorResId = R.color.revoked_color;
                break;
            case 6:
                colorResId = R.color.waiting_balloted_color;
                break;
            case 7:
                colorResId = R.color.textColorWarring;
                break;
            case 9:
                colorResId = R.color.no_balloted_color;
                break;
            case 10:
                colorResId = R.color.revoked_color;
                break;
            default:
        }
        mStatusTv.setTextColor(getResources().getColor(colorResId));
        mStatusTv.setText(ecmRecordInfo.getStatusName());
        // ECM records never show the status detail line, unlike IPO records with a fail reason.
        mStatusDetailTv.setVisibility(View.GONE);

        // Fee and applied amount are both shown with two decimals. Here the applied amount is
        // shown as is, while the IPO path subtracts the fee first.
        mCommissionChargeMtxt.setText(String.format(getResources().getString(R.string.num_unit),
                Utils.addCommaForNumStr(2, ecmRecordInfo.getEcmFee()), currencyUnit));
        mSubscribeMtxt.setText(String.format(getResources().getString(R.string.num_unit),
                Utils.addCommaForNumStr(2, ecmRecordInfo.getApplyAmount()), currencyUnit));
        mSubscribeTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getOrderTime()));
        mSubscribeTypeLayout.setValue1(getResources().getString(R.string.cash_subscription));
        // Share quantities are formatted with zero decimals, so a quantity of 1200 is passed as a
        // whole-number string.
        mStockNumLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.unit_amount),
                Utils.addCommaForNumStr(0, ecmRecordInfo.getApplyQuantity())));
        // Only the first 16 characters of the end time are shown, so a 19-character value loses
        // its last three. A value shorter than 16 is passed on as an empty string.
        mEndTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(
                ecmRecordInfo.getEcmEndTime().length() >= 16 ? ecmRecordInfo.getEcmEndTime().substring(0, 16) : ""));
        mPublishedTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(ecmRecordInfo.getPublishTime()));

        // Flag 0 shows "--", 1 shows the waiting-for-return text, and 2 shows the refunded amount
        // or "--" when it is zero. Any other flag leaves the row's previous text, which matters on
        // refresh.
        int refundFlag = ecmRecordInfo.getRefundFlag();
        switch (refundFlag) {
            case 0:
                mReturnMoneyLayout.setValue1("--");
                break;
            case 1:
                mReturnMoneyLayout.setValue1(getResources().getString(R.string.waiting_for_return));
                break;
            case 2:
                if (ecmRecordInfo.getRefundAmount() == 0) {
                    mReturnMoneyLayout.setValue1("--");
                } else {
                    mReturnMoneyLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.num_unit),
                            Utils.addCommaForNumStr(2, ecmRecordInfo.getRefundAmount()), currencyUnit));
                }
                break;
            default:
        }

        // The allotted quantity is shown only for statuses 7 and 9; every other status shows "--".
        if (status == 7 || status == 9) {
            mHoldStockNumLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.unit_amount),
                    Utils.addCommaForNumStr(0, ecmRecordInfo.getAllocatQty())));
        } else {
            mHoldStockNumLayout.setValue1("--");
        }

        // Status 13 together with ECM status 15 shows the reconfirm button. In that branch the
        // change and revoke row's visibility is not touched.
        if (status == 13 && ecmRecordInfo.getEcmStatus() == 15) {
            mReconfirmTv.setVisibility(View.VISIBLE);
        } else {
            mReconfirmTv.setVisibility(View.GONE);
            // The change and revoke row needs status 1, ECM status 1 or 15, and a channel other
            // than 2. Inside it, each button follows its own account flag, so the row can show one
            // button, both, or neither.
            if (status == 1 && (ecmRecordInfo.getEcmStatus() == 1 || ecmRecordInfo.getEcmStatus() == 15) && ecmRecordInfo.getChannel() != 2) {
                mChangeAndRevocationLayout.setVisibility(View.VISIBLE);
                if (ecmRecordInfo.isAccountCanCancel()) {
                    mCancelBtn.setVisibility(View.VISIBLE);
                } else {
                    mCancelBtn.setVisibility(View.GONE);
                }
                if (ecmRecordInfo.isAccountCanModify()) {
                    mChangeBtn.setVisibility(View.VISIBLE);
                } else {
                    mChangeBtn.setVisibility(View.GONE);
                }
            } else {
                mChangeAndRevocationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the screen from ipoRecordInfo and chooses the action buttons. The status colour comes
     * from the label code, while the button and allotment rules use getStatus, so the local status
     * variable is reassigned partway through.
     */
    private void fillIpoRecord() {
        if (ipoRecordInfo == null) return;
        int status;
        int ipoStatus;

        // The currency name must be set before updateActionsByApplyType, which formats the cash
        // and financing amounts with it.
        currencyUnit = MarketUtils.getCurrencyName(this, ipoRecordInfo.getMoneyType());

        int applyType = ipoRecordInfo.getApplyType();
        // The int apply type becomes a string so it can share the dispatch with the ECM "3" case;
        // for example, apply type 2 becomes "2" and shows the financing rows.
        updateActionsByApplyType(applyType + "");

        mStockNameTv.setText(Utils.rebuildStringWithNoneEmpty(ipoRecordInfo.getStockName()));
        // Only the stock code is shown here; the IPO record supplies no exchange.
        mStockCodeTv.setText(String.format("%s",
                Utils.rebuildStringWithNoneEmpty(ipoRecordInfo.getStockCode())));

        // The colour switch below is keyed on the label code, not on getStatus.
        status = ipoRecordInfo.getLabelCode();
        int colorResId = R.color.waiting_system_confirm_color;

        switch (status) {
            case 0:
                colorResId = R.color.waiting_system_confirm_color;
                break;
            case 1:
                colorResId = R.color.applied_color;
                break;
            case 4:
                colorResId = R.color.revoked_color;
                break;
            case 6:
                colorResId = R.color.waiting_balloted_color;
                break;
            case 7:
                colorResId = R.color.textColorWarring;
                break;
            case 9:
                colorResId = R.color.no_balloted_color;
                break;
            case 10:
                colorResId = R.color.revoked_color;
                break;
            default:
        }
        mStatusTv.setTextColor(getResources().getColor(colorResId));
        mStatusTv.setText(ipoRecordInfo.getStatusName());
        // The detail line reuses the status colour and appears only when the record carries a
        // non-empty fail reason.
        mStatusDetailTv.setTextColor(getResources().getColor(colorResId));
        if (!TextUtils.isEmpty(ipoRecordInfo.getFailReason())) {
            mStatusDetailTv.setText(ipoRecordInfo.getFailReason());
            mStatusDetailTv.setVisibility(View.VISIBLE);
        } else {
            mStatusDetailTv.setVisibility(View.GONE);
        }

        mCommissionChargeMtxt.setText(String.format(getResources().getString(R.string.num_unit),
                Utils.addCommaForNumStr(2, ipoRecordInfo.getHandlingFee()),
                currencyUnit));
        // The applied money shown excludes the fee: an apply amount of 10,100.00 with a handling
        // fee of 100.00 shows 10,000.00.
        mSubscribeMtxt.setText(String.format(getResources().getString(R.string.num_unit),
                Utils.addCommaForNumStr(2, ipoRecordInfo.getApplyAmount() - ipoRecordInfo.getHandlingFee()),
                currencyUnit));
        mSubscribeTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(ipoRecordInfo.getCreateTime()));
        mSubscribeTypeLayout.setValue1(ipoRecordInfo.getApplyTypeName());
        mStockNumLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.unit_amount),
                Utils.addCommaForNumStr(0, ipoRecordInfo.getApplyQuantity())));
        // As in the ECM path, the end time is cut to its first 16 characters, and a shorter value
        // becomes an empty string.
        mEndTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(
                ipoRecordInfo.getEndTime().length() >= 16 ? ipoRecordInfo.getEndTime().substring(0, 16) : "" ));
        mPublishedTimeLayout.setValue1(Utils.rebuildStringWithNoneEmpty(ipoRecordInfo.getPublishTime()));

        // Same refund rules as the ECM path: 0 and a zero refund show "--", 1 shows the waiting
        // text, and other flags leave the row unchanged.
        int refundFlag = ipoRecordInfo.getRefundFlag();
        switch (refundFlag) {
            case 0:
                mReturnMoneyLayout.setValue1("--");
                break;
            case 1:
                mReturnMoneyLayout.setValue1(getResources().getString(R.string.waiting_for_return));
                break;
            case 2:
                if(ipoRecordInfo.getRefundAmount() == 0){
                    mReturnMoneyLayout.setValue1("--");
                }else{
                    mReturnMoneyLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.num_unit),
                            Utils.addCommaForNumStr(2, ipoRecordInfo.getRefundAmount()), currencyUnit));
                }
                break;
            default:
        }

        // From here on, status means the record status, not the label code used for colouring.
        status = ipoRecordInfo.getStatus();
        ipoStatus = ipoRecordInfo.getIpoStatus();

        // Change and revoke are offered for status 1 or 20 with IPO status 1 and a channel other
        // than 2; the account flags then pick which of the two buttons show.
        if ((status == 1 || status == 20) && ipoStatus == 1 && ipoRecordInfo.getChannel() != 2) {
            mChangeAndRevocationLayout.setVisibility(View.VISIBLE);
            if (ipoRecordInfo.isAccountCanCancel()) {
                mCancelBtn.setVisibility(View.VISIBLE);
            } else {
                mCancelBtn.setVisibility(View.GONE);
            }
            if (ipoRecordInfo.isAccountCanModify()) {
                mChangeBtn.setVisibility(View.VISIBLE);
            } else {
                mChangeBtn.setVisibility(View.GONE);
            }
        } else {
            mChangeAndRevocationLayout.setVisibility(View.GONE);
        }
        // The allotted quantity appears only for statuses 7 and 8, which differs from the 7 and 9
        // used for ECM records.
        if (status == 7 || status == 8) {
            mHoldStockNumLayout.setValue1(String.format(Locale.ENGLISH, getResources().getString(R.string.unit_amount),
                    Utils.addCommaForNumStr(0, ipoRecordInfo.getAllottedQuantity())));
        } else {
            mHoldStockNumLayout.setValue1("--");
        }
    }


    /**
     * Adds or clears the title-bar notice. When there is no record or the record does not ask for
     * the guide, any type-0 notice is removed. Otherwise the "PRO-IPO4" config is fetched and the
     * first entry's content is shown.
     */
    private void loadProCancelGuide() {
        if (ipoRecordInfo == null || !ipoRecordInfo.isProCancelGuide()) {
            mTitleBar.getNotificationBar().removeMarqueeDataFromType(0);
            return;
        }
        List<String> codes = new ArrayList<>();
        codes.add("PRO-IPO4");
        new IPOLoader().getSystemConfigList(codes)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // A failed response or an empty list leaves any notice already in the bar
                        // unchanged; only the content of the first config entry is used.
                        if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                            List<SystemConfigResponse> configList = ((ConfigListResponse) baseResponse.getData()).getList();
                            if (configList != null && !configList.isEmpty()) {
                                String str = configList.get(0).getContent();
                                showMarqueeNotice(str);
                            }
                        }
                    }
                });
    }

    /**
     * An empty text removes the type-0 notice. Otherwise one message is built and added under type
     * 0, the same key the removal uses, so later loads can clear it.
     */
    private void showMarqueeNotice(String str) {
        if (TextUtils.isEmpty(str)) {
            mTitleBar.getNotificationBar().removeMarqueeDataFromType(0);
        } else {
            MessageStrategy messageStrategy = new MessageStrategy();
            messageStrategy.setClickClose(0);
            messageStrategy.setClickResult(3);
            // The jump target is the app's webview scheme followed by a web URL that
            // HttpDomainPath builds from the given path.
            messageStrategy.setJumpPageUrl("fentaLor-goto://webview?url="
                    + HttpDomainPath.buildWebUrl("/hqzx/market/pro-account-center.html?source=%s"));

            // The bar takes a list, but exactly one message is added here.
            List<MessageResponse.ResponseMessage> marqueeDatas = new ArrayList<>();
            MessageResponse.ResponseMessage responseMessage = new MessageResponse.ResponseMessage();
            responseMessage.setContent(str);
            responseMessage.setStrategy(messageStrategy);
            marqueeDatas.add(responseMessage);
            mTitleBar.getNotificationBar().addMarqueeDatasList(marqueeDatas, 0);
        }
    }

    /**
     * Sets the mode label and the sections that depend on the apply type: "1" is cash, "2" is
     * financed, and "3" is ECM. Both IPO cases return without changes when ipoRecordInfo is null,
     * and any other value does nothing.
     */
    private void updateActionsByApplyType(String applyType) {
        switch (applyType) {
            case "1":
                if (ipoRecordInfo == null) return;
                mFinancePropertyLayout.setVisibility(View.GONE);
                mFinanceInterestLayout.setVisibility(View.GONE);
                mCompensatoryAwardLayout.setVisibility(View.GONE);

                mModeLayout.setValue1(getResources().getString(R.string.open_subscribe));
                // For cash subscriptions the total is the apply amount alone, followed by the
                // deduction status name.
                mTotalMoneyLayout.setValue1(String.format(Locale.ENGLISH,
                        getResources().getString(R.string.sub_detail_total_momey_str),
                        Utils.addCommaForNumStr(2, ipoRecordInfo.getApplyAmount()),
                        currencyUnit,
                        ipoRecordInfo.getDeductStatusName()));
                break;
            case "2":
                if (ipoRecordInfo == null) {
                    return;
                }
                mFinancePropertyLayout.setVisibility(View.VISIBLE);
                mFinanceInterestLayout.setVisibility(View.VISIBLE);
                mCompensatoryAwardLayout.setVisibility(View.GONE);
                mModeLayout.setValue1(getResources().getString(R.string.open_subscribe));
                // Cash used and financing balance are shown with two decimals and the currency
                // name set by fillIpoRecord.
                mCashUsedLayout.setValue1(String.format(getResources().getString(R.string.num_unit),
                        Utils.addCommaForNumStr(2, ipoRecordInfo.getCash()), currencyUnit));
                mFinanceAmountLayout.setValue1(String.format(getResources().getString(R.string.num_unit),
                        Utils.addCommaForNumStr(2, ipoRecordInfo.getFinancingBalance()), currencyUnit));
                // The stored rate is a fraction multiplied by 100, and "%%" in the pattern prints
                // a literal percent sign after it.
                mInterestRateLayout.setValue1(String.format("%s%%",
                        Utils.reBuildNum(2, ipoRecordInfo.getInterestRate() * 100)));
                // The num_unit pattern is reused with the day count and the day word in place of
                // an amount and a currency.
                mRateDaysLayout.setValue1(String.format(getResources().getString(R.string.num_unit),
                        ipoRecordInfo.getInterestDay() + "", getResources().getString(R.string.day)));
                // When cancelDeductInterest is 2 or 3, the interest amount gets the "deducted"
                // label through the three-argument total pattern; otherwise only amount and
                // currency are shown.
                if (ipoRecordInfo.getCancelDeductInterest() == 2 || ipoRecordInfo.getCancelDeductInterest() == 3) {
                    mFinanceInterestTv.setText(String.format(getResources().getString(R.string.sub_detail_total_momey_str),
                                Utils.addCommaForNumStr(2, ipoRecordInfo.getFinancingAmount()), currencyUnit,
                            getResources().getString(R.string.detucted)));
                } else {
                    mFinanceInterestTv.setText(String.format(getResources().getString(R.string.num_unit),
                                Utils.addCommaForNumStr(2, ipoRecordInfo.getFinancingAmount()), currencyUnit));
                }
                // The financed total adds the financing amount to the apply amount: 10,000.00 plus
                // 90,000.00 shows 100,000.00.
                mTotalMoneyLayout.setValue1(String.format(Locale.ENGLISH,
                        getResources().getString(R.string.sub_detail_total_momey_str),
                        Utils.addCommaForNumStr(2, ipoRecordInfo.getApplyAmount() + ipoRecordInfo.getFinancingAmount()),
                        currencyUnit,
                        ipoRecordInfo.getDeductStatusName()));
                break;
            case "3":
                // The ECM case reads no record fields, so it needs no null check.
                mModeLayout.setValue1(getResources().getString(R.string.international_ration));
                mFinancePropertyLayout.setVisibility(View.GONE);
                mFinanceInterestLayout.setVisibility(View.GONE);
                mCompensatoryAwardLayout.setVisibility(View.GONE);
                break;
            default:
        }
    }

    private void onMessageClick(View view) {
        MessageCenterActivity.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the PushInfo registration in initTitleBar.
        PushInfo.getInstance().unregister(mTitleBar.getRightView());
    }

    @Override
    public void onClick(View view) {
        // The change and revoke buttons branch again on applyMode, because the same views serve
        // both IPO and ECM records.
        switch (view.getId()) {
            case R.id.tv_subscribe_change:
                switch (applyMode) {
                    // Mode "1" has no statements of its own and falls through, so both IPO modes
                    // open the subscribe screen with the IPO record attached.
                    case "1":

                    case "2":
                        Intent modifyIntent = new Intent(this, NewStockSubscribeActivity.class);
                        modifyIntent.putExtra("ipoRecordInfo", ipoRecordInfo);
                        startActivity(modifyIntent);
                        break;
                    case "3":
                        // ECM changes open the confirm screen with the IPO id, the full record and
                        // the stock code, the same extras as the reconfirm button below.
                        Intent intent = new Intent(this, UsSubscribeConfirmActivity.class);
                        intent.putExtra("ipoID",ecmRecordInfo.getIpoId());
                        intent.putExtra("ecmRecordInfo",ecmRecordInfo);
                        intent.putExtra("stockCode",ecmRecordInfo.getStockCode());
                        startActivity(intent);
                        break;
                    default:
                }
                break;
            case R.id.tv_subscribe_revocation:
                switch (applyMode) {
                    case "1":
                        // A cash IPO withdrawal asks for confirmation first; cancelling the dialog
                        // does nothing.
                        Tip.showConfirmCancelMessage(this, getResources().getString(R.string.cancel_ipo_tips), new Tip.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                withdrawSubscription();
                            }
                        }, new Tip.CancelCallback() {
                            @Override
                            public void onCancel() {
                            }
                        });
                        break;
                    case "2":
                        // A financed IPO shows the general tip when cancelDeductInterest is 0 and
                        // the financing tip otherwise; both confirmations run the same
                        // withdrawSubscription.
                        if (ipoRecordInfo.getCancelDeductInterest()== 0) {
                            Tip.showConfirmCancelMessage(this, getResources().getString(R.string.cancel_ipo_tips), new Tip.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    withdrawSubscription();
                                }
                            }, new Tip.CancelCallback() {
                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            Tip.showConfirmCancelMessage(this, getResources().getString(R.string.cancel_financing_tips), new Tip.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    withdrawSubscription();
                                }
                            }, new Tip.CancelCallback() {
                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        break;
                    case "3":
                        // An ECM cancel asks for the trade password right after confirmation,
                        // before cancelEcm runs. The IPO path asks for it only when the server
                        // answers with 100058.
                        Tip.showConfirmCancelMessage(this, getResources().getString(R.string.cancel_ipo_tips) ,
                                new Tip.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        UserUtil.showTradePwdLogin(NewStockSubscribeRecordDetailActivity.this, new UserUtil.TradeLoginCallback() {
                                            @Override
                                            public void onSuccess() {
                                                cancelEcm();
                                            }
                                        });
                                    }
                                }, new Tip.CancelCallback() {
                                    @Override
                                    public void onCancel() {

                                    }
                                });
                        break;
                    default:
                }
                break;
            case R.id.gap_subscribe_compensatory:
                // Opens the award center in the shared web view with an empty title.
                CommonWebViewActivity.start(this, "",
                        HttpDomainPath.buildWebUrl("/webapp/marketing/award-center.html#/ch"));
                break;
            case R.id.tv_reconfirm:
                // Reached only when fillEcmRecord has made the reconfirm button visible, and it
                // reuses the ECM change extras.
                Intent intent = new Intent(this, UsSubscribeConfirmActivity.class);
                intent.putExtra("ipoID",ecmRecordInfo.getIpoId());
                intent.putExtra("ecmRecordInfo",ecmRecordInfo);
                intent.putExtra("stockCode",ecmRecordInfo.getStockCode());
                startActivity(intent);
                break;
            default:
        }
    }

    /**
     * Sends the withdrawal through modifyIpo with the record's applied quantity. The request is
     * bound to this screen's lifecycle and wrapped in WithLoading.
     */
    private void withdrawSubscription() {
        new IPOLoader().modifyIpo(1, applyId, ipoRecordInfo.getApplyQuantity(), null)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // Reloading refreshes the status and hides the change and revoke row
                            // once the record no longer qualifies. The success text is shown
                            // through showErrorToast.
                            loadIpoRecord();
                            Tip.showErrorToast(getResources().getString(R.string.withdrawn_success));
                        } else if (response.getCode() == 100058) {
                            // trade password is required first; retry after it is entered
                            UserUtil.showTradePwdLogin(NewStockSubscribeRecordDetailActivity.this, new UserUtil.TradeLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    // Retries the same withdrawal once the password is entered;
                                    // each further 100058 prompts again.
                                    withdrawSubscription();
                                }
                            });
                        } else {
                            // Any other failure shows the server's message as is.
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }


    /**
     * Cancels the ECM subscription by applyId, with the same lifecycle binding and WithLoading
     * wrapper as the IPO withdrawal.
     */
    private void cancelEcm() {
        new IPOLoader().postCancelEcm(applyId)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // Reloading the ECM record also repeats the reward lookup, so the
                            // award row is re-evaluated after a cancel.
                            loadEcmRecord();
                            Tip.showErrorToast(getResources().getString(R.string.withdrawn_success));
                        } else if (response.getCode() == 100058) {
                            // The password was already asked for before this call, so this prompt
                            // appears only when the server still answers with 100058, and it
                            // retries the cancel after login.
                            UserUtil.showTradePwdLogin(NewStockSubscribeRecordDetailActivity.this, new UserUtil.TradeLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    cancelEcm();
                                }
                            });
                        } else {
                            // Any other failure shows the server's message unchanged.
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }
}
