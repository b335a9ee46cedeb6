/*
 * Callback for the result of a started activity, typed to the starting BaseActivity subclass so
 * the listener can use it without casting.
 */
package com.yx.basic.base;

import android.content.Intent;

/**
 * Receives the result of an activity started with BaseActivity.startActivityForResult(Intent,
 * OnActivityResultListener), together with the activity that started it.
 */
public interface OnActivityResultListener<A extends BaseActivity> {
    void onActivityResult(A activity, int requestCode, int resultCode, Intent data);
}
