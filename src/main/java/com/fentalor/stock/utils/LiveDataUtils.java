/*
 * Returns the given MutableLiveData unchanged, only upcast to LiveData, so the owner's later
 * setValue calls still reach observers.
 */
package com.fentalor.stock.utils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class LiveDataUtils {

    private LiveDataUtils() {
    }

    /**
     * The same live data, typed so its holders' readers cannot set it.
     */
    public static <T> LiveData<T> readOnly(MutableLiveData<T> data) {
        return data;
    }
}
