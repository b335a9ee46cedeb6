/*
 * Relays scrolling to one listener. onTouchEvent tracks whether a finger is down, and
 * onScrollChanged passes that flag with each scroll, so a listener can tell dragging from flinging
 * or programmatic scrolls.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each scroll, whether a finger is on it, and when it stops.
 */
public class ObservableScrollView extends ScrollView {

    private OnScrollListener listener;
    private boolean touching;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Down and move set the flag. Up or cancel clears it and reports the stop with that
        // action; this happens when the finger lifts, even if a fling goes on.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!touching && listener != null) {
            listener.onScrollStopped(this, action);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onScrollChanged(this, touching, x, y, oldX, oldY);
        }
    }

    public interface OnScrollListener {
        void onScrollChanged(ObservableScrollView scrollView, boolean isTouching, int x, int y, int oldX, int oldY);

        /**
         * type: the touch action that ended the scroll.
         */
        void onScrollStopped(ObservableScrollView scrollView, int type);
    }
}
