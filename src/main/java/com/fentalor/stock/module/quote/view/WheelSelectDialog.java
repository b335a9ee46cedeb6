/*
 * Shows the items as a single-choice alert dialog on the given activity; a tap closes it and hands
 * the tapped position to the callback.
 */
package com.fentalor.stock.module.quote.view;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.function.Consumer;

/**
 * Picks one of a list of texts (e.g. report periods); the picked index goes to the callback.
 */
public class WheelSelectDialog {
    private final Activity activity;
    private final Consumer<Integer> callback;

    public WheelSelectDialog(Activity activity, Consumer<Integer> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * checked is the position shown as selected; -1 selects none.
     */
    public void show(List<String> items, int checked) {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items.toArray(new String[0]), checked, (dialog, which) -> {
                    // Dismissing first means the dialog is gone when the callback runs; leaving
                    // the dialog without a tap never calls the callback.
                    dialog.dismiss();
                    callback.accept(which);
                })
                .show();
    }
}
