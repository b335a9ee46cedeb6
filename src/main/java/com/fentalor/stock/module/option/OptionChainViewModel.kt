/*
 * Implements the page contract with one MutableLiveData per value, each created empty, so an
 * observer gets no callback for a value until the host or a page first posts it.
 */
package com.fentalor.stock.module.option

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.option.fragment.IOptionViewModel
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo

/**
 * OptionChainActivity's state, shared with its call and put pages.
 */
class OptionChainViewModel : ViewModel(), IOptionViewModel {
    override val maturityDateLiveData = MutableLiveData<Long>()
    override val maturityPeriodTypeLiveData = MutableLiveData<Int>()
    override val optionChainLen = MutableLiveData<Int>()
    override val optionRelatedQuote = MutableLiveData<QuoteInfo>()
    override val optionRelatedStock = MutableLiveData<Stock>()
}
