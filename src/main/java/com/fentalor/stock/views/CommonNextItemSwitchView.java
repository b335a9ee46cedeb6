/*
 * Builds the row in code, with 16dp padding on each side and content centred vertically. The title
 * is 52dp high and takes the width the switch leaves. Its text view comes from
 * CommonNextItemView.text, and its text from the CommonItemView styleable, so both kinds of row
 * share size, colour and attribute.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * A row with a title (app:title) and a switch the user toggles.
 */
public class CommonNextItemSwitchView extends LinearLayout {

    private final TextView titleTv;
    private final SwitchCompat switchView;

    public CommonNextItemSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(UIUtil.dip2px(16), 0, UIUtil.dip2px(16), 0);
        titleTv = CommonNextItemView.text(context, R.color.textColorPrimary);
        switchView = new SwitchCompat(context);
        // Width 0 with weight 1 gives the title the remaining space and keeps the switch at the
        // end edge.
        addView(titleTv, new LayoutParams(0, UIUtil.dip2px(52), 1));
        addView(switchView);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        titleTv.setText(a.getText(R.styleable.CommonItemView_title));
        a.recycle();
    }

    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    /**
     * The checked-change listener also fires for this call when the state changes, not only for
     * taps.
     */
    public void setSwitchChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setSwitchCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }
}
