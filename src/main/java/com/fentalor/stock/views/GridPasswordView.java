/*
 * Mirrors a hidden EditText into six TextView cells from the inflated layout. Every edit runs the
 * text watcher, whether it is typed or comes from setPassword or clearPassword. The watcher
 * redraws all cells with refreshCells and then tells the listener. The background setters redraw
 * at once. Tapping the view focuses the field and asks for the soft keyboard, so the cells
 * themselves never take input.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * A six-digit PIN entry: six cells over a hidden number field. Each typed digit shows as a dot,
 * or as the digit itself with app:gpvPasswordVisible (an SMS code); the next cell to fill takes
 * the focus background. The listener hears every change and the sixth digit.
 */
public class GridPasswordView extends FrameLayout {

    private static final int LENGTH = 6;

    /**
     * onTextChanged on every change; onInputFinish once six digits are in.
     */
    public interface PasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private final EditText inputView;
    private final TextView[] cells = new TextView[LENGTH];
    /**
     * Read once from the styled attributes in the constructor and fixed after that.
     */
    private final boolean passwordVisible;
    private int focusBg = R.drawable.grid_password_focus_bg;
    private int normalBg = R.drawable.grid_password_normal_bg;
    private PasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_grid_password, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridPasswordView);
        passwordVisible = a.getBoolean(R.styleable.GridPasswordView_gpvPasswordVisible, false);
        a.recycle();
        inputView = findViewById(R.id.gpv_input);
        LinearLayout cellLayout = findViewById(R.id.gpv_cells);
        for (int i = 0; i < LENGTH; i++) {
            // The layout's gpv_cells group must have at least six TextView children, and its first
            // six are taken in order as the cells.
            cells[i] = (TextView) cellLayout.getChildAt(i);
        }
        inputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                // Cells are redrawn whether or not a listener is set.
                refreshCells();
                if (listener != null) {
                    listener.onTextChanged(psw);
                    // Fires on every change that leaves exactly six characters, including a
                    // six-digit setPassword, so it can fire more than once for one entry.
                    if (psw.length() == LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
        setOnClickListener(v -> forceInputViewGetFocus());
        // First draw: with empty text every cell is blank and cell 0 takes focusBg.
        refreshCells();
    }

    public void setOnPasswordChangedListener(PasswordChangedListener listener) {
        this.listener = listener;
    }

    public void setFocusBg(int drawableRes) {
        focusBg = drawableRes;
        refreshCells();
    }

    public void setNormalBg(int drawableRes) {
        normalBg = drawableRes;
        refreshCells();
    }

    public String getPassword() {
        return inputView.getText().toString();
    }

    public void setPassword(String password) {
        inputView.setText(password);
        // Puts the cursor at the end so that further typing appends.
        inputView.setSelection(inputView.length());
    }

    public void clearPassword() {
        inputView.setText("");
    }

    public void forceInputViewGetFocus() {
        inputView.requestFocus();
        // showSoftInput needs the field focused first, which is why requestFocus comes before it.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void forceInputViewClearFocus() {
        inputView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    private void refreshCells() {
        String psw = inputView.getText().toString();
        for (int i = 0; i < LENGTH; i++) {
            String cell = i < psw.length() ? (passwordVisible ? String.valueOf(psw.charAt(i)) : "\u25CF") : "";
            cells[i].setText(cell);
            // The focus cell is the next one to fill, clamped to the last: with "12", cell 2 takes
            // focusBg; with six digits, cell 5 keeps it.
            cells[i].setBackgroundResource(i == Math.min(psw.length(), LENGTH - 1) ? focusBg : normalBg);
        }
    }
}
