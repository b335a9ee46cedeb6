/*
 * Loads the offer for the ipoID extra, then the capital account in the offer's money type, and
 * fills the placement form with both. Submitting copies the typed amount into the offer and opens
 * the risk warning screen. The two loads run in sequence because the capital request needs the
 * offer's money type, and the form is filled only after both succeed. Offer, record and account
 * are kept in fields so openRiskWarning can pass them on.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.market.view.UsInternationalSubView;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DoubleArithUtil;

import java.util.HashMap;
import java.util.Map;

import observer.ResponseObserver;

/**
 * Confirms an international placement (ipoID), or changes the one in ecmRecordInfo: the amount is
 * typed in the placement form; a US placement asks to confirm its risk; then the risk warning
 * screen takes the signature and sends it. Back from a sent placement, this screen closes.
 */
public class UsSubscribeConfirmActivity extends BaseActivity implements UsInternationalSubView.SubscribeCallback {

    private UsInternationalSubView subView;
    private TextView totalText;
    private TextView submitText;
    /**
     * Null until the offer load succeeds; onSubmit does nothing while it is null.
     */
    private EcmInfo ecmInfo;
    private ECMRecordInfo ecmRecord;
    /**
     * Set only by a successful capital load, so it is still null if that load failed or has not
     * finished when the risk warning screen opens.
     */
    private CaptitalAccountInfo capitalAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_us_subscribe_confirm;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        // Null when no ecmRecordInfo extra was given, that is, for a new placement.
        ecmRecord = (ECMRecordInfo) getIntent().getSerializableExtra("ecmRecordInfo");
        subView = findViewById(R.id.mInternationalModeLayout);
        subView.setmIEcmSubView(this);
        totalText = findViewById(R.id.tv_1);
        submitText = findViewById(R.id.tv_subscribe_now);
        submitText.setOnClickListener(v -> onSubmit());
        // The request is bound to this screen's lifecycle through compose, as is the capital
        // request below.
        new IPOLoader().getEcmOrderInfo(getIntent().getStringExtra("ipoID"))
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<EcmInfo>>() {
                    @Override
                    public void onNext(BaseResponse<EcmInfo> response) {
                        super.onNext(response);
                        if (response.isSuccess() && response.getData() != null) {
                            ecmInfo = response.getData();
                            // Capital is loaded only after the offer arrives, as its request needs
                            // the offer's money type.
                            loadCapital();
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    private void loadCapital() {
        Map<String, String> params = new HashMap<>();
        // Appending an empty string turns the money type into its text form for the query map.
        params.put("moneyType", ecmInfo.getMoneyType() + "");
        new IPOLoader().fetchCapitalAccountInfo(params)
                .compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<CaptitalAccountInfo>>() {
                    @Override
                    public void onNext(BaseResponse<CaptitalAccountInfo> response) {
                        super.onNext(response);
                        // An empty balance counts as a failure too, since the balance is parsed as
                        // a number below.
                        if (response.isSuccess() && response.getData() != null
                                && !TextUtils.isEmpty(response.getData().getYxIpoBalance())) {
                            capitalAccount = response.getData();
                            double balance = Double.parseDouble(capitalAccount.getYxIpoBalance());
                            // When changing a placement, its committed amount is added back to
                            // what can be spent: a balance of 1000 and a record total of 500 give
                            // 1500 available.
                            ecmInfo.setAvaiableUseMoney(ecmRecord == null ? balance : DoubleArithUtil.add(balance, ecmRecord.getTotalAmount()));
                            subView.fillDataFromEcmInfo(ecmInfo, ecmRecord, capitalAccount);
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    private void onSubmit() {
        // Stops if the offer is not loaded yet or the form's onSubNowTvClick returns false for the
        // button.
        if (ecmInfo == null || !subView.onSubNowTvClick(submitText)) {
            return;
        }
        // The amount is read straight from the form's edit text, trimmed, and stored on the offer
        // that the next screen receives.
        ecmInfo.setSubMoney(((EditText) subView.findViewById(R.id.ecm_sub_money)).getText().toString().trim());
        // Exchange type 5 gets a risk dialog first; continuing opens the risk warning, cancelling
        // does nothing.
        if (ecmInfo.getExchangeType() == 5) {
            Tip.showConfirmBuilder(this, getString(R.string.usStock_subs_risk_tip), getString(R.string.usStock_subs_risk_message),
                    getString(R.string.continue_subscribe), this::openRiskWarning, getString(R.string.cancel), () -> {
                    }, false);
        } else {
            openRiskWarning();
        }
    }

    private void openRiskWarning() {
        Intent intent = new Intent(this, EcmRiskWarningActivity.class)
                .putExtra("ecmInfo", ecmInfo)
                .putExtra("recordInfo", ecmRecord)
                .putExtra("applyQuantity", String.valueOf(subView.quantity()))
                .putExtra("captitalAccountInfo", capitalAccount);
        // Only RESULT_OK from the warning screen closes this one; any other result leaves the form
        // open for edits.
        startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        });
    }

    /**
     * Called by the form to show the total it computed.
     */
    @Override
    public void setTotalFeeText(SpannableString text) {
        totalText.setText(text);
    }

    /**
     * Called by the form to enable or disable the submit button.
     */
    @Override
    public void setSubscribeEnabled(boolean enabled) {
        submitText.setEnabled(enabled);
    }
}
