/*
 * Holds static dialog helpers for the login screens; the private constructor keeps the class from
 * being instantiated.
 */
package com.fentalor.stock.module.user.login;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.yx.basic.utils.log.YXLog;

import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Dialogs of the login screens.
 */
public final class LoginDialogs {

    private static final String TAG = "LoginDialogs";

    private LoginDialogs() {
    }

    /**
     * Lists the options; the one tapped goes to the consumer and the dialog closes.
     */
    public static void showSelectDialog(Activity activity, List<String> options, Consumer<String> onSelected) {
        // setItems needs CharSequences, so the list is copied into an array, and which, the tapped
        // index, reads back the same string. RxJava's Consumer may throw any Throwable, which the
        // click listener cannot pass on, so a throwing consumer is only logged.
        new AlertDialog.Builder(activity)
                .setItems(options.toArray(new CharSequence[0]), (dialog, which) -> {
                    try {
                        onSelected.accept(options.get(which));
                    } catch (Throwable e) {
                        YXLog.e(TAG, e);
                    }
                })
                .show();
    }
}
