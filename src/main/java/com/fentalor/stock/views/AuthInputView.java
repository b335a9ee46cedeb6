/*
 * Inflates a box, an EditText and a clear icon, then applies three XML attributes to the EditText.
 * A text watcher and a focus listener both call updateClearIv, so the icon shows only while the
 * field has focus and text. goneClearIv sets a flag that overrides both for good. The error border
 * is the box's activated state.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentalor.stock.R;

/**
 * A bordered input with a clear button, shown while the field has focus and text. The border
 * turns red on showErrorBorder until resetBorder. Takes android:hint, android:inputType and
 * android:maxLength.
 */
public class AuthInputView extends FrameLayout {

    /**
     * Told after every change of the text.
     */
    public interface AfterTextChangeListener {
        void afterTextChanged(Editable s);
    }

    private final View boxView;
    private final EditText editText;
    private final ImageView clearIv;
    private AfterTextChangeListener afterTextChangeListener;
    private boolean clearIvGone;

    public AuthInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutId is called from this constructor. A subclass override runs before the
        // subclass's own fields are set, so it must not read them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        boxView = findViewById(R.id.auth_input_box);
        editText = findViewById(R.id.auth_input_et);
        clearIv = findViewById(R.id.auth_input_clear_iv);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AuthInputView);
        editText.setHint(a.getText(R.styleable.AuthInputView_android_hint));
        // TYPE_NULL means the attribute was absent, so the layout's own input type is kept.
        int inputType = a.getInt(R.styleable.AuthInputView_android_inputType, InputType.TYPE_NULL);
        if (inputType != InputType.TYPE_NULL) {
            editText.setInputType(inputType);
        }
        // The default is -1 when the attribute is absent, and zero or less adds no limit. With
        // maxLength 6, typing stops at six characters.
        int maxLength = a.getInt(R.styleable.AuthInputView_android_maxLength, -1);
        if (maxLength > 0) {
            // Replaces any filters the layout set on the EditText.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        a.recycle();
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The icon is updated before the listener is told, and the listener also hears the
                // empty text left by the clear button.
                updateClearIv();
                if (afterTextChangeListener != null) {
                    afterTextChangeListener.afterTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> updateClearIv());
        // Setting empty text goes through the watcher, so the icon hides itself and the listener
        // is told.
        clearIv.setOnClickListener(v -> editText.setText(""));
        // Sets the starting state; with no focus yet, the icon starts hidden.
        updateClearIv();
    }

    protected int getLayoutId() {
        return R.layout.view_auth_input;
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getClearIv() {
        return clearIv;
    }

    /**
     * The text without surrounding spaces.
     */
    public String getInputString() {
        // "  123 " gives "123". Only the ends are trimmed; inner spaces stay.
        return editText.getText().toString().trim();
    }

    public void setAfterTextChangeListener(AfterTextChangeListener listener) {
        this.afterTextChangeListener = listener;
    }

    public void setHintText(int resId) {
        editText.setHint(resId);
    }

    public void showErrorBorder() {
        boxView.setActivated(true);
    }

    public void resetBorder() {
        boxView.setActivated(false);
    }

    /**
     * Hides the clear button for good, as for a field that may not be edited.
     */
    public void goneClearIv() {
        clearIvGone = true;
        updateClearIv();
    }

    /**
     * Focuses the field and asks for the keyboard.
     */
    public void forceInputViewGetFocus() {
        // Focusability is turned on first because requestFocus does nothing on a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is only a request, so the system may still keep the keyboard hidden.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void updateClearIv() {
        boolean show = !clearIvGone && editText.hasFocus() && editText.length() > 0;
        clearIv.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
