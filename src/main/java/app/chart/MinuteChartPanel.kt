/*
 * Supplies the detail-column id lists for this panel. It holds six IntArrays of DetailLabels ids,
 * each built on first use. buildColumns chooses one of them from the chart type index, sub-type
 * index and isFive flag, and initModel returns the full list. The minute and week lists together
 * hold exactly the twelve ids of the initial list with none shared, and the day and five-day lists
 * do the same. So an id added to the initial list belongs in one list of each pair.
 */
package app.chart

import quote.detail.DetailCallbacks
import quote.detail.DetailLabels
import kotlin.lazy as qep

class MinuteChartPanel : DetailCallbacks {
    /**
     * This is the full twelve-id list, and the tick list holds the same ids in a different order.
     */
    private val initialIdsLazy = qep { intArrayOf(DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.os, DetailLabels.upperStrike, DetailLabels.lowerStrike, DetailLabels.lastTrading, DetailLabels.lotSize, DetailLabels.entRatio, DetailLabels.outsQty, DetailLabels.toUpperStrike, DetailLabels.toLowerStrike, DetailLabels.maturity) }

    private val minuteIdsLazy = qep { intArrayOf(DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.os, DetailLabels.lotSize) }

    private val dayIdsLazy = qep { intArrayOf(DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.os, DetailLabels.upperStrike, DetailLabels.lowerStrike, DetailLabels.lastTrading, DetailLabels.lotSize) }

    private val weekIdsLazy = qep {
        intArrayOf(
            DetailLabels.entRatio, DetailLabels.outsQty, DetailLabels.upperStrike, DetailLabels.toUpperStrike,
            DetailLabels.lowerStrike, DetailLabels.toLowerStrike, DetailLabels.lastTrading, DetailLabels.maturity
        )
    }

    private val tickIdsLazy = qep {
        intArrayOf(
            DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.os, DetailLabels.outsQty, DetailLabels.upperStrike,
            DetailLabels.toUpperStrike, DetailLabels.lowerStrike, DetailLabels.toLowerStrike, DetailLabels.entRatio,
            DetailLabels.lastTrading, DetailLabels.lotSize, DetailLabels.maturity
        )
    }

    private val fiveDayIdsLazy = qep { intArrayOf(DetailLabels.entRatio, DetailLabels.outsQty, DetailLabels.toUpperStrike, DetailLabels.toLowerStrike, DetailLabels.maturity) }

    private fun minuteIds() = minuteIdsLazy.value
    private fun dayIds() = dayIdsLazy.value
    private fun weekIds() = weekIdsLazy.value
    override fun initModel() = initialIdsLazy.value
    private fun fiveDayIds() = fiveDayIdsLazy.value
    private fun tickIds() = tickIdsLazy.value

    // Chooses the column id set for the given chart type and sub-type
    override fun buildColumns(fenshiTypeIndex: Int, subTypeIndex: Int, isFive: Boolean): IntArray {
        // This check runs first, so type 3 with sub-type 10 gets the tick list. Type 3 with any
        // other sub-type falls through to the initial list.
        if (fenshiTypeIndex == 3 && subTypeIndex == 10) return tickIds()
        if (fenshiTypeIndex == 2) { if (!isFive) return dayIds(); return fiveDayIds() }
        if (fenshiTypeIndex <= 1) { if (!isFive) return minuteIds(); return weekIds() }
        return initModel()
    }
}
