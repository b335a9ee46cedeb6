/*
 * Runs the identity-document check that comes before setting or resetting a trade password.
 * startIdentifyForResult first asks the server for the user's document type, then opens this
 * screen with that type and the setting/reset flag as extras. The flag chooses the layout, the
 * hints, how errors are shown and what follows a successful server check. In setting mode, success
 * opens the set-trade-password dialog. In reset mode, success opens TradePwdPhoneActivity, and its
 * result is either passed on to this screen's caller or used to clear the input.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.NumberFormatView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.IdentifyTypeResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ResponseObserver;

public class TradePwdIdentifyActivity extends BaseActivity {

    private int identifyType;
    private TextView identifyTypeTv;
    private NumberFormatView identifyEt;
    private TextView remarkTv;
    private Button nextBtn;
    private UserLoader userLoader  = new UserLoader();
    private TextView messageTv;
    private boolean settingTradePassword;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the extra is missing, so refreshHints then shows the mainland ID card
        // texts.
        identifyType = getIntent().getIntExtra("key_identify_type", 1);
        // Read before setContentView because it decides which layout is inflated.
        settingTradePassword = getIntent().getBooleanExtra("KEY_IS_SETTING_TRADE_PASSWORD", false);
        // The two layouts may not hold the same views; findViewById returns null for an id the
        // chosen layout lacks, which is why messageTv is null-checked before use.
        if (settingTradePassword){
            setContentView(R.layout.activity_trade_pwd_identify_setting_trade_password);
        }else {
            setContentView(R.layout.activity_trade_pwd_identify);
        }

        initViews();
    }


    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        identifyTypeTv = findViewById(R.id.identify_type_tv);
        identifyEt = findViewById(R.id.identify_et);
        remarkTv = findViewById(R.id.tvRemark);
        // Setting mode shows no hint; reset mode uses a generic hint that refreshHints then pairs
        // with type-specific texts.
        if (settingTradePassword) {
            identifyEt.getEditText().setHint("");
        } else {
            identifyEt.getEditText().setHint(ResourceUtils.getString(R.string.input_identify_id));
        }
        identifyEt.setTitleVisibility(View.GONE);
        nextBtn = findViewById(R.id.next_btn);
        messageTv = findViewById(R.id.tv_message);

        titleBar.getLeftView().setOnClickListener(this::onBackClicked);
        identifyEt.setAfterTextChangeListener(this::onIdentifyTextChanged);
        findViewById(R.id.service_layout).setOnClickListener(this::onServiceClicked);
        // Must run after the views are looked up, since refreshHints and the click listener use
        // identifyEt, identifyTypeTv, remarkTv and nextBtn.
        initNextButton();
    }

    private void initNextButton() {
        // Type-specific texts are applied only in reset mode; in setting mode identifyTypeTv and
        // remarkTv keep whatever the layout gives them.
        if (!settingTradePassword) {
            refreshHints();
        }
        // The button's first enabled state comes from the layout; after that,
        // onIdentifyTextChanged toggles it as the text changes.
        nextBtn.setOnClickListener(this::onNextClicked);
    }

    private void verifyIdentity() {
        // bindToLifecycle drops the response if the activity ends first, and WithLoading shows a
        // loading indicator while the request runs.
        userLoader.verifyIdentifyId(identifyEt.getInputString())
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(this))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse result) {
                        super.onNext(result);
                        if (result.isSuccess()) {
                            // 判断是设置交易密码还是重置交易密码
                            if (settingTradePassword) {
                                requestTradePwdAuth();
                            } else {
                                // 重置交易密码时，需要发送验证码
                                Intent intent = new Intent(TradePwdIdentifyActivity.this, TradePwdPhoneActivity.class);
                                // The phone step reports back here. RESULT_OK means the reset
                                // finished, so it is passed up to this screen's caller. 301 is
                                // forwarded by TradePwdPhoneActivity from ResetTradePwdActivity
                                // and makes this screen clear the document number so it can be
                                // entered again.
                                startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                                    if (resultCode == Activity.RESULT_OK) {
                                        // 重置交易密码成功后，直接返回
                                        activity.setResult(resultCode);
                                        activity.finish();
                                    } else if (resultCode == 301) {
                                        identifyEt.getEditText().setText("");
                                    }
                                });
                            }
                        } else {
                            // In setting mode the server message goes into the inline message view
                            // when it exists; otherwise it falls back to a toast.
                            if (settingTradePassword && null != messageTv) {
                                messageTv.setText(result.getMsg());
                            } else {
                                Tip.showShortToast(result.getMsg());
                            }
                        }
                    }
                });
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onIdentifyTextChanged(Editable s) {
        // Any edit clears a server error left from the last attempt.
        if (null != messageTv) {
            messageTv.setText("");
        }

        // Next is enabled only while the field has content; no format check happens before the
        // server call.
        if (TextUtils.isEmpty(identifyEt.getInputString())) {
            nextBtn.setEnabled(false);
        } else {
            nextBtn.setEnabled(true);
        }
    }

    private void onServiceClicked(View v) {
        UserUtil.showTipDialog(this);
    }

    private void onNextClicked(View v) {
        verifyIdentity();
    }

    /**
     * Runs only after the server has accepted the document number in setting mode. The dialog's
     * success callback ends this screen with RESULT_OK.
     */
    private void requestTradePwdAuth() {
        UserUtil.showSetTradePwdDialog(this, new UserUtil.TradeLoginCallback() {
            @Override
            public void onSuccess() {
                // Runs the interface's own default onSuccess before finishing, so that behaviour
                // is kept.
                UserUtil.TradeLoginCallback.super.onSuccess();
                // 设置交易密码成功后，直接返回
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }


    /**
     * @param isSettingTradePassword 是否是在设置交易密码过程中
     */
    public static void startIdentifyForResult(Activity activity, boolean isSettingTradePassword, OnActivityResultListener listener) {
        // Callers that are not a BaseActivity get nothing, because the lifecycle binding and the
        // listener-based startActivityForResult below need one.
        if (!(activity instanceof BaseActivity)) {
            return;
        }

        UserLoader loader = new UserLoader();
        // Nothing opens until the type request returns. On failure only a toast is shown and the
        // listener is never called.
        loader.getIdentifyType()
                .compose(((BaseActivity) activity).bindToLifecycle())
                .compose(new WithLoading<>(activity))
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse result) {
                        if (result.isSuccess()) {
                            // Casts the payload to IdentifyTypeResponse on success; the screen
                            // receives the type as a plain int extra.
                            IdentifyTypeResponse resp = (IdentifyTypeResponse) result.getData();
                            int type = resp.getIdentifyType();
                            Intent intent = new Intent(activity, TradePwdIdentifyActivity.class);
                            intent.putExtra("key_identify_type", type);
                            intent.putExtra("KEY_IS_SETTING_TRADE_PASSWORD", isSettingTradePassword);
                            ((BaseActivity) activity).startActivityForResult(intent, listener);
                        } else {
                            Tip.showShortToast(result.getMsg());
                        }
                    }
                });
    }

    /**
     * No listener is passed, so any result this screen sets reaches nobody.
     */
    public static void launch(Activity activity, boolean isSettingTradePassword) {
        startIdentifyForResult(activity, isSettingTradePassword, null);
    }

    /**
     * Opens the screen in reset mode, the path that leads on to the SMS step.
     */
    public static void startNotSetting(Activity activity) {
        launch(activity, false);
    }

    /**
     * Maps the type to an input label and a remark. For example, type 4 gets its own input label
     * but shares the remark of type 2. Every branch except type 5 sets content type 3 on the
     * field; type 5 leaves the field's content type unchanged. Any unlisted type falls back to
     * generic texts.
     */
    private void refreshHints() {
        String inputInfo;
        String RemarkInfo;
        if (identifyType == 1) {
            inputInfo = ResourceUtils.getString(R.string.input_mainland_id_card);
            RemarkInfo = ResourceUtils.getString(R.string.remark_mainland_id_card);
            identifyEt.setContentType(3);
        } else if (identifyType == 2) {
            inputInfo = ResourceUtils.getString(R.string.input_hk_id_card);
            RemarkInfo = ResourceUtils.getString(R.string.remark_hk_id_card);
            identifyEt.setContentType(3);
        } else if (identifyType == 4) {
            inputInfo = ResourceUtils.getString(R.string.input_hk_permanent_id_card);
            RemarkInfo = ResourceUtils.getString(R.string.remark_hk_id_card);
            identifyEt.setContentType(3);
        } else if (identifyType == 3) {
            inputInfo = ResourceUtils.getString(R.string.input_passport);
            RemarkInfo = ResourceUtils.getString(R.string.remark_passport_id_card);
            identifyEt.setContentType(3);
        } else if (identifyType == 6) {
            inputInfo = ResourceUtils.getString(R.string.input_taiwan_id_card);
            RemarkInfo = ResourceUtils.getString(R.string.remark_tw_id_card);
            identifyEt.setContentType(3);
        } else if (identifyType == 7) {
            inputInfo = ResourceUtils.getString(R.string.input_aomen_id_card);
            RemarkInfo = ResourceUtils.getString(R.string.remark_aomen_id_card);
            identifyEt.setContentType(3);
        } else if (identifyType == 5) {
            inputInfo = ResourceUtils.getString(R.string.input_org_id_card);
            RemarkInfo = ResourceUtils.getString(R.string.remark_org_id_card);
        } else {
            inputInfo = ResourceUtils.getString(R.string.input_identify_id);
            RemarkInfo = ResourceUtils.getString(R.string.remark_default_id_card);
            identifyEt.setContentType(3);
        }
        identifyTypeTv.setText(inputInfo);
        identifyTypeTv.setVisibility(View.VISIBLE);
        remarkTv.setText(RemarkInfo);
    }


}
