/*
 * Holds the shared state of the time-sharing day picker: the day labels offered, the index
 * checked, and an event posted to close it.
 */
package com.fentalor.stock.module.quote.stockquote.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The time-sharing day picker of a detail page: the days offered, the one checked, its closing.
 */
class TimeShareModel : ViewModel() {

    val timeShareDate = MutableLiveData<List<String>>()

    val checkedIndex = MutableLiveData<Int>()

    val dismissEvent = MutableLiveData<Any?>()
}
