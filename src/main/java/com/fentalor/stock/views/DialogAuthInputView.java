/*
 * An AuthInputView that only swaps the layout it inflates; all input behaviour comes from
 * AuthInputView.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.R;

/**
 * The input of the password dialogs: an AuthInputView in a filled grey box.
 */
public class DialogAuthInputView extends AuthInputView {

    public DialogAuthInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Names this subclass's layout in place of the parent's.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.view_dialog_auth_input;
    }
}
