/*
 * Holds the intraday-margin rows for the list screen and publishes them through one LiveData.
 * setAllData keeps the server rows in all, and sort keeps the mode. Both rebuild the shown list
 * from all through publish, so the server order is never lost. updateRange asks for quotes for the
 * rows in view, writes each answer into its row and re-posts the current list so observers rebind.
 */
package com.fentalor.stock.module.quote.optional.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.log.YXLog
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The intraday-margin list: the server's rows, shown in their order or sorted by the lowest
 * balance (1 descending, 2 ascending), with the quotes of the rows in view.
 */
class IntraDayStockVM : ViewModel() {

    private val data = MutableLiveData<MutableList<DailyMarginStockResp>>()
    private var all: List<DailyMarginStockResp> = emptyList()
    /**
     * 0 keeps the server order, and any value other than 1 or 2 does the same.
     */
    private var sortMode = 0
    private var quoteRequest: Disposable? = null

    fun dataLiveData(): LiveData<MutableList<DailyMarginStockResp>> = data

    fun setAllData(list: List<DailyMarginStockResp>?) {
        all = list ?: emptyList()
        publish()
    }

    /**
     * Only the shown list is emptied; all stays, so a later sort or setAllData shows the rows
     * again.
     */
    fun showEmpty() {
        data.value = mutableListOf()
    }

    fun sort(mode: Int) {
        sortMode = mode
        publish()
    }

    private fun publish() {
        data.value = when (sortMode) {
            // A fresh list each time: for balances 5, 9 and 1, mode 1 gives 9, 5, 1 and mode 2
            // gives 1, 5, 9; equal balances keep the server order.
            1 -> all.sortedByDescending { it.lowLimitBalance }
            2 -> all.sortedBy { it.lowLimitBalance }
            else -> all
        }.toMutableList()
    }

    /**
     * Asks the quotes of the rows in view; they show once they come.
     */
    fun updateRange(subList: List<DailyMarginStockResp>, fullList: List<DailyMarginStockResp>) {
        // A copy that holds the same row objects, so answers are matched against the rows asked
        // for even if the caller's list changes.
        val rows = subList.toList()
        val stocks = rows.map { Stock.newStock(it.lowerMarket, it.stockCode) }
        // The previous request is dropped first, so only the latest range's answers land.
        quoteRequest?.dispose()
        quoteRequest = QuoteModelHelper.getQuoteManager()
            .requestStream(QuoteManager.buildRealtimeStream(stocks, 1, 0))
            .subscribe({ stream ->
                if (stream.isSuccessed) {
                    for (info in stream.infos) {
                        // The quote goes onto the row object itself; when two rows share a stock,
                        // only the first gets it.
                        rows.firstOrNull { Stock.newStock(it.lowerMarket, it.stockCode) == info.stock }?.quote = info
                    }
                    // The same list is reassigned so observers run again and read the new quotes;
                    // LiveData needs this on the main thread.
                    data.value = data.value
                }
            }, { YXLog.e(TAG, it) })
    }

    override fun onCleared() {
        quoteRequest?.dispose()
    }

    companion object {
        private const val TAG = "IntraDayStockVM"
    }
}
