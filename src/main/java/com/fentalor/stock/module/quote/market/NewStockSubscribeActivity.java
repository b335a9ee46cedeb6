/*
 * Runs the subscription screen for one new stock offering. It reads an IPO id from the launching
 * Intent, or takes it from a passed apply record, and loads the offering. An "hk" offering then
 * gets the public form, with cash or financed subscription. A "us" offering gets the international
 * placement view. Loading runs in sequence: IPO info, then the capital account, with ECM order
 * info first for "us". Most update methods check ipoInfo and capitalAccount before doing anything.
 * Selection state lives in view tags, and each input change recomputes financing, tips and the
 * total before setting whether the submit button is enabled.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.ApplyIpoResult;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;
import com.fentalor.stock.module.quote.api.bean.ModifyIpoResult;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.module.quote.market.view.UsInternationalSubView;
import com.fentalor.stock.module.quote.market.view.ChargeSelectPopup;
import com.fentalor.stock.module.trade.api.response.ConfigListResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.RangeTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.bean.MessageStrategy;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import push.PushInfo;

import observer.ResponseObserver;

public class NewStockSubscribeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, UsInternationalSubView.SubscribeCallback {
    private TitleBar titleBar;
    /**
     * Id of the offering; resolved in getBundleData from the "ipoID" extra or from whichever apply
     * record was passed, and sent as the "ipoId" parameter when loading IPO and ECM data.
     */
    private String ipoId;
    /**
     * Existing public-offer application being edited; when non-null the screen locks to its apply
     * type, preselects its quantity tier and submits through modifyIpoApply instead of
     * submitApply.
     */
    private IpoRecordInfo ipoRecord;
    private CustomBanner banner;
    /**
     * Backing list handed to the banner adapter in initBanner; showBanner refills this same
     * instance in place so the adapter sees new pages without being rebuilt.
     */
    private List bannerList = new ArrayList();
    private TextView totalFeeText;
    private TextView subscribeNowText;

    private RelativeLayout subModeLayout;
    private RadioGroup modeRadioGroup;
    private RadioButton publicRadio;
    private RadioButton internationalRadio;
    private TextView subModeTipsText;

    //公开认购
    private View publicModeLayout;
    private TextView stockNameText;
    private TextView stockCodeText;
    private TextView subAmountKeyText;
    private TextView subscribeMoneyText;
    private TextView originalChargeText;
    private TextView discountChargeText;
    private TextView availableValueText;
    private LinearLayout availLayout;
    private IpoInfo ipoInfo;
    private TextView goRechargeText;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private TextView tipsText;
    private View tipsContainer;
    /**
     * Capital account for the offering's currency, set by either capital fetch; while null, the
     * submit button stays disabled in public mode and the cash-shortfall tips stay hidden.
     */
    private CaptitalAccountInfo capitalAccount;
    /**
     * Existing international placement record; when present, its total amount is added back to the
     * available cash and its apply id is used for ECM modify requests.
     */
    private ECMRecordInfo ecmRecord;

    private TextView financeAmountText;
    private TextView financeAmountUnitText;
    private TextView financeRateText;
    private TextView financeInterestRateText;
    private TextView financeDayText;
    private TextView financeInterestText;

    //公开认购 - 融资相关界面元素
    private ImageView fqaImage1;
    private ImageView fqaImage2;
    private ImageView fqaImage3;
    private ImageView fqaImage4;

    //融资不足提示布局
    private View tipsLayout;
    private TextView crashNotEnoughTips;
    private TextView crashUseUnitText;
    private EditText crashUseInput;
    private RadioGroup subscriptRadioGroup;
    private RadioButton crashRadio;
    private RadioButton financeRadio;
    private View financePropertyLayout;
    private View crashUseLayout;
    private TextView getMoreAboutText;

    /**
     * Display name of the offering's currency, taken from ipoInfo or ecmInfo; it is appended to
     * every money string, so it must be set before bindIpoData or fillEcmInfo format amounts.
     */
    private String currencyUnit;
    /**
     * Chosen from the exchange type in initSubscribeMode and then used only to pick which radio
     * button, title and visibility to apply.
     */
    private int subscribeMode = SUB_MODE_PUBLIC;
    private static final int SUB_MODE_PUBLIC = 0;
    private static final int SUB_MODE_INTERNATIONAL = 1;
    //国际配售
    private EcmInfo ecmInfo;
    private UsInternationalSubView internationalSubView;

    /**
     * Limits money inputs to at most 9 digits before the decimal point and 2 after it by looking
     * at the current text (dest) and the cursor position (dstart); returning "" rejects the
     * keystroke and returning null keeps it as typed.
     */
    private InputFilter decimalFilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            //判断如果 第一个输入的是 ．则在前面补０
            if (dest.length() == 0 && source.equals(".")) {
                // A leading dot typed into an empty field is replaced by "0.", so the text never
                // starts with a bare dot and later Double.valueOf calls get a number.
                return "0.";
            }
            String dValue = dest.toString();
            if (dValue.contains(".")) {

                // Splitting "12.3" gives two parts, while "12." gives one, because split drops
                // trailing empty strings; each shape is checked separately below.
                String[] splitArray = dValue.split("\\.");

                if (splitArray.length > 1) {

                    String dotValue = splitArray[1];

                    //保留的精度 如果小数点后面两位
                    int Diff = 2;
                    //保留精度 为小数点前面 最大9位
                    int Diff1 = 9;
                    //如果是小数点后面输入的话限制两位
                    if ((dotValue.length() + 1 - Diff > 0) && dstart > dValue.indexOf(".")) {
                        return "";
                    }
                    //如果是当前小数点前面输入的话限制九位
                    if ((splitArray[0].length() + 1 - Diff1 > 0) && dstart <= dValue.indexOf(".")) {
                        return "";
                    }
                } else if (splitArray.length == 1) {
                    //限定小数点前面最多九位
                    int Diff = 9;
                    // Text ending in a dot, e.g. "123456789.", still blocks integer growth at 9
                    // digits when the cursor sits before the dot.
                    if ((splitArray[0].length() + 1 - Diff > 0) && dstart <= dValue.indexOf(".")) {
                        return "";
                    }
                }
            } else {

                //如果输入的是小数点，则不限制小数点前面位数
                if (dValue.length() + 1 - 9 > 0 && !source.equals(".")) {
                    // Without a dot, a tenth digit is refused once 9 are present, but a dot is
                    // still accepted, so "123456789" can become "123456789." and then take
                    // decimals.
                    return "";
                }
            }
            // Null tells the framework to insert the source unchanged.
            return null;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_stock_subscribe;
    }

    /**
     * Resolves ipoId in priority order: the explicit extra, then the IPO record's id, then the ECM
     * record's id; with none of them the activity finishes.
     */
    @Override
    protected void getBundleData() {
        super.getBundleData();
        Intent intent = getIntent();
        ipoId = intent.getStringExtra("ipoID");
        ipoRecord = (IpoRecordInfo) intent.getSerializableExtra("ipoRecordInfo");
        ecmRecord = (ECMRecordInfo) intent.getSerializableExtra("ecmRecordInfo");

        if (TextUtils.isEmpty(ipoId)&&ipoRecord!=null) {
            ipoId = ipoRecord.getIpoId();
        }
        if (TextUtils.isEmpty(ipoId)&&ecmRecord!=null) {
            ipoId = ecmRecord.getIpoId();
        }
        if (TextUtils.isEmpty(ipoId)) {
            finish();
        }
    }

    /**
     * Binds every view, installs filters and listeners, then starts the banner and IPO loads; the
     * loads come last because their callbacks write into the views found here.
     */
    @Override
    protected void initBaseView() {
        super.initBaseView();
        setupTitleBar();
        totalFeeText = findViewById(R.id.tv_1);
        subscribeNowText = findViewById(R.id.tv_subscribe_now);
        banner = findViewById(R.id.banner);
        subModeLayout = findViewById(R.id.mSubModeLayout);
        modeRadioGroup = findViewById(R.id.mModeRadioGroup);
        publicRadio = findViewById(R.id.mPublicRb);
        internationalRadio = findViewById(R.id.mInternationalRb);
        subModeTipsText = findViewById(R.id.mSubModeTipsTv);
        publicModeLayout = findViewById(R.id.mPublicModeLayout);
        internationalSubView = (UsInternationalSubView) findViewById(R.id.mInternationalModeLayout);
        internationalSubView.setmIEcmSubView(this);
        stockNameText = publicModeLayout.findViewById(R.id.stock_name_tv);
        stockCodeText = publicModeLayout.findViewById(R.id.stock_code_tv);
        subscribeMoneyText = publicModeLayout.findViewById(R.id.tv_subscribe_money_value);
        subAmountKeyText = publicModeLayout.findViewById(R.id.mSubAmountKeyTv);
        originalChargeText = publicModeLayout.findViewById(R.id.tv_commission_charge_original);
        discountChargeText = publicModeLayout.findViewById(R.id.tv_commission_charge_discount);
        availableValueText = publicModeLayout.findViewById(R.id.tv_avail_value);
        availLayout = publicModeLayout.findViewById(R.id.ll_avail);
        goRechargeText = publicModeLayout.findViewById(R.id.tv_go_recharge);
        agreementCheckBox = publicModeLayout.findViewById(R.id.checkbox_agreement);
        agreementText = publicModeLayout.findViewById(R.id.tv_agreement);
        tipsText = publicModeLayout.findViewById(R.id.mTipsTv);
        tipsContainer = publicModeLayout.findViewById(R.id.mTipsLayout);

        // The agreement starts accepted; a public submit is refused with a toast only if the user
        // unchecks it.
        agreementCheckBox.setChecked(true);

        financeAmountText = publicModeLayout.findViewById(R.id.mFinanceAmountValueTv);
        financeAmountUnitText = publicModeLayout.findViewById(R.id.mFinanceAmountUnitTv);
        financeRateText = publicModeLayout.findViewById(R.id.mFinanceRateTv);
        financeInterestRateText = publicModeLayout.findViewById(R.id.mFinanceInterestRateValueTv);
        financeDayText = publicModeLayout.findViewById(R.id.mFinanceDayValueTv);
        financeInterestText = publicModeLayout.findViewById(R.id.mFinanceInterestValueTv);

        fqaImage1 = publicModeLayout.findViewById(R.id.mFQAImage_1);
        fqaImage2 = publicModeLayout.findViewById(R.id.mFQAImage_2);
        fqaImage3 = publicModeLayout.findViewById(R.id.mFQAImage_3);
        fqaImage4 = publicModeLayout.findViewById(R.id.mFQAImage_4);

        tipsLayout = publicModeLayout.findViewById(R.id.tips_layout);
        crashNotEnoughTips = publicModeLayout.findViewById(R.id.mTipsCrashNotEnoughTv);
        crashUseUnitText = publicModeLayout.findViewById(R.id.tv_crash_use_unit);
        crashUseInput = publicModeLayout.findViewById(R.id.et_crash_use);
        subscriptRadioGroup = publicModeLayout.findViewById(R.id.mSubscriptRadioGroup);
        crashRadio = publicModeLayout.findViewById(R.id.mCrashRb);
        financeRadio = publicModeLayout.findViewById(R.id.mFinanceRb);
        financePropertyLayout = publicModeLayout.findViewById(R.id.finance_property_layout);
        crashUseLayout = publicModeLayout.findViewById(R.id.mCrashUseLayout);
        getMoreAboutText = publicModeLayout.findViewById(R.id.mGetMoreAboutTv);

        // The same decimal filter instance is shared by the public cash input and the
        // international amount field, since it holds no per-field state.
        crashUseInput.setFilters(new InputFilter[]{decimalFilter});
        EditText tmpEditTextView = internationalSubView.findViewById(R.id.ecm_sub_money);
        tmpEditTextView.setFilters(new InputFilter[]{decimalFilter});

        // Banner height must be set before the banner pages are created, and loadIpoInfo runs last
        // so the radio buttons it toggles already have their listeners attached.
        setupBannerHeight();
        bindListeners();
        initBanner();
        loadBanner();
        loadIpoInfo();
    }

    /**
     * Uses the title bar's right view as the message icon, registered with PushInfo here and
     * unregistered in onDestroy with the same view.
     */
    private void setupTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setRightImg(R.drawable.ic_message_black);
        PushInfo.getInstance().register(titleBar.getRightView());
        titleBar.getRightView().setOnClickListener(this::openMessageCenter);
    }

    private void bindListeners() {
        modeRadioGroup.setOnCheckedChangeListener(this);
        goRechargeText.setOnClickListener(this);
        agreementText.setOnClickListener(this);


        fqaImage1.setOnClickListener(this);
        fqaImage2.setOnClickListener(this);
        fqaImage3.setOnClickListener(this);
        fqaImage4.setOnClickListener(this);
        subscriptRadioGroup.setOnCheckedChangeListener(this);
        // Financed-mode cash input; each change recomputes the borrowed amount, interest, total
        // and tips through AmountInputWatcher.
        crashUseInput.addTextChangedListener(new AmountInputWatcher(0, Integer.MAX_VALUE, crashUseInput));
        // Shows the financing ratio whenever the borrowed amount is positive, computed against the
        // selected tier's applied amount.
        financeAmountText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
               String valueStr = editable.toString().trim();
                if(Utils.isDouble(valueStr)){
                    double value = Double.valueOf(valueStr);
                    if(value>0){
                        financeRateText.setVisibility(View.VISIBLE);
                        if(subscribeMoneyText.getTag()!=null){
                            IpoInfo.QtyAndCharge qtyAndCharge = (IpoInfo.QtyAndCharge) subscribeMoneyText.getTag();
                            double investAmount = qtyAndCharge.getApplied_amount();
                            // Borrowed amount as a percentage of the subscription, e.g. 8000
                            // borrowed on 10000 applied gives 80.00%.
                            final double interests = value * 100 / investAmount;
                            financeRateText.setText(String.format(getResources().getString(R.string.finance_real_rate), Utils.reBuildNum(2, interests)+"%"));

                        }
                    }else{
                        financeRateText.setVisibility(View.GONE);
                    }
                }

            }
        });

        getMoreAboutText.setOnClickListener(this);
    }

    /**
     * Cash-input watcher for financed mode; after the base class runs, it chains the recalculation
     * steps in a fixed order because each later step reads the tag written first.
     */
    class AmountInputWatcher extends RangeTextWatcher {

        public AmountInputWatcher(int first, int end, EditText editText) {
            super(first, end, editText);
        }

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            if (ipoInfo == null) {
                return;
            }
            // Stores the borrowed amount for the current tier and typed cash in crashUseInput's
            // tag; empty input counts as 0 cash, which yields 0 borrowing whenever the tier's
            // least cash is above 0.
            crashUseInput.setTag(calcRemainingFinance((IpoInfo.QtyAndCharge) subscribeMoneyText.getTag(), TextUtils.isEmpty(s.toString().trim()) ? 0 : Double.valueOf(s.toString().trim())));
            financeInterestRateText.setText(Utils.reBuildNum(2, getFinanceRatio((Double) crashUseInput.getTag()) * 100) + "%");
            financeAmountText.setText(Utils.reBuildNum(2, (Double) crashUseInput.getTag()));
            financeInterestText.setText(String.format(getResources().getString(R.string.num_unit),
                    Utils.reBuildNum(2, calcFinanceInterest((Double) crashUseInput.getTag(), ipoInfo.getInterestRate())), currencyUnit));
            // Rebuilds the total with the fresh borrowed amount, then refreshes tips before the
            // button, because updateSubscribeButton disables on a visible tip.
            updateTotalFee(financeRadio.isChecked() ? "2" : "1", (IpoInfo.QtyAndCharge) subscribeMoneyText.getTag(), (Double) crashUseInput.getTag());
            updateCrashTips(s.toString().trim(), ipoInfo.getFinancingMultiple());
            updateSubscribeButton();
        }
    }

    /**
     * Shared by both radio groups: the cash/finance pair switches the payment type, and the
     * public/international pair switches which form is shown.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {

        if (id == R.id.mCrashRb) { //现金认购
            switchSubscribeMode("1");
            updateAvailableCash();

        } else if (id == R.id.mFinanceRb) {// 融资认购
            switchSubscribeMode("2");
            updateAvailableCash();

        } else if (id == R.id.mPublicRb) { //公开认购
            switchDisplayMode(SUB_MODE_PUBLIC);
        } else if (id == R.id.mInternationalRb) { //国际配售
            switchDisplayMode(SUB_MODE_INTERNATIONAL);
        }
    }

    /**
     * Switches the public form between cash ("1") and financed ("2") payment. Tips and the button
     * are refreshed first, then the cash input is cleared; clearing fires AmountInputWatcher,
     * which resets the borrowed-amount tag from an empty entry.
     */
    private void switchSubscribeMode(String subscribeMode) {
        if (capitalAccount != null) {
            updateCrashTips(crashUseInput.getText().toString().trim(), ipoInfo.getFinancingMultiple());
            updateSubscribeButton(); //切换时立即更新提交认购按钮状态
        }
        if (ipoInfo != null) {
            updateTips();
            // Each payment-type switch discards typed cash, so a financed amount never carries
            // over into cash mode or back.
            crashUseInput.setText("");
        }
        switch (subscribeMode) {
            case "1":
                fqaImage1.setVisibility(View.GONE);
                crashUseLayout.setVisibility(View.GONE);
                financePropertyLayout.setVisibility(View.GONE);
                publicModeLayout.findViewById(R.id.divider_2).setVisibility(View.VISIBLE);
                publicModeLayout.findViewById(R.id.divider_3).setVisibility(View.VISIBLE);
                if (ipoInfo != null) {
                    updateOriginalCharge("1");
                    updateTotalFee("1", (IpoInfo.QtyAndCharge) subscribeMoneyText.getTag(), 0);
                }
                getMoreAboutText.setVisibility(View.GONE);
                break;
            case "2":
                fqaImage1.setVisibility(View.VISIBLE);
                crashUseLayout.setVisibility(View.VISIBLE);
                financePropertyLayout.setVisibility(View.VISIBLE);
                publicModeLayout.findViewById(R.id.divider_2).setVisibility(View.INVISIBLE);
                publicModeLayout.findViewById(R.id.divider_3).setVisibility(View.INVISIBLE);
                if (ipoInfo != null) {
                    updateOriginalCharge("2");
                    updateTotalFee("2", (IpoInfo.QtyAndCharge) subscribeMoneyText.getTag(), (Double) crashUseInput.getTag());
                }
                getMoreAboutText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Toggles between the public form and the international view and recomputes the bottom total
     * for the one now visible.
     */
    private void switchDisplayMode(int subMode) {

        // Runs before the layouts are switched; updateSubscribeButton reads which radio is
        // checked, and the group has already updated that.
        updateSubscribeButton();

        switch (subMode) {
            case SUB_MODE_PUBLIC:
                publicModeLayout.setVisibility(View.VISIBLE);
                internationalSubView.setVisibility(View.GONE);
                if (ipoInfo != null) {
                    if (crashRadio.isChecked()) {
                        updateTotalFee("1", (IpoInfo.QtyAndCharge) subscribeMoneyText.getTag(), 0);
                    } else if (financeRadio.isChecked()) {

                        updateTotalFee("2", (IpoInfo.QtyAndCharge) subscribeMoneyText.getTag(), (Double) crashUseInput.getTag());
                    }
                }
                break;
            case SUB_MODE_INTERNATIONAL:
                publicModeLayout.setVisibility(View.GONE);
                internationalSubView.setVisibility(View.VISIBLE);
                // The international total is rebuilt by the sub-view from its current amount and
                // the ECM fee, then shown through setTotalFeeText.
                if (ecmInfo != null) {
                    EditText tmpEditTextView = internationalSubView.findViewById(R.id.ecm_sub_money);
                    SpannableString spanStr =  internationalSubView.getMoneySpannableString(tmpEditTextView.getText().toString().trim(),ecmInfo.getEcmFee());
                    setTotalFeeText(spanStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes clicks for the deposit link, agreement, submit button, the four help icons and the
     * "learn more" link; the submit button only gets this listener once a capital account has
     * loaded.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_go_recharge) {
            CommonWebViewActivity.start(this, getString(R.string.op_deposit), HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/"));

        } else if (id == R.id.tv_agreement) {
            CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=AGR0101"));

        } else if (id == R.id.tv_subscribe_now) {
            // International submit: the sub-view validates first, and only a true result copies
            // the typed amount into ecmInfo and ecmRecord before the risk confirmation.
            if (internationalRadio.isChecked()) {
                if(internationalSubView.onSubNowTvClick(subscribeNowText)){
                    EditText subEditText = internationalSubView.findViewById(R.id.ecm_sub_money);
                    if (ecmInfo != null) {
                        ecmInfo.setSubMoney(subEditText.getText().toString().trim());
                    }
                    if (ecmRecord != null) {
                        ecmRecord.setSubMoney(subEditText.getText().toString().trim());
                    }
                    //显示风险提示框
                    if(internationalSubView!=null&&ecmInfo!=null&&ecmInfo.getExchangeType()==5){
                        // The risk dialog, and with it the apply or modify request, appears only
                        // when the ECM exchange type is 5; for any other type this branch ends
                        // after copying the amount.
                        Tip.showConfirmBuilder(this,
                                getString(R.string.usStock_subs_risk_tip),
                                getString(R.string.usStock_subs_risk_message), getString(R.string.continue_subscribe),
                                new Tip.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        if (SingleManager.getUserInfo().isTradePassword()) {
                                            // An offering already applied for goes through the
                                            // modify call with the ECM record's apply id, so
                                            // ecmRecord must be present in that case; otherwise a
                                            // fresh ECM apply is posted.
                                            if (ipoInfo.getApplied()) { //如果已经申购了，国际配售的修改需要走另外一个接口
                                                internationalSubView.postEcmModify(ecmRecord.getApplyId(),ecmInfo.getDefineName(), true);
                                            } else {
                                                internationalSubView.postEcmApply(ecmInfo.getEcmId(), ecmInfo.getDefineName(), true);
                                            }
                                        } else {
                                            UserUtil.showSetTradePwdWithCheck(NewStockSubscribeActivity.this, new UserUtil.TradeLoginCallback() {
                                                @Override public boolean shouldShowFailTip() {
                                                    return true;
                                                }
                                                @Override public void onSuccess() {
                                                    if (ipoInfo.getApplied()) { //如果已经申购了，国际配售的修改需要走另外一个接口
                                                        internationalSubView.postEcmModify(ecmRecord.getApplyId(),ecmInfo.getDefineName(), true);
                                                    } else {
                                                        internationalSubView.postEcmApply(ecmInfo.getEcmId(), ecmInfo.getDefineName(), true);
                                                    }
                                                }
                                                @Override public void onFailed(int code, String msg) {

                                                }
                                            });
                                        }
                                    }
                                },
                                getString(R.string.cancel),
                                new Tip.CancelCallback() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false);

                    }

                }
                return;
            }
            // Public submit checks run in order: agreement accepted, a quantity tier selected (its
            // tag set), then a trade password set.
            if (!agreementCheckBox.isChecked()) {
                Tip.showErrorToastRes(R.string.apply_statement);
                return;
            }

            // A null tag means bindIpoData found no matching tier, so there is nothing to submit.
            if (subscribeMoneyText.getTag() == null) {
                return;
            }

            // A user without a trade password is taken through setting one, and the same
            // new-or-modify choice runs in its success callback.
            if (SingleManager.getUserInfo().isTradePassword()) {
                if (ipoRecord == null) {
                    submitApply();
                } else {
                    modifyIpoApply();
                }
            } else {
                UserUtil.showSetTradePwdWithCheck(this, new UserUtil.TradeLoginCallback() {
                    @Override
                    public boolean shouldShowFailTip() {
                        return true;
                    }

                    @Override
                    public void onSuccess() {
                        if (ipoRecord == null) {
                            submitApply();
                        } else {
                            modifyIpoApply();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {

                    }
                });
            }
        } else if (id == R.id.mFQAImage_1 || id == R.id.mFQAImage_2 || id == R.id.mFQAImage_3 || id == R.id.mFQAImage_4) {
            // All four help icons open the same financing explanation dialog, closed by its
            // confirm button.
            YXDialog yxDialog = Tip.createCustomDialog(NewStockSubscribeActivity.this, R.layout.finance_specification_dialog_layout, false);
            TextView tmpTextView = (TextView) yxDialog.findViewById(R.id.mConfirmTv);
            tmpTextView.setOnClickListener((view1) -> {
                yxDialog.dismiss();
            });

        } else if (id == R.id.mGetMoreAboutTv) {
            if (crashRadio.isChecked()) {
                CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=XY020"));
            } else if (financeRadio.isChecked()) {
                CommonWebViewActivity.start(this, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=XY019"));
            }
        }
    }

    /**
     * Fetches the offering and branches on its exchange type; failures are only logged.
     */
    private void loadIpoInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("ipoId", ipoId);
        new IPOLoader().getIPOInfo(params)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<IpoInfo>>() {
                    @Override
                    public void onError(Throwable t) {
                        YXLog.e(TAG, t.toString());
                        super.onError(t);
                    }

                    @Override
                    public void onNext(BaseResponse<IpoInfo> ipoInfoBaseResponse) {
                        super.onNext(ipoInfoBaseResponse);
                        if (ipoInfoBaseResponse.isSuccess()) {
                            ipoInfo = ipoInfoBaseResponse.getData();
                            // Must run before the exchange-type branches, since initHkRadioState
                            // and loadEcmIfUs both return early unless initSubscribeMode made
                            // their radio visible.
                            initSubscribeMode();

                            if ("hk".equalsIgnoreCase(ipoInfo.getExchangeType())) {
                                initHkRadioState();
                            } else if ("us".equalsIgnoreCase(ipoInfo.getExchangeType())) {
                                loadEcmIfUs();
                            } else {
                                // Any exchange type other than "hk" or "us" hides the whole form;
                                // initSubscribeMode has already called finish for it.
                                findViewById(R.id.activity_stock_subscribe_root_layout).setVisibility(View.GONE);
                            }
                            // An offering with financing-account difference 1 shows a marquee to
                            // non-pro users, taken from the "PRO-IPO3" system config entry.
                            if (ipoInfo.getFinancingAccountDiff() == 1 && !SingleManager.getUserInfo().isProUser()) {
                                List list = new ArrayList();
                                list.add("PRO-IPO3");
                                loadSystemConfig(list);
                            }
                        }
                    }
                });
    }

    private void initSubscribeMode() {
        if (null == ipoInfo) {
            return;
        }
        // "us" always means international placement. "hk" is public only while cash or finance is
        // supported and the remaining time is positive; every other case finishes the activity
        // before any radio is checked.
        if ("us".equalsIgnoreCase(ipoInfo.getExchangeType())) {
            subscribeMode = SUB_MODE_INTERNATIONAL;
        } else if ("hk".equalsIgnoreCase(ipoInfo.getExchangeType()) && (ipoInfo.isSupportCash() || ipoInfo.isSupportFinance()) && ipoInfo.getIpoRemainingTime() > 0) {
            subscribeMode = SUB_MODE_PUBLIC;
        } else {
            finish();
            return;
        }
        switch (subscribeMode) {
            case SUB_MODE_PUBLIC:
                publicRadio.setChecked(true);
                publicRadio.setVisibility(View.VISIBLE);
                publicRadio.setBackground(null);
                publicRadio.setPadding(0, 0, 0, 0);
                internationalRadio.setVisibility(View.GONE);
                titleBar.setTitle(getString(R.string.open_subscribe));
                break;
            case SUB_MODE_INTERNATIONAL:
                internationalRadio.setChecked(true);
                publicRadio.setVisibility(View.GONE);
                internationalRadio.setVisibility(View.VISIBLE);
                internationalRadio.setBackground(null);
                titleBar.setTitle(getString(R.string.international_ration));
                break;
        }

    }

    /**
     * Pushes a single marquee message into the title bar's notification bar; empty text is ignored
     * so no blank banner appears.
     */
    private void showMarqueeMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        MessageStrategy messageStrategy = new MessageStrategy();
        messageStrategy.setClickClose(0);
        messageStrategy.setClickResult(3);
        messageStrategy.setJumpPageUrl("fentaLor-goto://webview?url=" + HttpDomainPath.buildWebUrl("/hqzx/market/pro-account-center.html?source=%s"));

        List<MessageResponse.ResponseMessage> list = new ArrayList<>();
        MessageResponse.ResponseMessage marqueeMessage = new MessageResponse.ResponseMessage();
        marqueeMessage.setContent(msg);
        marqueeMessage.setStrategy(messageStrategy);
        list.add(marqueeMessage);

        titleBar.getNotificationBar().addMarqueeDatasList(list, 0);
    }

    // 融资认购 （PRO）滚动贴显示
    private void loadSystemConfig(List systemConfigList) {
        new IPOLoader().getSystemConfigList(systemConfigList)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<ConfigListResponse>>() {

                    @Override
                    public void onNext(BaseResponse<ConfigListResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            if (response.getData() == null) {
                                return;
                            }
                            List<SystemConfigResponse> configList = response.getData().getList();
                            if (configList == null || configList.isEmpty()) {
                                return;
                            }
                            // Only the first config entry's content is shown, since exactly one
                            // key is requested.
                            String tips = configList.get(0).getContent();
                            showMarqueeMessage(tips);
                        }
                    }
                });
    }


    //获取国际配售认购信息
    private void loadEcmOrderInfo() {
        // Loads the placement details for "us" offerings, then chains into fetchCapitalForEcm, so
        // the international view is filled only after both calls succeed.
        if (TextUtils.isEmpty(ipoId)) {
            return;
        }
        new IPOLoader().getEcmOrderInfo(ipoId)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<EcmInfo>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        YXLog.e(TAG, e.toString());
                    }

                    @Override
                    public void onNext(BaseResponse<EcmInfo> ipoInfoBaseResponse) {
                        super.onNext(ipoInfoBaseResponse);
                        if (ipoInfoBaseResponse.isSuccess()) {
                            // ecmInfo is only replaced on success; fetchCapitalForEcm returns
                            // immediately if this data is null.
                            ecmInfo = ipoInfoBaseResponse.getData();
                            fetchCapitalForEcm();
                        }
                    }
                });

    }

    /**
     * Sets the currency unit from the ECM money type before handing ecmInfo, the existing record
     * and the capital account to the sub-view, which formats its amounts with them.
     */
    private void fillEcmInfo() {
        if (ecmInfo == null) {
            return;
        }
        //货币单位
        currencyUnit = MarketUtils.getCurrencyName(this, ecmInfo.getMoneyType());
        internationalSubView.fillDataFromEcmInfo(ecmInfo,ecmRecord,capitalAccount);
    }

    /**
     * Gives the banner a 4:1 aspect across the content width.
     */
    private void setupBannerHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // The cast applies to the width minus both margins, then integer division by 4 follows,
        // e.g. (1080 − 2×48) / 4 = 246 px.
        int h = (int) (UIUtil.getWindowScreenWidth(this) - getResources().getDimension(R.dimen.common_margin) * 2) / 4;
        params.height = h;
        banner.setLayoutParams(params);
    }

    /**
     * Sets up the cash/finance radios for "hk" offerings and then binds data and loads capital.
     * Checking a radio here fires onCheckedChanged, so switchSubscribeMode runs before bindIpoData
     * has tagged a tier, and its total-fee updates return early on the null tag.
     */
    private void initHkRadioState() {
        if (publicRadio.getVisibility() != View.VISIBLE) {
            return;
        }

        if (null == ipoInfo || !"hk".equalsIgnoreCase(ipoInfo.getExchangeType())) {
            return;
        }

        // A new application defaults to cash. Financing is offered only if supported and its end
        // time is still after the server time.
        if (ipoRecord == null) {
            crashRadio.setChecked(true);
            //不支持融资或融资截止时间已过时隐藏融资认购
            if (!ipoInfo.isSupportFinance() || isFinancingEnded(ipoInfo.getFinancingEndTime(), ipoInfo.getServerTime())) {
                financeRadio.setVisibility(View.GONE);
                crashRadio.setBackground(null);
                crashRadio.setButtonDrawable(null);
            }

        } else {
            // Editing an existing application pins the payment type to the recorded one (1 cash, 2
            // financed) and hides the other radio, because the type cannot change on modify.
            if (ipoRecord.getApplyType() == Integer.valueOf("1").intValue()) {
                crashRadio.setChecked(true);
                financeRadio.setVisibility(View.GONE);
                crashRadio.setBackground(null);
                crashRadio.setButtonDrawable(null);
            } else if (ipoRecord.getApplyType() == Integer.valueOf("2").intValue()) {
                financeRadio.setBackground(null);
                financeRadio.setButtonDrawable(null);
                financeRadio.setChecked(true);
                crashRadio.setVisibility(View.GONE);
            }
        }

        // The currency unit must be set before bindIpoData, which formats every amount with it.
        currencyUnit = MarketUtils.getCurrencyName(this, ipoInfo.getMoneyType());
        bindIpoData();

        fetchCapitalForIpo();
    }

    /**
     * Loads the capital account in the offering's currency; also called from onResume so balances
     * refresh after a deposit. On failure the server message is toasted.
     */
    private void fetchCapitalForIpo() {


        Map<String, String> params = new HashMap<>();
        params.put("moneyType", ipoInfo.getMoneyType() + "");
        new IPOLoader().fetchCapitalAccountInfo(params)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CaptitalAccountInfo>>() {

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                    }

                    @Override
                    public void onNext(BaseResponse<CaptitalAccountInfo> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            capitalAccount = response.getData();
                            updateAvailableCash();
                            // The submit button becomes clickable only from here, so it never acts
                            // before capital data exists.
                            subscribeNowText.setOnClickListener(NewStockSubscribeActivity.this);
                            // Opens the tier picker from the amount text, ignoring repeat taps
                            // within 500 ms, and only when the offering lists at least one tier.
                            com.jakewharton.rxbinding4.view.RxView.clicks(subscribeMoneyText)
                                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                                    .subscribe(
                                            new NextObserver<Unit>() {
                                                @Override public void onNext(Unit val) {
                                                    if (ipoInfo.getQtyAndCharges() != null && ipoInfo.getQtyAndCharges().size() > 0) {
                                                        showChargeSelectPopup();
                                                    }
                                                }
                                            }
                                    );
                            updateCrashTips(crashUseInput.getText().toString().trim(), ipoInfo.getFinancingMultiple());
                            updateSubscribeButton();
                            //重新设定可以使用的现金
                            if (ecmInfo != null) {
                                // When placement data is also loaded, its available money is
                                // refreshed from the same account so both forms show one balance.
                                ecmInfo.setAvaiableUseMoney(getAvailableCash());
                                internationalSubView.updateAvailableMoneyText(ecmInfo.getAvaiableUseMoney());
                            }
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    //用于国际配售
    private void fetchCapitalForEcm() {

        // Capital fetch for the international flow; it needs ecmInfo for the currency and must
        // finish before fillEcmInfo so the view receives the account.
        if (ecmInfo == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("moneyType", ecmInfo.getMoneyType() + "");
        new IPOLoader().fetchCapitalAccountInfo(params)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CaptitalAccountInfo>>() {

                    @Override
                    public void onNext(BaseResponse<CaptitalAccountInfo> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            capitalAccount = response.getData();
                            // Set before fillEcmInfo because the sub-view reads the available
                            // money from ecmInfo while filling.
                            ecmInfo.setAvaiableUseMoney(getAvailableCash());

                            fillEcmInfo();
                            subscribeNowText.setOnClickListener(NewStockSubscribeActivity.this);
                            updateSubscribeButton();

                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Fills the public form from ipoInfo. It chooses the quantity tier, seeds the financing fields
     * and the total, and then the tips and unit labels.
     */
    private void bindIpoData() {
        stockNameText.setText(Utils.rebuildStringWithNoneEmpty(ipoInfo.getStockName()));
        stockCodeText.setText(String.format("(%s)", Utils.rebuildStringWithNoneEmpty(ipoInfo.getStockCode())));
        updateOriginalCharge(crashRadio.isChecked() ? "1" : "2");

        IpoInfo.QtyAndCharge selectedQtyAndCharge = null;
        List<IpoInfo.QtyAndCharge> qtyAndCharges = ipoInfo.getQtyAndCharges();
        // A new application takes the first tier. An edited one takes the tier whose share count
        // equals the recorded quantity.
        if (qtyAndCharges.size() > 0) {
            if (ipoRecord == null) {
                selectedQtyAndCharge = qtyAndCharges.get(0);
            } else {

                for (Iterator<IpoInfo.QtyAndCharge> iterator = qtyAndCharges.iterator(); iterator.hasNext(); ) {
                    IpoInfo.QtyAndCharge qtyAndCharge = iterator.next();
                    // For a financed record (apply type 2), tiers with fewer shares than already
                    // applied are removed from ipoInfo's list, so the picker later offers only
                    // equal or larger tiers.
                    if (ipoRecord.getApplyQuantity() == qtyAndCharge.getShared_applied()) {
                        selectedQtyAndCharge = qtyAndCharge;
                    } else if (ipoRecord.getApplyQuantity() > qtyAndCharge.getShared_applied() && ipoRecord.getApplyType() == Integer.valueOf("2")) {
                        qtyAndCharge.setSelectable(false);
                        iterator.remove();
                    }
                }
            }

            // With no tier matching the record, the method returns here, leaving the amount text
            // untagged and skipping the tips and unit labels below.
            if (selectedQtyAndCharge == null) {
                return;
            }

            // Editing a financed record prefills cash, borrowed amount, interest, rate and days
            // from the record; in every other case the figures start at zero with the offering's
            // default rate and days.
            if (ipoInfo.isSupportFinance() && ipoRecord != null) { //融资认购
                crashUseInput.setText(Utils.reBuildNum(2, ipoRecord.getCash()));
                crashUseInput.setSelection(crashUseInput.getText().length());
                crashUseInput.setTag(ipoRecord.getFinancingBalance());
                financeAmountText.setText(Utils.reBuildNum(2, ipoRecord.getFinancingBalance()));
                financeInterestText.setText(String.format(getResources().getString(R.string.num_unit),
                        Utils.reBuildNum(2, ipoRecord.getFinancingAmount()), currencyUnit));
                financeInterestRateText.setText(Utils.reBuildNum(2, ipoRecord.getInterestRate() * 100) + "%");
                financeDayText.setText(ipoRecord.getInterestDay()+"");
            } else {
                // The borrowed-amount tag is always a Double from here on, so the (Double) casts
                // elsewhere get a value once a tier is bound.
                crashUseInput.setTag(0d);
                financeAmountText.setText("0.00");
                financeInterestText.setText(String.format(getResources().getString(R.string.num_unit), "0.00", currencyUnit));
                financeInterestRateText.setText(Utils.reBuildNum(2, ipoInfo.getInterestRate() * 100) + "%");
                financeDayText.setText(ipoInfo.getInterestDay()+"");
            }
            // Caps the amount text width to the row width minus the label and two fixed gaps so a
            // long amount cannot push into the label.
            float textWidth = subAmountKeyText.getPaint().measureText(getResources().getString(R.string.subscribe_money));
            subscribeMoneyText.setMaxWidth(((int) (UIUtil.getWindowScreenWidth(this) - getResources().getDimension(R.dimen.common_margin) * 2
                    - textWidth - getResources().getDimension(R.dimen.dp_6) - getResources().getDimension(R.dimen.dp_18))));
            subscribeMoneyText.setText(buildSubscribeMoneyText(selectedQtyAndCharge));
            subscribeMoneyText.setTag(selectedQtyAndCharge);

            // The hint shows the least cash the selected tier requires.
            crashUseInput.setHint(String.format(getResources().getString(R.string.least_input_number), "" + Utils.up(getLeastCash(selectedQtyAndCharge), 2)));

            String subType = "1";
            if (!crashRadio.isChecked()) {
                subType = "2";
            }
            updateTotalFee(subType, selectedQtyAndCharge, ipoRecord == null ? 0 : ipoRecord.getFinancingBalance());
        }

        updateTips();

        crashUseUnitText.setText(currencyUnit);
        financeAmountUnitText.setText(currencyUnit);

    }

    /**
     * Minimum own-cash for a tier; 0 when either the offering or the tier is missing, which makes
     * every cash amount pass the minimum check.
     */
    private double getLeastCash(IpoInfo.QtyAndCharge selectedCharge) {
        if (null == ipoInfo) {
            return 0;
        }
        if (selectedCharge == null) {
            return 0;
        }
        return selectedCharge.getLeastCash();
    }

    /**
     * Cash mode shows the offering's tips and financed mode its financing tips, parsed as HTML;
     * empty text hides the container.
     */
    private void updateTips() {
        String tips;

        if (crashRadio.isChecked()) {
            tips = ipoInfo.getTips();
        } else {
            tips = ipoInfo.getFinancingTips();
        }

        if (TextUtils.isEmpty(tips)) {
            tipsContainer.setVisibility(View.GONE);
            return;
        }
        tipsContainer.setVisibility(View.VISIBLE);
        tipsText.setText(Html.fromHtml(tips));
    }

    /**
     * Missing end time or any parse failure counts as ended, so financing is hidden unless both
     * times parse and the server time is strictly earlier.
     */
    private boolean isFinancingEnded(String endTime, String serverTime) {
        if (TextUtils.isEmpty(endTime)) {
            return true;
        }
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date serverDate = df.parse(serverTime);
            Date endDate = df.parse(endTime);

            // Both strings use "yyyy-MM-dd HH:mm:ss"; equal times count as ended.
            if (serverDate.getTime() < endDate.getTime()) {
                return false;
            }

        } catch (Exception e) {
            YXLog.e(TAG, e);
        }

        return true;
    }

    /**
     * Simple interest on the borrowed amount over the offering's interest days on a 365-day year,
     * using the first matching tier rate or else the given default. Zero or negative borrowing
     * gives 0.
     */
    private double calcFinanceInterest(double finance, double defaultInterestRate) {
        if (null == ipoInfo) {
            return 0;
        }
        if (finance <= 0) {
            return 0;
        }
        // A tier matches when begin ≤ finance < end; the first match wins, and the list order
        // decides overlaps.
        for (IpoInfo.IpoFinancingRatio item : ipoInfo.getIpoFinancingRatios()) {
            if (finance >= item.getFinancing_amount_begin() && finance < item.getFinancing_amount_end()) {
                defaultInterestRate = item.getInterest_rate();
                break;
            }
        }
        // E.g. 9000 borrowed at 0.03 for 7 days gives 9000 × 0.03 × 7 / 365 ≈ 5.18.
        return finance * defaultInterestRate * ipoInfo.getInterestDay() / 365;
    }

    /**
     * Shows the fee for the payment type (booking fee for cash, financing fee for financed) and,
     * when a differing original fee is supplied, strikes that through beside the actual fee.
     */
    private void updateOriginalCharge(String subType) {
        if (null == ipoInfo) {
            return;
        }
        double real;

        String originalStr;

        if ("1".equals(subType)) {
            originalChargeText.setVisibility(View.VISIBLE);
            originalStr = ipoInfo.getBookFeeOriginal();
            real = ipoInfo.getBookingFee();
        } else {
            originalStr = ipoInfo.getBookFeeOriginalFinancing();
            real = ipoInfo.getFinancingFee();
        }

        originalChargeText.setTextColor(getResources().getColor(R.color.dark_default_text_color));
        originalChargeText.setText(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, real), currencyUnit));

        // E.g. original "100" and actual 50: the discount text shows 50.00 and the main text shows
        // 100.00 struck through in the cancel colour; if equal or absent, only the actual fee
        // shows.
        if (!TextUtils.isEmpty(originalStr) && Double.valueOf(originalStr) != real) {
            discountChargeText.setVisibility(View.VISIBLE);
            discountChargeText.setText(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, real), currencyUnit));
            originalChargeText.setTextColor(getResources().getColor(R.color.textColorCancel));

            SpannableString spannableString = new SpannableString(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, originalStr), currencyUnit));
            StrikethroughSpan span = new StrikethroughSpan();
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            originalChargeText.setText(spannableString);

        } else {
            discountChargeText.setVisibility(View.GONE);
        }

    }

    /**
     * Total = tier applied amount + fee + (financed only) interest on the borrowed amount. The
     * result is shown with sized spans and its tier stored in the tag for the popup and the
     * shortfall dialog.
     */
    private void updateTotalFee(String subType, IpoInfo.QtyAndCharge selectedCharge, double borrow) {
        if (null == ipoInfo) {
            return;
        }
        if (null == selectedCharge) {
            return;
        }
        double interest = 0;
        // Cash ("1") uses the booking fee; any other type uses the financing fee and adds
        // interest.
        double fee = subType.equals("1") ? ipoInfo.getBookingFee() : ipoInfo.getFinancingFee();
        if (!subType.equals("1")) {
            interest = calcFinanceInterest(borrow, ipoInfo.getInterestRate());
        }
        double money = selectedCharge.getApplied_amount();
        // E.g. financed: 10000 applied + 50 fee + 5.18 interest = 10055.18.
        money = money + fee + interest;
        String text = String.format(getResources().getString(R.string.total_subscribe_fee), Utils.addCommaForNumStr(2, money), currencyUnit);
        // Sizing relies on the formatted text having a space before the number and a decimal point
        // in it; without a dot the text is shown unstyled.
        int splitIndex = text.indexOf(".");

        SpannableString spannableString = new SpannableString(text);
        if (splitIndex != -1) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_default_text_color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            AbsoluteSizeSpan span1 = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12));
            // Label up to the first space at 12sp, the integer part at 20sp, the dot and two
            // decimals at 16sp, and any trailing unit at 12sp.
            spannableString.setSpan(span1, 0, text.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            AbsoluteSizeSpan span2 = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_20));
            spannableString.setSpan(span2, text.indexOf(" "), splitIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            AbsoluteSizeSpan span3 = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_16));
            spannableString.setSpan(span3, splitIndex, splitIndex + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            AbsoluteSizeSpan span4 = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12));
            spannableString.setSpan(span4, splitIndex + 3, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        totalFeeText.setText(spannableString);
        totalFeeText.setTag(selectedCharge);
    }

    /**
     * Formats a tier as shares and amount with the currency. It sizes the part through the closing
     * bracket small, the amount large and the currency medium.
     */
    private SpannableString buildSubscribeMoneyText(IpoInfo.QtyAndCharge qtyAndCharge) {
        // Locale.ENGLISH keeps digits ASCII so the bracket and currency searches below find their
        // positions.
        String text = String.format(
                Locale.ENGLISH, getResources().getString(R.string.subscribe_money_text),
                qtyAndCharge.getShared_applied(), Utils.reBuildNum(2, qtyAndCharge.getApplied_amount()), currencyUnit
        );
        int circlePos;
        // Handles both the full-width and ASCII closing bracket, since the format string may use
        // either.
        if (text.contains("）")) {
            circlePos = text.indexOf("）") + 1;
        } else {
            circlePos = text.indexOf(")") + 1;
        }

        int companyPos = text.indexOf(currencyUnit);
        SpannableString spannableString = new SpannableString(text);
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_10));
        spannableString.setSpan(span1, 0, circlePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan span2 = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_18));
        spannableString.setSpan(span2, circlePos, companyPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan span3 = new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_12));
        spannableString.setSpan(span3, companyPos, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Passes the current tier (from the total's tag), available cash and payment type to the
     * picker. The selection comes back through onChargeSelected.
     */
    private void showChargeSelectPopup() {
        ChargeSelectPopup chargeSelectPopup = new ChargeSelectPopup(this, ipoInfo, capitalAccount, (IpoInfo.QtyAndCharge) totalFeeText.getTag(), getAvailableCash(), financeRadio.isChecked() ? "2" : "1");
        chargeSelectPopup.setOnChargeSelected(this::onChargeSelected);
        chargeSelectPopup.showAtLocation((View) findViewById(R.id.activity_stock_subscribe_root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Applies a newly picked tier with the same recalculation order as AmountInputWatcher, using
     * the cash already typed.
     */
    private void onChargeSelected(IpoInfo.QtyAndCharge qtyAndCharge) {
        if (qtyAndCharge != null) {
            subscribeMoneyText.setText(buildSubscribeMoneyText(qtyAndCharge));
            // The new tier goes into the tag first, since updateCrashTips and
            // updateSubscribeButton read the tier from this tag.
            subscribeMoneyText.setTag(qtyAndCharge);
            String crashUse = crashUseInput.getText().toString().trim();
            crashUseInput.setHint(String.format(getResources().getString(R.string.least_input_number), "" + Utils.up(getLeastCash(qtyAndCharge), 2)));
            crashUseInput.setTag(calcRemainingFinance(qtyAndCharge, TextUtils.isEmpty(crashUse) ? 0 : Double.valueOf(crashUse)));
            financeInterestRateText.setText(Utils.reBuildNum(2, getFinanceRatio((Double) crashUseInput.getTag()) * 100) + "%");
            financeAmountText.setText(Utils.reBuildNum(2, (Double) crashUseInput.getTag()));
            financeInterestText.setText(String.format(getResources().getString(R.string.num_unit),
                    Utils.reBuildNum(2, calcFinanceInterest((Double) crashUseInput.getTag(), ipoInfo.getInterestRate())), currencyUnit));
            updateTotalFee(financeRadio.isChecked() ? "2" : "1", qtyAndCharge, (Double) crashUseInput.getTag());
            updateCrashTips(crashUseInput.getText().toString().trim(), ipoInfo.getFinancingMultiple());
            updateSubscribeButton();
        }
    }

    /**
     * Largest sensible cash entry: the tier amount plus the financing fee, e.g. 10000 + 50 =
     * 10050.
     */
    private double getMaxFinanceAmount(IpoInfo.QtyAndCharge qtyAndCharge) {
        if (null == ipoInfo) {
            return 0;
        }
        if (qtyAndCharge == null) {
            return 0;
        }
        return DoubleArithUtil.add(qtyAndCharge.getApplied_amount(), ipoInfo.getFinancingFee());
    }

    /**
     * Borrowed amount = tier amount + financing fee − cash. Cash below the tier minimum or above
     * the total gives 0.
     */
    private double calcRemainingFinance(IpoInfo.QtyAndCharge qtyAndCharge, double cash) {
        if (null == ipoInfo) {
            return 0;
        }
        if (qtyAndCharge == null) {
            return 0;
        }
        // E.g. tier 10000, fee 50, least cash 1000: cash 500 gives 0 and cash 2000 gives 8050.
        if (cash < getLeastCash(qtyAndCharge)) {
            return 0;
        }
        double total = DoubleArithUtil.add(qtyAndCharge.getApplied_amount(), ipoInfo.getFinancingFee());
        double borrow = DoubleArithUtil.sub(total, cash);
        // Cash above the total, e.g. 12000 against 10050, would borrow a negative amount and is
        // clamped to 0.
        if (borrow < 0) {
            return 0;
        }

        return borrow;
    }

    /**
     * Picks at most one financing warning in priority order; a visible warning also disables the
     * submit button. Cash mode and an unloaded account hide it.
     */
    private void updateCrashTips(String crashAmount, int financingMultiple) {
        if (!financeRadio.isChecked()) {
            tipsLayout.setVisibility(View.GONE);
            return;
        }

        if (capitalAccount == null) {
            tipsLayout.setVisibility(View.GONE);
            return;
        }

        double crash = 0;
        if (!TextUtils.isEmpty(crashAmount)) {
            crash = Double.valueOf(crashAmount);
        }

        double leastCash = getLeastCash((IpoInfo.QtyAndCharge) subscribeMoneyText.getTag());
        double maxFinance = getMaxFinanceAmount((IpoInfo.QtyAndCharge) subscribeMoneyText.getTag());

        // Checked before the typed value: if the whole available balance is below the tier minimum
        // (e.g. 800 vs 1000), the shortfall tip shows even with empty input.
        if (getAvailableCash() < leastCash) {
            crashNotEnoughTips.setText(String.format(getResources().getString(R.string.crash_not_enough_tips),
                    "" + Utils.up(leastCash, 2), financingMultiple));
            tipsLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Empty input with enough balance shows no tip, though updateSubscribeButton still
        // disables on empty input.
        if (TextUtils.isEmpty(crashAmount)) {
            tipsLayout.setVisibility(View.GONE);
            return;
        }

        if (crash < leastCash) {
            tipsLayout.setVisibility(View.VISIBLE);
            crashNotEnoughTips.setText(String.format(getString(R.string.least_input_num_tips), "" + Utils.up(leastCash, 2), currencyUnit));
            return;
        }

        // Then the input is checked against the tier maximum (amount + fee) and then against
        // available cash, in that order.
        if (crash > maxFinance) {
            tipsLayout.setVisibility(View.VISIBLE);
            crashNotEnoughTips.setText(String.format(getResources().getString(R.string.input_num_over_need), String.valueOf(maxFinance)));
            return;
        }

        if (crash > getAvailableCash()) {
            tipsLayout.setVisibility(View.VISIBLE);
            crashNotEnoughTips.setText(getResources().getString(R.string.input_num_over_avaiable_cash_tips));
            return;
        }
        tipsLayout.setVisibility(View.GONE);
    }

    /**
     * Financing rate for a borrowed amount from the first tier with begin ≤ amount < end; the
     * offering's default rate applies when no tier matches or the list is empty.
     */
    private double getFinanceRatio(double finance) {
        if (null == ipoInfo) {
            return 0;
        }
        for (IpoInfo.IpoFinancingRatio item : ipoInfo.getIpoFinancingRatios()) {
            if (finance >= item.getFinancing_amount_begin() && finance < item.getFinancing_amount_end()) {
                return item.getInterest_rate();
            }
        }
        return ipoInfo.getInterestRate();
    }

    /**
     * International mode defers to the sub-view. Public mode needs a loaded account, and financed
     * mode also needs no visible warning and cash at least the tier minimum.
     */
    private void updateSubscribeButton() {
        if (internationalRadio.isChecked()) {
            boolean result = internationalSubView.initSubBtnEnable();
            subscribeNowText.setEnabled(result);
            return;
        }


        if (capitalAccount == null) {
            subscribeNowText.setEnabled(false);
            return;
        }

        if (financeRadio.isChecked()) {
            double leastCash = getLeastCash((IpoInfo.QtyAndCharge) subscribeMoneyText.getTag());
            // Relies on updateCrashTips having run first in each caller.
            if (tipsLayout.getVisibility() == View.VISIBLE) { //有融资提示时禁用提交按钮
                subscribeNowText.setEnabled(false);
                return;
            }

            String crashStr = crashUseInput.getText().toString();
            // E.g. least cash 1000: input "999" stays disabled and "1000" enables.
            if (TextUtils.isEmpty(crashStr) || leastCash > Double.valueOf(crashStr)) {
                subscribeNowText.setEnabled(false);
                return;
            }
        }

        subscribeNowText.setEnabled(true);
    }

    /**
     * IPO balance plus anything already committed by the record being edited, since a modify can
     * reuse that money.
     */
    private double getAvailableCash() {
        if (capitalAccount == null) {
            return 0;
        }

        // No record means plain balance; an IPO record takes precedence over an ECM record when
        // both exist.
        if (ipoRecord == null && ecmRecord == null) {
            return Double.valueOf(capitalAccount.getYxIpoBalance());
        } else if (ipoRecord != null) {
            switch (ipoRecord.getApplyType() + "") {
                case "1":
                    return Double.valueOf(capitalAccount.getYxIpoBalance()) + ipoRecord.getApplyAmount();
                case "2":
                    // Financed records add back both their own cash and financing amount, e.g.
                    // balance 5000 + cash 2000 + 8000 = 15000.
                    return Double.valueOf(capitalAccount.getYxIpoBalance()) + ipoRecord.getCash() + ipoRecord.getFinancingAmount();
                default:
                    return Double.valueOf(capitalAccount.getYxIpoBalance());
            }
        }
        // ECM edits add back the record's total, e.g. 5000 + 10050 = 15050.
        return DoubleArithUtil.add(Double.parseDouble(capitalAccount.getYxIpoBalance()), ecmRecord.getTotalAmount());
    }

    /**
     * Shows available cash. The compact single line is used unless the offering is not
     * enable-enough while financed mode is on; then a stacked deposit prompt with the financing
     * multiple appears.
     */
    private void updateAvailableCash() {
        if (null == ipoInfo) {
            return;
        }
        double availableCash = getAvailableCash();
        String desc = getResources().getString(R.string.available_cash) + " %s %s";
        desc = String.format(desc, Utils.addCommaForNumStr(2, availableCash, "0"), currencyUnit);

        if (ipoInfo.isEnableEnough() || !financeRadio.isChecked()) {
            availLayout.setOrientation(LinearLayout.HORIZONTAL);
            availLayout.setGravity(Gravity.CENTER_VERTICAL);
            availableValueText.setText(desc);
            goRechargeText.setText(getResources().getString(R.string.deposit_money));
        } else {
            availLayout.setOrientation(LinearLayout.VERTICAL);
            availLayout.setGravity(Gravity.END);
            availableValueText.setText(
                    String.format(
                            getResources().getString(R.string.deposit_tips2)
                            , Utils.addCommaForNumStr(2, availableCash, "0")
                            , currencyUnit
                            , ipoInfo.getFinancingMultiple() + ""
                    ));
            goRechargeText.setText(getResources().getString(R.string.deposit_tips1));
        }
    }

    /**
     * Shortfall dialog after a balance error from apply or modify, built from the tier stored on
     * the total's tag.
     */
    private void showBalanceNotEnoughDialog(IpoInfo.QtyAndCharge subMoney) {
        MaterialDialog materialDialog = Tip.showProgressDialog(this, R.layout.ipo_balance_not_enough_dialog, false, false);

        GapLayout subscribeTotalMoneyGaplayout = (GapLayout) materialDialog.findViewById(R.id.gap_subscribe_total_money);
        GapLayout financeInterestGaplayout = (GapLayout) materialDialog.findViewById(R.id.gap_finance_interest);
        GapLayout availableMoneyGaplayout = (GapLayout) materialDialog.findViewById(R.id.gap_available_money);
        GapLayout marginMoneyGaplayout = (GapLayout) materialDialog.findViewById(R.id.gap_margin_money);
        TextView cancelText = (TextView) materialDialog.findViewById(R.id.cancel_btn);
        TextView confirmText = (TextView) materialDialog.findViewById(R.id.confirm_btn);

        if (ipoInfo == null || subMoney == null || capitalAccount == null) {
            return;
        }

        double totalMoney;
        // Financed mode takes the typed cash as the amount due; cash mode uses tier amount plus
        // booking fee.
        if (financeRadio.isChecked()) {
            String financeMoney = crashUseInput.getText().toString().trim();
            if (Utils.isDouble(financeMoney)) {
                totalMoney = Double.valueOf(financeMoney);
            } else {
                totalMoney = 0d;
            }
        } else {
            totalMoney = subMoney.getApplied_amount() + ipoInfo.getBookingFee();
        }


        double availableMoney = getAvailableCash();

        // Interest on the borrowed-amount tag; it only appears in the financed layout.
        double finance = calcFinanceInterest((Double) crashUseInput.getTag(), ipoInfo.getInterestRate());

        if (crashRadio.isChecked()) {
            subscribeTotalMoneyGaplayout.setKey(getResources().getString(R.string.subscribe_total_money));
            financeInterestGaplayout.setVisibility(View.GONE);
            subscribeTotalMoneyGaplayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, totalMoney), currencyUnit));
            availableMoneyGaplayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, availableMoney), currencyUnit));
            // Shortfall = due − available, e.g. 10050 − 8000 = 2050.
            marginMoneyGaplayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, totalMoney - availableMoney), currencyUnit));

        } else {
            subscribeTotalMoneyGaplayout.setKey(getResources().getString(R.string.sub_cash));
            financeInterestGaplayout.setVisibility(View.VISIBLE);
            subscribeTotalMoneyGaplayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, totalMoney), currencyUnit));
            financeInterestGaplayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, finance), currencyUnit));
            availableMoneyGaplayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, availableMoney), currencyUnit));
            // Financed shortfall adds the interest: cash + interest − available.
            marginMoneyGaplayout.setValue1(String.format(getResources().getString(R.string.num_unit), Utils.reBuildNum(2, totalMoney + finance - availableMoney), currencyUnit));
        }

        cancelText.setOnClickListener(view -> dismissMaterialDialog(materialDialog,view));

        confirmText.setOnClickListener(view -> openDepositDialog(materialDialog,view));

    }



    /**
     * Posts a new public application from the selected tier and payment type. Cash is sent only in
     * financed mode, and all values come from the current views.
     */
    private void submitApply() {
        Map<String, String> params = new HashMap<>();
        params.put("applyQuantity", ((IpoInfo.QtyAndCharge) subscribeMoneyText.getTag()).getShared_applied() + "");
        params.put("applyType", crashRadio.isChecked() ? "1" : "2");
        if (financeRadio.isChecked()) {
            params.put("cash", crashUseInput.getText().toString().trim());
        }
        params.put("ipoId", ipoInfo.getIpoId());
        new IPOLoader().applyIpo(params)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<ApplyIpoResult>>() {

                    @Override
                    public void onError(Throwable t) {

                        super.onError(t);

                        // The offering is added to the watchlist even when the request errors.
                        addToOptStock();
                    }

                    @Override
                    public void onNext(BaseResponse<ApplyIpoResult> response) {
                        super.onNext(response);
                        // For code 100058 the trade-password login is shown, and on success
                        // submitApply reruns from scratch.
                        if (response.getCode() ==100058) {
                            //如果认证失败，需要重新认证情况
                            UserUtil.showTradePwdLogin(NewStockSubscribeActivity.this, new UserUtil.TradeLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    submitApply();
                                }
                            });
                            return;
                        }
                        // The watchlist add happens before the success check, so it also runs for
                        // failure codes; its result only changes the success toast.
                        boolean isAdd = addToOptStock();

                        if (response.isSuccess()) {


                            // Status 20 shows the server message and opens the subscription record
                            // only after the user confirms. Otherwise the record page opens right
                            // away and the activity finishes.
                            if (response.getData() != null && response.getData().getStatus() == 20) {
                                Tip.showSimpleConfirmWithButton(NewStockSubscribeActivity.this, "", response.getMsg(),
                                        this::openSubscriptionRecord,
                                        ResourceUtils.getString(R.string.i_know));
                            } else {
                                CommonWebViewActivity.start(NewStockSubscribeActivity.this, "", HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", 0)));
                                if (isAdd) {
                                    Tip.showErrorToast(String.format("%s\n%s", getResources().getString(R.string.subscribe_commited), getResources().getString(R.string.subscribe_add_opt)));
                                } else {
                                    Tip.showErrorToast(getResources().getString(R.string.subscribe_commited));

                                }
                                finish();
                            }

                        } else {
                            // Codes 406593 and 409919 open the shortfall dialog; any other failure
                            // shows the server message.
                            if (response.getCode() == 406593 || response.getCode() == 409919) {
                                showBalanceNotEnoughDialog((IpoInfo.QtyAndCharge) totalFeeText.getTag());
                            } else {
                                Tip.showErrorToast(response.getMsg());
                            }
                        }
                    }

                    private void openSubscriptionRecord() {
                        CommonWebViewActivity.start(NewStockSubscribeActivity.this, "", HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", 0)));
                        finish();
                    }
                });

    }

    /**
     * Adds the stock to the watchlist unless it is already there or the list is full; returns
     * whether it was added.
     */
    private boolean addToOptStock() {
        Stock stock = Stock.newStock(ipoInfo.getMarket(), ipoInfo.getStockCode());
        OptStockManager optStockManager = SingleManager.getOptStockManager();
        if (optStockManager.isOptStock(stock) || optStockManager.optStockisFull()) {
            return false;
        }
        int marketType = 0;
        // Markets other than "hk", "hs" and "us" keep market type 0.
        switch (ipoInfo.getMarket()) {
            case "hk":
                marketType = 1;
                break;
            case "hs":
                marketType = 3;
                break;
            case "us":
                marketType = 2;
                break;
        }
        optStockManager.addStock(marketType, stock);

        return true;
    }

    /**
     * Resubmits an existing public application with the newly selected share quantity.
     */
    private void modifyIpoApply() {
        String crashUse = null;
        if (financeRadio.isChecked()) {
            crashUse = crashUseInput.getText().toString().trim();
        }
        // crashUse stays null in cash mode, so cash is sent only for financed edits.
        new IPOLoader().modifyIpo(0, ipoRecord.getApplyId(), ((IpoInfo.QtyAndCharge) subscribeMoneyText.getTag()).getShared_applied(), crashUse)
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse<ModifyIpoResult>>() {

                    @Override
                    public void onError(Throwable t) {

                        super.onError(t);
                    }

                    @Override
                    public void onNext(BaseResponse<ModifyIpoResult> response) {
                        super.onNext(response);
                        // Same re-login-and-retry for code 100058 as in submitApply, but edits
                        // never touch the watchlist.
                        if (response.getCode() == 100058) {
                            //如果认证失败，需要重新认证情况
                            UserUtil.showTradePwdLogin(NewStockSubscribeActivity.this, new UserUtil.TradeLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    modifyIpoApply();
                                }
                            });
                            return;
                        }
                        if (response.isSuccess()) {
                            if (response.getData() != null && response.getData().getStatus() == 20) {
                                Tip.showSimpleConfirmWithButton(NewStockSubscribeActivity.this, "", response.getMsg(),
                                        this::openSubscriptionRecord,
                                        ResourceUtils.getString(R.string.i_know));

                            } else {
                                //跳转到网页版的认购记录
                                CommonWebViewActivity.start(NewStockSubscribeActivity.this, "", HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", 0)));
                                Tip.showErrorToast(getResources().getString(R.string.subscribe_commited));
                                finish();
                            }
                        } else {
                            if (response.getCode() == 406593 || response.getCode() == 409919) {
                                showBalanceNotEnoughDialog((IpoInfo.QtyAndCharge) totalFeeText.getTag());

                            } else {
                                Tip.showErrorToast(response.getMsg());

                            }
                        }

                    }

                    private void openSubscriptionRecord() {
                        CommonWebViewActivity.start(NewStockSubscribeActivity.this, "", HttpDomainPath.buildWebUrl(String.format("/acct/ecm/index.html#/subscription-record?exchangeType=%s", 0)));
                        finish();
                    }
                });


    }

    /**
     * Each page inflates the banner item with its description area hidden and loads the picture
     * with 4dp rounded corners.
     */
    private void initBanner() {
        banner.setPages(new CustomBanner.BannerPageAdapter<BannerData>() {

            @Override
            public View createView(Context context, int position) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_banner, null);
            }

            @Override
            public void bindView(Context context, View view, final int position, final BannerData itemData) {
                ImageView imageView = view.findViewById(R.id.banner_image_iv);
                view.findViewById(R.id.mBannerDesLayout).setVisibility(View.GONE);
                if (itemData != null) {
                    ImageLoader.loadRounded(NewStockSubscribeActivity.this, itemData.getPictureUrl(), UIUtil.dip2px(4.0F), R.drawable.banner_placeholder_4_1, imageView);
                }
            }
        }, bannerList);
        banner.setOnPageStateChangeListener(new CustomBanner.BannerPageChangeListener<BannerData>() {

            @Override
            public void onPageScrolledItem(int position, BannerData itemData) {

            }

            @Override
            public void onPageSelectedItem(int position, BannerData itemData) {
                // Runs each time a page becomes selected, passing the item's jump type, URL and
                // news id.
                MarketUtils.handleAdBanner(NewStockSubscribeActivity.this, itemData.getNewsJumpType(), itemData.getStepUrl(), itemData.getNewsId());
            }
        });
        // Pages advance every 5000 ms; showBanner stops this when only one page exists.
        banner.startTurning(5000);
    }

    /**
     * A request error hides the banner; a success with data hands its list to showBanner.
     */
    private void loadBanner() {

        new IPOLoader().getBanner(18) // 热点栏位id=18
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<BannerResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        banner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(BaseResponse<BannerResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            List<BannerData> bannerDataList = response.getData().getBannerList();
                            showBanner(bannerDataList);
                        }
                    }
                });

    }

    /**
     * An empty or null list hides the banner.
     */
    private void showBanner(List<BannerData> bannerDataList) {
        if (bannerDataList == null || bannerDataList.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        // Refills the list the adapter holds and then notifies, instead of passing a new list.
        bannerList.clear();
        bannerList.addAll(bannerDataList);

        // One page gets no auto-turn, swipe or indicator; more pages get all three.
        if (bannerDataList.size() == 1) {
            banner.stopTurning();
            banner.setScroll(false);
            banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
        } else {
            banner.startTurning(5000);
            banner.setScroll(true);
            banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
        }
        banner.notifyDataSetChanged();
    }

    /**
     * Opens the deposit page and closes the shortfall dialog.
     */
    private void openDepositDialog(MaterialDialog materialDialog, View v) {
        CommonWebViewActivity.start(NewStockSubscribeActivity.this, getString(R.string.op_deposit), HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/"));
        materialDialog.dismiss();
    }

    private static void dismissMaterialDialog(MaterialDialog dialog,View v) {
        dialog.dismiss();
    }

    private void openMessageCenter(View view) {
        MessageCenterActivity.start(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Unregisters the same title-bar view that setupTitleBar registered with PushInfo.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushInfo.getInstance().unregister(titleBar.getRightView());
    }

    /**
     * Reloads capital on every return once IPO info exists, so a deposit made elsewhere updates
     * the balance, tips and button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ipoInfo != null) {
            fetchCapitalForIpo();//更新可用资金
        }
    }

    /**
     * Loads placement data only after initSubscribeMode has shown the international radio for a
     * "us" offering.
     */
    private void loadEcmIfUs() {
        if (internationalRadio.getVisibility() != View.VISIBLE) {
            return;
        }

        if (null != ipoInfo && "us".equalsIgnoreCase(ipoInfo.getExchangeType())) {
            loadEcmOrderInfo();
        }
    }

    /**
     * Called by the international view; ignored unless the international radio is checked, so it
     * cannot overwrite the public total.
     */
    @Override
    public void setTotalFeeText(SpannableString str){
        if(internationalRadio.isChecked()){
            totalFeeText.setText(str);
        }
    }

    /**
     * Lets the international view enable or disable the shared submit button directly.
     */
    @Override
    public void setSubscribeEnabled(boolean enabled) {
        subscribeNowText.setEnabled(enabled);
    }
}
