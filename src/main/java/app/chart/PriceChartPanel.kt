/*
 * Supplies the detail-column id lists for this panel, each a DetailLabels IntArray built on first
 * read. buildColumns picks one by chart type index, sub-type index and isFive, and initModel
 * returns the full 16-id list. The routing matches the other panels in this package. It checks the
 * tick list first, then the day or five-day list for type 2, then the minute or week list for
 * types 1 and below, and otherwise returns the full list.
 */
package app.chart

import quote.detail.DetailCallbacks
import quote.detail.DetailLabels
import kotlin.lazy as qep

class PriceChartPanel : DetailCallbacks {
    private val initialIdsLazy = qep {
        // The minute (7) and week (9) lists split these 16 ids with none shared, as do the day
        // (10) and five-day (6) lists. The tick list reorders all 16, so keep these lists in step
        // when an id is added.
        intArrayOf(
            DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.os, DetailLabels.premium,
            DetailLabels.call, DetailLabels.lastTrading, DetailLabels.lotSize, DetailLabels.gearing,
            DetailLabels.entRatio, DetailLabels.outsQty, DetailLabels.breakeven, DetailLabels.spotVsCall,
            DetailLabels.convPrice, DetailLabels.strike, DetailLabels.inOut, DetailLabels.maturity
        )
    }

    private val minuteIdsLazy = qep { intArrayOf(DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.os, DetailLabels.premium, DetailLabels.call, DetailLabels.lastTrading, DetailLabels.lotSize) }

    private val dayIdsLazy = qep {
        intArrayOf(
            DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.os, DetailLabels.premium,
            DetailLabels.call, DetailLabels.lastTrading, DetailLabels.lotSize, DetailLabels.convPrice,
            DetailLabels.outsQty, DetailLabels.maturity
        )
    }

    private val weekIdsLazy = qep {
        intArrayOf(
            DetailLabels.gearing, DetailLabels.entRatio, DetailLabels.outsQty, DetailLabels.inOut,
            DetailLabels.convPrice, DetailLabels.strike, DetailLabels.breakeven, DetailLabels.spotVsCall,
            DetailLabels.maturity
        )
    }

    private val tickIdsLazy = qep {
        intArrayOf(
            DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.os, DetailLabels.premium, DetailLabels.call,
            DetailLabels.spotVsCall, DetailLabels.breakeven, DetailLabels.entRatio, DetailLabels.gearing,
            DetailLabels.lastTrading, DetailLabels.lotSize, DetailLabels.strike, DetailLabels.inOut,
            DetailLabels.outsQty, DetailLabels.convPrice, DetailLabels.maturity
        )
    }

    private val fiveDayIdsLazy = qep { intArrayOf(DetailLabels.gearing, DetailLabels.entRatio, DetailLabels.strike, DetailLabels.inOut, DetailLabels.breakeven, DetailLabels.spotVsCall) }

    private fun minuteIds() = minuteIdsLazy.value
    private fun dayIds() = dayIdsLazy.value
    private fun weekIds() = weekIdsLazy.value
    override fun initModel() = initialIdsLazy.value
    private fun fiveDayIds() = fiveDayIdsLazy.value
    private fun tickIds() = tickIdsLazy.value

    // Chooses the column id set for the given chart type and sub-type
    override fun buildColumns(fenshiTypeIndex: Int, subTypeIndex: Int, isFive: Boolean): IntArray {
        if (fenshiTypeIndex == 3 && subTypeIndex == 10) return tickIds()
        if (fenshiTypeIndex == 2) { if (!isFive) return dayIds(); return fiveDayIds() }
        // For example, (0, 10, true) returns the week list, because the sub-type only matters when
        // the type is 3.
        if (fenshiTypeIndex <= 1) { if (!isFive) return minuteIds(); return weekIds() }
        return initModel()
    }
}
