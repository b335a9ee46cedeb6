/*
 * Builds one text row per selectable lot in a vertical list inside a full-width scroll view. The
 * fee added to each lot depends on subType: "1" uses the booking fee, any other value the
 * financing fee. The row colour marks the lot passed in as selected first, then affordability; a
 * tap reports the lot to the listener and dismisses. Lots that are not selectable are left out
 * entirely.
 */
package com.fentalor.stock.module.quote.market.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;

import java.util.Locale;

/**
 * The lots of an offer to pick from, one row each (shares and the amount they cost, with the fee
 * of the payment type); the lot picked now is marked, and lots that cost more than the cash
 * available are greyed. A tap picks the lot and closes the popup.
 */
public class ChargeSelectPopup extends PopupWindow {

    private OnChargeSelected onChargeSelected;

    public ChargeSelectPopup(Activity activity, IpoInfo ipoInfo, CaptitalAccountInfo capitalAccount,
                             IpoInfo.QtyAndCharge selected, double availableCash, String subType) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(activity.getColor(R.color.colorForeground));
        // This fee is added to every lot's amount, both in the text and in the affordability
        // check.
        double fee = "1".equals(subType) ? ipoInfo.getBookingFee() : ipoInfo.getFinancingFee();
        String unit = MarketUtils.getCurrencyName(activity, ipoInfo.getMoneyType());
        for (IpoInfo.QtyAndCharge charge : ipoInfo.getQtyAndCharges()) {
            if (!charge.isSelectable()) {
                continue;
            }
            TextView row = new TextView(activity);
            row.setText(String.format(Locale.ENGLISH, activity.getString(R.string.charge_select_item),
                    charge.getShared_applied(), Utils.addCommaForNumStr(2, charge.getApplied_amount() + fee), unit));
            row.setPadding(UIUtil.dip2px(16), UIUtil.dip2px(12), UIUtil.dip2px(16), UIUtil.dip2px(12));
            // SubType "2" treats every lot as affordable; otherwise a lot of 10000 with a fee of
            // 50 needs at least 10050 cash.
            boolean affordable = "2".equals(subType) || charge.getApplied_amount() + fee <= availableCash;
            // The selected lot is matched by reference, so it must be the same object taken from
            // this IpoInfo; it keeps the selected colour even when unaffordable.
            row.setTextColor(activity.getResources().getColor(charge == selected ? R.color.colorSure
                    : affordable ? R.color.textColorPrimary : R.color.textColorCancel));
            row.setOnClickListener(v -> {
                if (onChargeSelected != null) {
                    onChargeSelected.onSelected(charge);
                }
                // Dismisses even without a listener, so a tap always closes the popup.
                dismiss();
            });
            list.addView(row);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(list);
        setContentView(scrollView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, together with focusable and outside-touchable, lets a touch
        // outside or Back close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(0);
    }

    public void setOnChargeSelected(OnChargeSelected onChargeSelected) {
        this.onChargeSelected = onChargeSelected;
    }

    public interface OnChargeSelected {
        void onSelected(IpoInfo.QtyAndCharge charge);
    }
}
