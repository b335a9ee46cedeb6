/*
 * Inflates its own label-and-switch layout into itself and exposes both through setters. The label
 * starts with the android:text given in XML. Later calls can change its text, color and size,
 * while the switch's state and listener pass straight through to the inner Switch.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;


import com.fentalor.stock.R;

/**
 * A settings row: its text (android:text) and a switch.
 */
public class IndicatorSwitchView extends FrameLayout {

    private final View switchLayout;
    private final TextView indicatorText;
    private final Switch indicatorSwitch;

    public IndicatorSwitchView(Context context) {
        this(context, null);
    }

    public IndicatorSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true for attachToRoot makes the inflated layout a child of this FrameLayout.
        // setIndicatorSwitchLayoutHeight relies on it being child 0.
        LayoutInflater.from(context).inflate(R.layout.view_indicator_switch, this, true);
        switchLayout = findViewById(R.id.indicator_switch_layout);
        indicatorText = findViewById(R.id.indicator_text);
        indicatorSwitch = findViewById(R.id.indicator_switch);
        // Only android:text is read. A view declared without it gets null here, so its label
        // starts empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        indicatorText.setText(a.getText(0));
        // The TypedArray must not be read after recycle, so the text is taken out first.
        a.recycle();
    }

    public void setOpen(boolean open) {
        indicatorSwitch.setChecked(open);
    }

    public boolean isOpen() {
        return indicatorSwitch.isChecked();
    }

    public void setIndicatorText(CharSequence text) {
        indicatorText.setText(text);
    }

    /**
     * Takes a color resource id, not a resolved color value.
     */
    public void setIndicatorTextColor(int colorRes) {
        indicatorText.setTextColor(getResources().getColor(colorRes));
    }

    public void setIndicatorTextSize(int dimenRes) {
        // getDimension returns pixels, hence COMPLEX_UNIT_PX, so the size is not scaled again as
        // sp.
        indicatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenRes));
    }

    public void setIndicatorSwitchLayoutHeight(int height) {
        // Changes the root of the inflated layout, not this view itself; the height is in pixels.
        ViewGroup.LayoutParams params = getChildAt(0).getLayoutParams();
        params.height = height;
        getChildAt(0).setLayoutParams(params);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // CompoundButton calls this listener whenever setChecked changes the state, so setOpen
        // triggers it too.
        indicatorSwitch.setOnCheckedChangeListener(listener);
    }

    public View getSwitchLayout() {
        return switchLayout;
    }
}
