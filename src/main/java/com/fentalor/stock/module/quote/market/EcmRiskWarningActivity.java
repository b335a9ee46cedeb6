/*
 * Shows the risk warning step of an ECM subscription and sends the apply or modify request once
 * the user has typed a signature and ticked the agreement box. getBundleData fills the offer, the
 * optional existing record, the quantity and the account from the Intent. initContent and
 * buildAgreementText read those fields, load the remote risk text and build a sentence whose
 * letter names and independence declaration open documents. An empty applyId selects a new apply
 * and a non-empty one selects a modify; both need a trade password, which TradePasswordCallback
 * sets first when it is missing. Server code 100058 prompts a trade-password login and retries,
 * and 409919 opens a funding-shortfall dialog.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.base.PdfActivity;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.api.bean.EcmSubInfo;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.Utils;

import java.util.Iterator;
import java.util.List;

import observer.ResponseObserver;

@Deprecated
public class EcmRiskWarningActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, TextWatcher {
    private TextView subscribeButton;
    private YXWebView webView;
    private EditText signatureEdit;
    private CheckBox agreeCheckBox;
    private TextView agreementText;
    private String ecmId;
    /**
     * Amount string from the offer; it is sent as is and parsed to a double only when the
     * shortfall dialog is built.
     */
    private String subMoney;
    private String applyQuantity;
    /**
     * Comes only from recordInfo; non-empty means an application already exists, so submission
     * takes the modify path instead of a new apply.
     */
    private String applyId;
    private EcmInfo ecmInfo;
    private ECMRecordInfo recordInfo;
    /**
     * Currency name from the offer's money type, appended after every amount in the shortfall
     * dialog.
     */
    private String moneySymbol;
    /**
     * Source of the IPO balance in the shortfall dialog; when it is null that dialog is left
     * unfilled.
     */
    private CaptitalAccountInfo capitalAccountInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_risk_warning;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        subscribeButton = findViewById(R.id.tv_subscribe_now);
        webView = findViewById(R.id.mRiskTipsTv);
        signatureEdit = findViewById(R.id.mSignatureEt);
        agreeCheckBox = findViewById(R.id.mCheckboxImage);
        agreementText = findViewById(R.id.mCheckboxAgreement);
        agreeCheckBox.setOnCheckedChangeListener(this);
        initWebView();
        initContent();
        // The box starts unchecked and the button stays enabled, so the signature and agreement
        // are checked on click rather than by disabling the button.
        agreeCheckBox.setChecked(false);
        subscribeButton.setEnabled(true);
        subscribeButton.setOnClickListener(this::onSubscribeClick);
        agreementText.setOnClickListener(this::onAgreementClick);
    }

    /**
     * Closes the screen when there is no offer, no amount or quantity, or neither an offer id nor
     * an existing apply id; the last check depends on applyId having been read from recordInfo
     * just before.
     */
    @Override
    protected void getBundleData() {
        Intent intent = getIntent();
        ecmInfo = (EcmInfo) intent.getSerializableExtra("ecmInfo");
        recordInfo = (ECMRecordInfo) intent.getSerializableExtra("recordInfo");
        applyQuantity = intent.getStringExtra("applyQuantity");
        capitalAccountInfo = (CaptitalAccountInfo) intent.getSerializableExtra("captitalAccountInfo");
        if (ecmInfo == null) {
            finish();
            return;
        }
        subMoney = ecmInfo.getSubMoney();
        ecmId = ecmInfo.getEcmId();
        if (recordInfo != null) {
            applyId = recordInfo.getApplyId();
        }
        moneySymbol = MarketUtils.getCurrencyName(this, ecmInfo.getMoneyType());
        if (TextUtils.isEmpty(subMoney) || TextUtils.isEmpty(applyQuantity)) {
            finish();
            return;
        }
        if (TextUtils.isEmpty(ecmId) && TextUtils.isEmpty(applyId)) {
            finish();
            return;
        }
    }

    /**
     * Lets a tap on the agreement sentence toggle the checkbox as well as the box itself.
     */
    private void onAgreementClick(View view) {
        if (agreeCheckBox.isChecked()) {
            agreeCheckBox.setChecked(false);
        } else {
            agreeCheckBox.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Checks the signature and then the agreement, using the same error toast for both; a
     * signature of only spaces counts as empty because it is trimmed first.
     */
    private void onSubscribeClick(View view) {
        if (TextUtils.isEmpty(signatureEdit.getText().toString().trim())) {
            Tip.showErrorToastRes(R.string.ecm_risk_check);
            return;
        }
        if (!agreeCheckBox.isChecked()) {
            Tip.showErrorToastRes(R.string.ecm_risk_check);
            return;
        }
        // A user with a trade password submits directly with isDelay true; otherwise the password
        // must be set first, and TradePasswordCallback then makes the same apply-or-modify choice.
        if (SingleManager.getUserInfo().isTradePassword()) {
            if (TextUtils.isEmpty(applyId)) {
                submitEcmApply(true);
            } else {
                commitEcmModify(true);
            }
        } else {
            UserUtil.showSetTradePwdWithCheck(this, new TradePasswordCallback());
        }
    }

    /**
     * Sends a new application keyed by ecmId with the trimmed signature; the literal "3" and 2 are
     * passed through as given.
     */
    private void submitEcmApply(boolean isDelay) {
        IPOLoader ipoLoader = new IPOLoader();
        ipoLoader.postEcmApply(subMoney, applyQuantity, ecmId, signatureEdit.getText().toString().trim(), "3", isDelay, 2)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // On success opens the subscription record screen with 1, shows a
                            // toast, reports RESULT_OK to the caller and closes this screen.
                            NewStockSubscribeRecordActivity.start(EcmRiskWarningActivity.this, 1);
                            Tip.showShortToast(getString(R.string.ecm_apply_commit_success));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (response.getCode() == 100058) {
                            UserUtil.showTradePwdLogin(
                                    EcmRiskWarningActivity.this, new UserUtil.TradeLoginCallback() {
                                        @Override
                                        public void onSuccess() {
                                            submitEcmApply(false);
                                        }
                                    });
                        } else if (response.getCode()==409919) {
                            showBalanceNotEnoughDialog();
                        }else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Works like submitEcmApply but identifies the application by applyId instead of ecmId and
     * sends no "3" argument; the response handling is the same.
     */
    private void commitEcmModify(boolean isDelay) {
        IPOLoader ipoLoader = new IPOLoader();
        ipoLoader.postEcmModify(applyId, subMoney, applyQuantity, signatureEdit.getText().toString().trim(), isDelay, 2)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            NewStockSubscribeRecordActivity.start(EcmRiskWarningActivity.this, 1);
                            Tip.showShortToast(getString(R.string.ecm_apply_commit_success));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else if (response.getCode() == 100058) {
                            UserUtil.showTradePwdLogin(
                                    EcmRiskWarningActivity.this, new UserUtil.TradeLoginCallback() {
                                        @Override
                                        public void onSuccess() {
                                            commitEcmModify(false);
                                        }
                                    });
                        } else if (response.getCode()==409919) {
                            showBalanceNotEnoughDialog();
                        }else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Every link clicked inside the risk text is loaded into the same web view, and returning true
     * tells it the load was already handled.
     */
    private void initWebView() {
        webView.init(
                this, new YXWebView.OnYXWebViewListener() {
                    @Override
                    public boolean shouldOverrideUrlLoading(YXWebView webView, String url) {
                        webView.loadUrl(url);
                        return true;
                    }
                });
    }

    private void initContent() {
        if (ecmInfo == null) {
            return;
        }
        // The risk text is a remote page chosen by the key ECM01, built on the configured web
        // domain.
        webView.loadUrl(HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=ECM01"));
        agreementText.setText(buildAgreementText());
        // A transparent highlight keeps a tapped span from leaving a colored background behind.
        agreementText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the ClickableSpans in the agreement text would not receive
        // taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        signatureEdit.setHint(String.format(getResources().getString(R.string.please_input_your_name_here), ecmInfo.getDefineName()));
    }


    /**
     * Joins the valid letter names into one sentence and makes each name and the independence
     * declaration a colored, clickable span. For letters ("X","u1"), ("","u2"), ("Y","u3") the
     * middle one is removed, the others become chevron-wrapped X and Y, and the joined text is X,
     * then 、, then Y followed by the last-comma string.
     */
    private SpannableString buildAgreementText() {
        if (ecmInfo == null) {
            return null;
        }
        StringBuilder letterNameBuilder = new StringBuilder();
        List<EcmInfo.EcmLetter> list = ecmInfo.getEcmLetterList();
        if (list != null) {
            Iterator<EcmInfo.EcmLetter> iterator = list.iterator();
            while (iterator.hasNext()) {
                EcmInfo.EcmLetter letter = iterator.next();
                if (TextUtils.isEmpty(letter.getPlaceLetterName()) || TextUtils.isEmpty(letter.getPlaceLetterUrl())) {
                    // Letters without a name or URL are removed from the offer's own list, not
                    // from a copy, so the span loop below sees only the kept letters.
                    iterator.remove();
                    continue;
                }
                // The chevron-wrapped name is written back into the letter, because the span loop
                // below searches the sentence for exactly this text.
                letter.setPlaceLetterName(getString(R.string.left_chevron) + letter.getPlaceLetterName() + getString(R.string.right_chevron));
                letterNameBuilder.append(letter.getPlaceLetterName());
                // The separator is chosen before later entries are examined, so a kept letter
                // followed only by removed ones is followed by 、 rather than the last-comma
                // string.
                if (iterator.hasNext()) {
                    letterNameBuilder.append("、");
                } else {
                    letterNameBuilder.append(getString(R.string.last_commma));
                }
            }
        }
        // The letter names fill the first slot of the format string and the independence
        // declaration title fills the second.
        String showAgreementText = String.format(getResources().getString(R.string.ecm_agreement_str),
                letterNameBuilder.toString(),
                getString(R.string.ecm_Independence_declaration));
        SpannableString spannableString = new SpannableString(showAgreementText);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EcmInfo.EcmLetter letter = list.get(i);
                String letterName = letter.getPlaceLetterName();
                // The span is placed at the first place this name appears in the sentence, so two
                // letters with the same name both mark that first place.
                int letterIndex = showAgreementText.indexOf(letterName);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorSure));
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The URL is read when the span is tapped; links ending in .pdf open the
                        // PDF viewer and all others open the common web view.
                        String letterUrl = letter.getPlaceLetterUrl();
                        if (TextUtils.isEmpty(letterUrl)) {
                            return;
                        }
                        if (letterUrl.endsWith(".pdf")) {
                            PdfActivity.start(EcmRiskWarningActivity.this, "", letterUrl);
                        } else {
                            CommonWebViewActivity.start(EcmRiskWarningActivity.this, "", letterUrl);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Drops the default link underline; the color comes from the
                        // ForegroundColorSpan set over the same range.
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(foregroundColorSpan, letterIndex, letterIndex + letterName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(clickableSpan, letterIndex, letterIndex + letterName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        int independentIndex = showAgreementText.indexOf(getString(R.string.ecm_Independence_declaration));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorSure));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The declaration URL is built at tap time from the offer id, fee, quantity and
                // amount.
                CommonWebViewActivity.start(EcmRiskWarningActivity.this, "",
                        new EcmSubInfo(ecmId, ecmInfo.getEcmFee(), applyQuantity, ecmInfo.getSubMoney()).buildIndependenceUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(foregroundColorSpan, independentIndex, independentIndex + getString(R.string.ecm_Independence_declaration).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(clickableSpan, independentIndex, independentIndex + getString(R.string.ecm_Independence_declaration).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Shows how much money is missing for the subscription. The dialog is created and its views
     * are looked up before the null check, so with no offer or no account it is shown with its
     * values left unfilled.
     */
    private void showBalanceNotEnoughDialog() {
        MaterialDialog dialog = Tip.showProgressDialog(this, R.layout.ipo_balance_not_enough_dialog, false, false);
        GapLayout mSubscribeTotalMoneyLayout = (GapLayout) dialog.findViewById(R.id.gap_subscribe_total_money);
        GapLayout mFinanceInterestLayout = (GapLayout) dialog.findViewById(R.id.gap_finance_interest);
        // The finance interest row is hidden in this dialog.
        mFinanceInterestLayout.setVisibility(View.GONE);
        GapLayout mBalanceAvailableLayout = (GapLayout) dialog.findViewById(R.id.gap_available_money);
        GapLayout mMarginNeedLayout = (GapLayout) dialog.findViewById(R.id.gap_margin_money);
        TextView mCancelBtn = (TextView) dialog.findViewById(R.id.cancel_btn);
        TextView mGoFundBtn = (TextView) dialog.findViewById(R.id.confirm_btn);
        if (ecmInfo == null || capitalAccountInfo == null) {
            return;
        }
        // Total needed is the amount plus the offer fee, e.g. "10000" plus 50 gives 10050;
        // Double.parseDouble throws if the amount string is not numeric.
        double subscribeTotalAmount = DoubleArithUtil.add(Double.parseDouble(subMoney), ecmInfo.getEcmFee());
        double balanceAvailableAmount;
        // When modifying, the existing record's total amount is added to the IPO balance, e.g.
        // 8000 plus 1000 gives 9000.
        if (recordInfo == null) {
            balanceAvailableAmount = Double.parseDouble(capitalAccountInfo.getYxIpoBalance());
        } else {
            balanceAvailableAmount = DoubleArithUtil.add(Double.parseDouble(capitalAccountInfo.getYxIpoBalance()), recordInfo.getTotalAmount());
        }
        mSubscribeTotalMoneyLayout.setKey(getResources().getString(R.string.subscribe_total_money));
        mSubscribeTotalMoneyLayout.setValue1(Utils.reBuildNum(2, subscribeTotalAmount) + moneySymbol);
        mBalanceAvailableLayout.setValue1(Utils.reBuildNum(2, balanceAvailableAmount) + moneySymbol);
        // The shortfall is total minus available, e.g. 10050 minus 9000 gives 1050; it is
        // formatted with Utils.reBuildNum at 2 and followed by the currency name.
        mMarginNeedLayout.setValue1(Utils.reBuildNum(2, DoubleArithUtil.sub(subscribeTotalAmount, balanceAvailableAmount)) + moneySymbol);
        mCancelBtn.setOnClickListener(v -> dialog.dismiss());
        // Opens the deposit page on the configured web domain and then closes the dialog.
        mGoFundBtn.setOnClickListener(v -> {

            CommonWebViewActivity.start(EcmRiskWarningActivity.this,
                    getString(R.string.op_deposit), HttpDomainPath.buildWebUrl("/transaction/open-account-sg/deposit.html#/"));
            dialog.dismiss();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // Continues the apply or modify request once the trade password has been set.
    class TradePasswordCallback implements UserUtil.TradeLoginCallback {

        @Override
        public boolean shouldShowFailTip() {
            // Returns true so that a failed password setup shows its failure tip.
            return true;
        }

        @Override
        public void onSuccess() {
            // Repeats the apply-or-modify choice from onSubscribeClick with isDelay true once the
            // password has been set.
            if (TextUtils.isEmpty(applyId)) {
                submitEcmApply(true);
            } else {
                commitEcmModify(true);
            }
        }

        @Override
        public void onFailed(int errCode, String msg) {
        }
    }
}
