/*
 * Null-tolerant wrapper over a StateLayout: create wraps a possibly null layout, and each show
 * method switches it to one state view, or does nothing when it is null.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.views.state.StateLayout;

public class StateLayoutController
{

    private final StateLayout layout;

    private StateLayoutController(StateLayout layout) {
        this.layout = layout;
    }

    public static StateLayoutController create(StateLayout layout) {
        return new StateLayoutController(layout);
    }

    public void showSuccess() {
        // The null check lets screens without a state layout make the same calls safely.
        if (layout != null) {
            layout.showSuccessView();
        }
    }

    public void showLoading() {
        if (layout != null) {
            layout.showLoadingView();
        }
    }

    public void showEmpty() {
        if (layout != null) {
            layout.showEmptyView();
        }
    }

    public void showTimeout() {
        if (layout != null) {
            layout.showTimeoutView();
        }
    }

    public void showError() {
        if (layout != null) {
            layout.showErrorView();
        }
    }
}
