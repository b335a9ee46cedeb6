/*
 * The Builder collects texts, quick options, date bounds, the maximum range and the listener, and
 * create() hands it to the private constructor, which copies the values, fills the layout and adds
 * one radio button per quick option. select() shows the current choice before the popup is shown.
 * Confirm reads both date fields: a valid custom range is reported with position
 * quickOptions.size(); otherwise the checked quick option is reported; a custom range that breaks
 * the limits shows the tips toast and keeps the popup open.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The date filter of the order history: a quick range, or a custom range from a start to an end
 * date ("yyyyMMdd") of at most the maximum range within the allowed dates. A custom range needs
 * both dates; with one alone the quick range counts.
 */
public class DateFilterPop extends PopupWindow {

    public interface OnDateSelectListener {
        /**
         * position is a quick option index with its text as preset and null dates, or
         * quickOptions.size() with a null preset and both dates for a custom range.
         */
        void onSelected(int position, String preset, Date minSelectedDate, Date maxSelectedDate);
    }

    private final RadioGroup quickGroup;
    private final EditText startText;
    private final EditText endText;
    private final List<String> quickOptions;
    private final Date minDate;
    private final Date maxDate;
    /**
     * Stays Long.MAX_VALUE, so there is no span limit, unless setMaxRange() was called.
     */
    private final long maxRangeMillis;
    private final String tips;
    private final OnDateSelectListener listener;

    private DateFilterPop(Builder builder) {
        super(LayoutInflater.from(builder.activity).inflate(R.layout.pop_date_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // backgroundColor is a color resource id, resolved here.
        setBackgroundDrawable(new ColorDrawable(builder.activity.getColor(builder.backgroundColor)));
        quickOptions = builder.quickOptions;
        minDate = builder.minDate;
        maxDate = builder.maxDate;
        maxRangeMillis = builder.maxRangeMillis;
        tips = builder.tips;
        listener = builder.listener;
        ((TextView) getContentView().findViewById(R.id.tv_quick_title)).setText(builder.quickTitle);
        ((TextView) getContentView().findViewById(R.id.tv_custom_title)).setText(builder.customTitle);
        ((TextView) getContentView().findViewById(R.id.tv_date_tips)).setText(tips);
        ((TextView) getContentView().findViewById(R.id.btn_date_cancel)).setText(builder.negativeText);
        ((TextView) getContentView().findViewById(R.id.btn_date_confirm)).setText(builder.positiveText);
        quickGroup = getContentView().findViewById(R.id.rg_quick_dates);
        // Radio ids are index + 1, so no button gets id 0 and confirm maps an id back by
        // subtracting 1. For example, the third option has id 3 and reports position 2.
        for (int i = 0; i < quickOptions.size(); i++) {
            RadioButton button = new RadioButton(builder.activity);
            button.setId(i + 1);
            button.setText(quickOptions.get(i));
            quickGroup.addView(button);
        }
        startText = getContentView().findViewById(R.id.et_start_date);
        endText = getContentView().findViewById(R.id.et_end_date);
        getContentView().findViewById(R.id.btn_date_cancel).setOnClickListener(v -> dismiss());
        getContentView().findViewById(R.id.btn_date_confirm).setOnClickListener(v -> confirm());
    }

    /**
     * Shows the current choice: the quick range of the flag, or the custom dates.
     */
    public DateFilterPop select(int flag, Date start, Date end) {
        // A flag at or past the option count, such as the custom-range position, leaves the radio
        // check as it was.
        if (flag < quickOptions.size()) {
            quickGroup.check(flag + 1);
        }
        startText.setText(DateUtil.formatDateToStr(start, "yyyyMMdd"));
        endText.setText(DateUtil.formatDateToStr(end, "yyyyMMdd"));
        return this;
    }

    private void confirm() {
        Date start = DateUtil.generateDate(startText.getText().toString(), "yyyyMMdd");
        Date end = DateUtil.generateDate(endText.getText().toString(), "yyyyMMdd");
        // If either field does not yield a date, confirm falls back to the checked quick option.
        if (start != null && end != null) {
            // A custom range must have its end not before its start, span at most maxRangeMillis,
            // and stay inside the optional bounds. Equal start and end dates pass with a span of
            // 0. For example, with setMaxRange(90, DAYS) a 91-day span fails.
            if (end.before(start) || end.getTime() - start.getTime() > maxRangeMillis
                    || (minDate != null && start.before(minDate)) || (maxDate != null && end.after(maxDate))) {
                Tip.showShortToast(tips);
                return;
            }
            dismiss();
            // The listener is called without a null check, so setPositiveButton() must have
            // supplied one.
            listener.onSelected(quickOptions.size(), null, start, end);
            return;
        }
        // With no button checked, getCheckedRadioButtonId returns -1, so position becomes -2.
        int position = quickGroup.getCheckedRadioButtonId() - 1;
        dismiss();
        // With nothing chosen, the popup closes without calling back.
        if (position >= 0) {
            listener.onSelected(position, quickOptions.get(position), null, null);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Date minDate;
        private Date maxDate;
        private int backgroundColor = R.color.colorForeground;
        private String quickTitle;
        /**
         * Defaults to an empty list, which gives no quick buttons and makes the custom position 0.
         */
        private List<String> quickOptions = new ArrayList<>();
        private String customTitle;
        private String tips;
        private long maxRangeMillis = Long.MAX_VALUE;
        private String negativeText;
        private String positiveText;
        private OnDateSelectListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDateRange(Date minDate, Date maxDate) {
            this.minDate = minDate;
            this.maxDate = maxDate;
            return this;
        }

        public Builder setBackgroundColorRes(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setQuickTitle(String title, int size, int color, boolean bold) {
            quickTitle = title;
            return this;
        }

        public Builder setQuickOptions(int columns, List<String> options) {
            quickOptions = options;
            return this;
        }

        public Builder setQuickOptionStyle(int color, int size, int background) {
            return this;
        }

        public Builder setCustomTitle(String title, int size, int color, boolean bold) {
            customTitle = title;
            return this;
        }

        public Builder setTips(String tips, int size, int color) {
            this.tips = tips;
            return this;
        }

        public Builder setCustomOptionStyle(int size, int color, int background) {
            return this;
        }

        public Builder setDateLabel(String label) {
            return this;
        }

        public Builder setMaxRange(long range, TimeUnit unit) {
            // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing.
            maxRangeMillis = unit.toMillis(range);
            return this;
        }

        public Builder setCustomEnabled(boolean enabled) {
            return this;
        }

        public Builder setRangeLimitEnabled(boolean enabled) {
            return this;
        }

        public Builder setCalendarStyle(int size, int color, int columns, int dividerColor) {
            return this;
        }

        public Builder setNegativeButton(String text, int size, int color, int background) {
            negativeText = text;
            return this;
        }

        /**
         * The only setter of the listener that confirm calls.
         */
        public Builder setPositiveButton(String text, int size, int color, int background, OnDateSelectListener listener) {
            positiveText = text;
            this.listener = listener;
            return this;
        }

        public DateFilterPop create() {
            return new DateFilterPop(this);
        }
    }
}
