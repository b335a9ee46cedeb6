/*
 * An AuthInputView subclass whose own layout adds an area code field beside the number field. Its
 * accessors read and set the area code and expose that field and the parent's clear icon.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.fentalor.stock.R;

/**
 * A phone input: the area code (852 until set) before the number field of an AuthInputView.
 */
public class PhoneInputView extends AuthInputView {

    private final EditText areaCodeEt;

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must hold a view with id area_code_et, or this field stays null.
        areaCodeEt = findViewById(R.id.area_code_et);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_phone_input;
    }

    public String getAreaCode() {
        return areaCodeEt.getText().toString().trim();
    }

    public void setAreaCode(String areaCode) {
        areaCodeEt.setText(areaCode);
    }

    public View getAreaCodeContainer() {
        // The container handed out is the area code field itself, not a parent view.
        return areaCodeEt;
    }

    public View getClearView() {
        return getClearIv();
    }
}
