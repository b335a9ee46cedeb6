/*
 * Picks at most one premium range and one leverage range for the warrant filter, each from three
 * fixed ranges, and builds a FilterBean from them on confirm. Button i of either row stands for
 * RANGES[i]. Tapping a lit button clears its condition and tapping another replaces it, and
 * refresh relights the buttons by comparing values. showFilter loads the conditions in force
 * before opening, and confirm dismisses and passes a new filter to the listener. applyPreset sets
 * the one condition stored by setPreset and confirms without opening the popup.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * More conditions on the warrants: a premium range and a leverage range, each one of three or
 * none; confirm hands them to the listener. A preset (a field and its "from-to" range) applies a
 * condition straight away.
 */
public class MultiFilterPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    private static final int[] PREMIUM_IDS = {R.id.tv_premium_0, R.id.tv_premium_1, R.id.tv_premium_2};
    private static final int[] LEVERAGE_IDS = {R.id.tv_leverage_0, R.id.tv_leverage_1, R.id.tv_leverage_2};
    /**
     * Each pair is from and to. Following ConditionBean, a to of 0 leaves the range open above, so
     * the third button means 20 and up.
     */
    private static final long[][] RANGES = {{0, 10}, {10, 20}, {20, 0}};

    private final OnFilterConfirmListener listener;
    private WarrantRequest.FilterBean.ConditionBean premium;
    private WarrantRequest.FilterBean.ConditionBean leverage;
    private String presetKey;
    private String presetValue;

    public MultiFilterPopup(Activity activity, OnFilterConfirmListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_warrant_multi_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        setBackgroundDrawable(new ColorDrawable(activity.getColor(R.color.colorForeground)));
        setOnDismissListener(this);
        for (int i = 0; i < RANGES.length; i++) {
            int index = i;
            getContentView().findViewById(PREMIUM_IDS[i]).setOnClickListener(v -> {
                // Toggles by value: with premium at 10 to 20, tapping tv_premium_1 clears it, and
                // tapping tv_premium_2 sets it to 20 to 0.
                premium = same(premium, index) ? null : condition(index);
                refresh();
            });
            getContentView().findViewById(LEVERAGE_IDS[i]).setOnClickListener(v -> {
                leverage = same(leverage, index) ? null : condition(index);
                refresh();
            });
        }
        getContentView().findViewById(R.id.tv_reset).setOnClickListener(v -> {
            premium = null;
            leverage = null;
            refresh();
        });
        getContentView().findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            dismiss();
            // Dismiss runs first. confirm then sends a filter holding only premium and
            // leverage_ratio, with every other field null.
            confirm();
        });
    }

    private static WarrantRequest.FilterBean.ConditionBean condition(int index) {
        return new WarrantRequest.FilterBean.ConditionBean(RANGES[index][0], RANGES[index][1]);
    }

    private static boolean same(WarrantRequest.FilterBean.ConditionBean condition, int index) {
        // Compares by value rather than by identity, so a condition from showFilter or a preset
        // lights the matching button; a range such as 5 to 15 lights none.
        return condition != null && condition.from == RANGES[index][0] && condition.to == RANGES[index][1];
    }

    private void refresh() {
        for (int i = 0; i < RANGES.length; i++) {
            mark(PREMIUM_IDS[i], same(premium, i));
            mark(LEVERAGE_IDS[i], same(leverage, i));
        }
    }

    private void mark(int id, boolean selected) {
        TextView view = getContentView().findViewById(id);
        view.setSelected(selected);
        view.setTextColor(ResourceUtils.getColor(selected ? R.color.colorPrimary : R.color.textColorPrimary));
    }

    private void confirm() {
        WarrantRequest.FilterBean filter = new WarrantRequest.FilterBean();
        filter.premium = premium;
        filter.leverage_ratio = leverage;
        listener.onFilterConfirm(filter);
    }

    /**
     * Opens below the anchor showing the conditions now in force.
     */
    public void showFilter(View anchor, WarrantRequest.FilterBean filter) {
        // Takes the filter's own objects. Later taps and reset replace premium and leverage rather
        // than change them, so the filter passed in keeps its values.
        premium = filter.premium;
        leverage = filter.leverage_ratio;
        refresh();
        showAsDropDown(anchor);
    }

    public boolean hasFilter() {
        return premium != null || leverage != null;
    }

    public void setPreset(String key, String value) {
        presetKey = key;
        presetValue = value;
    }

    /**
     * Takes the preset's range as the condition of its field ("premium" or "leverage_ratio") and
     * confirms it.
     */
    public void applyPreset() {
        // setPreset must come first, as presetValue starts null. A value such as "10-20" gives
        // from 10 and to 20; only the first two dash-separated pieces are read.
        String[] range = presetValue.split("-");
        WarrantRequest.FilterBean.ConditionBean condition =
                new WarrantRequest.FilterBean.ConditionBean(Long.parseLong(range[0]), Long.parseLong(range[1]));
        if ("premium".equals(presetKey)) {
            premium = condition;
        } else if ("leverage_ratio".equals(presetKey)) {
            leverage = condition;
        }
        // Confirms even when the key matches neither field, and then sends the conditions already
        // held.
        confirm();
    }

    @Override
    public void onDismiss() {
    }

    public interface OnFilterConfirmListener {
        void onFilterConfirm(WarrantRequest.FilterBean filter);
    }
}
