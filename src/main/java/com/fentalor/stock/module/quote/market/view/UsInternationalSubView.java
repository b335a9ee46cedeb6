/*
 * Inflates the placement layout and keeps it in step with the amount typed: every edit recomputes
 * the share quantity and sends the total with fee and the enable state to the SubscribeCallback.
 * fillDataFromEcmInfo has to come first, because quantity, the total and both checks read the
 * stored EcmInfo. The callback must also be set, or edits update nothing. postEcmApply and
 * postEcmModify send the typed amount and quantity through one submit path, which handles success,
 * a trade-password retry and other errors.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.market.NewStockSubscribeRecordActivity;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.SimpleTextWatcher;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DoubleArithUtil;
import com.yx.basic.utils.Utils;


import io.reactivex.rxjava3.core.Observable;
import observer.ResponseObserver;

/**
 * The international placement form: the amount to place (ecm_sub_money), the shares it buys at the
 * offer price, the fee and the cash available. It tells its screen the total and whether the
 * amount may be submitted, checks it on submit, and posts the placement or its change.
 */
public class UsInternationalSubView extends LinearLayout {

    private final TextView stockText;
    private final TextView priceText;
    private final TextView feeText;
    private final TextView availableText;
    private final TextView quantityText;
    private final EditText moneyEdit;
    private SubscribeCallback callback;
    private EcmInfo ecmInfo;
    /**
     * Currency name added to every money text. It stays empty until fillDataFromEcmInfo sets it
     * from the offer's money type.
     */
    private String unit = "";

    public UsInternationalSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_us_international_sub, this, true);
        stockText = findViewById(R.id.ecm_stock_name);
        priceText = findViewById(R.id.ecm_price);
        feeText = findViewById(R.id.ecm_fee);
        availableText = findViewById(R.id.ecm_available);
        quantityText = findViewById(R.id.ecm_quantity);
        moneyEdit = findViewById(R.id.ecm_sub_money);
        // Fires on every edit, including the setText made while filling from a record.
        moneyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onMoneyChanged();
            }
        });
    }

    public void setmIEcmSubView(SubscribeCallback callback) {
        this.callback = callback;
    }

    public void fillDataFromEcmInfo(EcmInfo ecmInfo, ECMRecordInfo record, CaptitalAccountInfo capital) {
        this.ecmInfo = ecmInfo;
        // Set before the texts below, because they all end in this unit.
        unit = MarketUtils.getCurrencyName(getContext(), ecmInfo.getMoneyType());
        stockText.setText(String.format("%s (%s)", Utils.rebuildStringWithNoneEmpty(ecmInfo.getStockName()),
                Utils.rebuildStringWithNoneEmpty(ecmInfo.getStockCode())));
        priceText.setText(String.format(getContext().getString(R.string.num_unit), Utils.reBuildNum(2, ecmInfo.getPrice()), unit));
        feeText.setText(String.format(getContext().getString(R.string.num_unit), Utils.reBuildNum(2, ecmInfo.getEcmFee()), unit));
        moneyEdit.setHint(String.format(getContext().getString(R.string.least_input_number), Utils.reBuildNum(2, ecmInfo.getLeastAmount())));
        updateAvailableMoneyText(ecmInfo.getAvaiableUseMoney());
        // A previous record fills in its applied amount, as when an existing placement is changed;
        // setting the text also runs onMoneyChanged through the watcher.
        if (record != null) {
            moneyEdit.setText(Utils.reBuildNum(2, record.getApplyAmount()));
        }
        // Called again so that the quantity, total and button are right even when no record
        // changed the text.
        onMoneyChanged();
    }

    public void updateAvailableMoneyText(double money) {
        availableText.setText(String.format(getContext().getString(R.string.num_unit), Utils.addCommaForNumStr(2, money), unit));
    }

    private double money() {
        String text = moneyEdit.getText().toString().trim();
        // Text that isn't a number, including an empty field, counts as 0.
        return Utils.isDouble(text) ? Double.parseDouble(text) : 0;
    }

    /**
     * The whole shares the amount buys at the offer price.
     */
    public int quantity() {
        // For example, 1000 at a price of 3 gives floor(333.33) = 333 shares. A missing offer or a
        // price of 0 or less gives 0 instead of dividing.
        return ecmInfo == null || ecmInfo.getPrice() <= 0 ? 0 : (int) Math.floor(money() / ecmInfo.getPrice());
    }

    private void onMoneyChanged() {
        // Does nothing until both the offer and the callback are known, so an edit made earlier
        // only shows up at the next change or the next fill.
        if (ecmInfo == null || callback == null) {
            return;
        }
        quantityText.setText(String.valueOf(quantity()));
        callback.setTotalFeeText(getMoneySpannableString(moneyEdit.getText().toString().trim(), ecmInfo.getEcmFee()));
        callback.setSubscribeEnabled(initSubBtnEnable());
    }

    /**
     * "Total X unit": the amount plus the fee, the figure larger than the words.
     */
    public SpannableString getMoneySpannableString(String money, double fee) {
        // The money argument is the raw field text, so it is parsed again here; for example, 1000
        // with a fee of 12.5 gives a total of 1012.5, shown with commas and two decimals.
        double total = DoubleArithUtil.add(Utils.isDouble(money) ? Double.parseDouble(money) : 0, fee);
        String amount = Utils.addCommaForNumStr(2, total);
        String text = String.format(getContext().getString(R.string.total_subscribe_fee), amount, unit);
        SpannableString spannable = new SpannableString(text);
        // The span covers the first place the formatted amount appears in the sentence and
        // enlarges it to the sp_20 dimension, cut to whole pixels.
        int start = text.indexOf(amount);
        spannable.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.sp_20)), start, start + amount.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * True when the amount buys at least one share and reaches the least amount.
     */
    public boolean initSubBtnEnable() {
        // Both checks are needed: with a least amount of 0, an amount of 2 at a price of 3 passes
        // the minimum but buys no share.
        return ecmInfo != null && quantity() > 0 && money() >= ecmInfo.getLeastAmount();
    }

    /**
     * Checks the amount before submitting: below the least amount or over the cash available
     * (with the fee) is refused with its toast.
     */
    public boolean onSubNowTvClick(View view) {
        // Failing either the minimum or the whole-share check shows the least-amount toast; with
        // no offer, the toast shows 0.
        if (!initSubBtnEnable()) {
            Tip.showErrorToast(String.format(getContext().getString(R.string.least_input_num_tips),
                    Utils.reBuildNum(2, ecmInfo == null ? 0 : ecmInfo.getLeastAmount()), unit));
            return false;
        }
        // The fee counts against the cash: with 1000 available and a fee of 12.5, an amount of 990
        // is refused even though the amount alone fits.
        if (DoubleArithUtil.add(money(), ecmInfo.getEcmFee()) > ecmInfo.getAvaiableUseMoney()) {
            Tip.showErrorToastRes(R.string.input_num_over_avaiable_cash_tips);
            return false;
        }
        return true;
    }

    public void postEcmApply(String ecmId, String signature, boolean isDelay) {
        // Sends the field's text as the amount and the floored quantity. The retry after a
        // password prompt sends again with isDelay false and reads the field anew when it runs.
        submit(new IPOLoader().postEcmApply(moneyEdit.getText().toString().trim(), String.valueOf(quantity()), ecmId,
                signature, "3", isDelay, 2), () -> postEcmApply(ecmId, signature, false));
    }

    public void postEcmModify(String applyId, String signature, boolean isDelay) {
        // Same flow as postEcmApply, but for the given applyId; its retry also resends with
        // isDelay false.
        submit(new IPOLoader().postEcmModify(applyId, moneyEdit.getText().toString().trim(), String.valueOf(quantity()),
                signature, isDelay, 2), () -> postEcmModify(applyId, signature, false));
    }

    /**
     * On success the placement records open and the screen closes; code 100058 asks for the trade
     * password and sends again.
     */
    private void submit(Observable<BaseResponse<Object>> request, Runnable retry) {
        // The context must be a BaseActivity. The request is bound to its lifecycle, so the stream
        // ends with the screen.
        BaseActivity activity = (BaseActivity) getContext();
        request.compose(activity.bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        // The base observer sees every response before the branches below.
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // Opens the records screen with 1, then returns RESULT_OK and closes
                            // this screen.
                            NewStockSubscribeRecordActivity.start(activity, 1);
                            Tip.showShortToast(activity.getString(R.string.ecm_apply_commit_success));
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else if (response.getCode() == 100058) {
                            // Only a successful password entry runs the retry; if it is cancelled,
                            // nothing is sent.
                            UserUtil.showTradePwdLogin(activity, new UserUtil.TradeLoginCallback() {
                                @Override
                                public void onSuccess() {
                                    retry.run();
                                }
                            });
                        } else {
                            Tip.showErrorToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * What the form tells its screen.
     */
    public interface SubscribeCallback {
        void setTotalFeeText(SpannableString text);

        void setSubscribeEnabled(boolean enabled);
    }
}
