/*
 * Switches a FrameLayout between its inflated children and three state views it builds itself: a
 * spinner, an empty text, and an error text that also serves for timeouts. The state views are
 * created in the constructor but added only in onFinishInflate, after the XML children, and show()
 * toggles visibility so that exactly one state view, or else all the other children, is visible.
 * Error and timeout messages are resource ids kept in fields and written into the error text each
 * time it is shown; a tap on that text calls the reload listener if one is set.
 */
package com.fentalor.stock.views.state;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * Shows its content (the views given in the layout) or, in its place, the loading spinner, the
 * empty text, or the error or timeout text, which reloads when tapped.
 */
public class StateLayout extends FrameLayout {

    private final ProgressBar loadingView;
    private final TextView emptyTextView;
    private final TextView errorTextView;
    /**
     * May stay null, and the error view's click handler then does nothing.
     */
    private OnReloadListener reloadListener;

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        emptyTextView = stateText(context, R.string.state_empty);
        errorTextView = stateText(context, R.string.state_error);
        errorTextView.setOnClickListener(v -> {
            if (reloadListener != null) {
                reloadListener.onReload();
            }
        });
    }

    private static TextView stateText(Context context, int text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(context.getColor(R.color.dark_third_text_color));
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the XML children, so they draw above the content and are centred in the
        // frame.
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(emptyTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(errorTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts on the content, with every state view gone.
        showSuccessView();
    }

    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are matched by identity, so any other child counts as content.
            boolean isState = child == loadingView || child == emptyTextView || child == errorTextView;
            // With null, the content children become visible and the state views gone; otherwise
            // only the given state view is visible and all content is hidden.
            child.setVisibility((state == null ? !isState : child == state) ? VISIBLE : GONE);
        }
    }

    public void showSuccessView() {
        show(null);
    }

    public void showLoadingView() {
        show(loadingView);
    }

    public void showEmptyView() {
        show(emptyTextView);
    }

    public void showErrorView() {
        // Rewritten on every show, because showTimeoutView puts a different text into the same
        // view.
        errorTextView.setText(errorText);
        show(errorTextView);
    }

    public void showTimeoutView() {
        errorTextView.setText(timeoutText);
        show(errorTextView);
    }

    /**
     * The height of the empty and error texts (their text is centred in it).
     */
    public void setStateHeight(int height) {
        // Needs the views that onFinishInflate adds, because before that they have no layout
        // params.
        emptyTextView.getLayoutParams().height = height;
        errorTextView.getLayoutParams().height = height;
        requestLayout();
    }

    public TextView getEmptyTextView() {
        return emptyTextView;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        reloadListener = listener;
    }

    public interface OnReloadListener {
        void onReload();
    }

    /**
     * Field initializers run before the constructor body, so this holds its default despite its
     * place below the constructor.
     */
    private int errorText = R.string.state_error;

    private int timeoutText = R.string.state_timeout;

    public void setEmptyText(int text) {
        emptyTextView.setText(text);
    }

    public void setErrorText(int text) {
        // Takes effect at the next showErrorView; an error already on screen keeps its text.
        errorText = text;
    }

    public void setTimeoutText(int text) {
        timeoutText = text;
    }

    public void setEmptySrc(int drawable) {
        // Places the drawable above the text, and 0 removes it.
        emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
    }

    public void setErrorSrc(int drawable) {
        errorTextView.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
    }

    /**
     * The empty state's view (its text has the id tv_empty).
     */
    public View getEmptyView() {
        // The id is set as a side effect of each call, so before the first call the view carries
        // no such id.
        emptyTextView.setId(R.id.tv_empty);
        return emptyTextView;
    }
}
