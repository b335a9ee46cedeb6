/*
 * Lets chain pages read and post the screen's shared values through an interface, without
 * depending on the concrete ViewModel. Every value is a MutableLiveData, so pages can write as
 * well as observe.
 */
package com.fentalor.stock.module.option.fragment

import androidx.lifecycle.MutableLiveData
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo

/**
 * What an option chain page shares with its host: the underlying and its quote, the chosen
 * maturity (yyyyMMdd) and period type, and the chain length (0: every strike).
 */
interface IOptionViewModel {
    val maturityDateLiveData: MutableLiveData<Long>
    val maturityPeriodTypeLiveData: MutableLiveData<Int>
    val optionChainLen: MutableLiveData<Int>
    val optionRelatedQuote: MutableLiveData<QuoteInfo>
    val optionRelatedStock: MutableLiveData<Stock>
}
