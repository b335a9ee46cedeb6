/*
 * Supplies the detail-column id lists for this panel and fills two detail items from a QuoteInfo.
 * Six IntArrays of DetailLabels ids are each built on first use and then reused. Every call
 * therefore returns the same array instance, and a caller that writes into one changes what later
 * calls get. buildColumns routes on the chart type index, sub-type index and isFive flag, and
 * initModel returns the full 21-id list.
 */
package app.chart

import com.yx.quote.domainmodel.model.quote.QuoteInfo
import quote.detail.DetailCallbacks
import quote.detail.DetailItem
import quote.detail.DetailLabels
import kotlin.lazy as qep
import formatter.ColorUtils

class PankouChartPanel : DetailCallbacks {
    /**
     * This list holds all 21 ids, and the tick list has the same ids reordered. The minute (6) and
     * week (15) lists split these ids with none shared, and so do the day (14) and five-day (7)
     * lists.
     */
    private val initialIdsLazy = qep {
        intArrayOf(
            DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.turnover, DetailLabels.high52w,
            DetailLabels.low52w, DetailLabels.netPs, DetailLabels.lotSize, DetailLabels.premium,
            DetailLabels.assetTotal, DetailLabels.amplitude, DetailLabels.volRatio, DetailLabels.rateRatio,
            DetailLabels.dividend, DetailLabels.divYield, DetailLabels.peTtm, DetailLabels.peStatic,
            DetailLabels.pb, DetailLabels.totalShare, DetailLabels.circShares, DetailLabels.circCap,
            DetailLabels.mktCap
        )
    }

    private val minuteIdsLazy = qep { intArrayOf(DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.high52w, DetailLabels.low52w, DetailLabels.netPs, DetailLabels.lotSize) }

    private val dayIdsLazy = qep {
        intArrayOf(
            DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.high52w, DetailLabels.low52w,
            DetailLabels.netPs, DetailLabels.premium, DetailLabels.lotSize, DetailLabels.dividend,
            DetailLabels.divYield, DetailLabels.circShares, DetailLabels.circCap, DetailLabels.totalShare,
            DetailLabels.volRatio, DetailLabels.rateRatio
        )
    }

    private val weekIdsLazy = qep {
        intArrayOf(
            DetailLabels.premium, DetailLabels.assetTotal, DetailLabels.peTtm, DetailLabels.peStatic,
            DetailLabels.pb, DetailLabels.dividend, DetailLabels.divYield, DetailLabels.mktCap,
            DetailLabels.totalShare, DetailLabels.circShares, DetailLabels.circCap, DetailLabels.amplitude,
            DetailLabels.turnover, DetailLabels.volRatio, DetailLabels.rateRatio
        )
    }

    private val tickIdsLazy = qep {
        intArrayOf(
            DetailLabels.sumTrade, DetailLabels.vol, DetailLabels.high52w, DetailLabels.low52w, DetailLabels.netPs,
            DetailLabels.premium, DetailLabels.assetTotal, DetailLabels.turnover, DetailLabels.amplitude,
            DetailLabels.lotSize, DetailLabels.volRatio, DetailLabels.rateRatio, DetailLabels.dividend,
            DetailLabels.divYield, DetailLabels.peTtm, DetailLabels.peStatic, DetailLabels.pb,
            DetailLabels.totalShare, DetailLabels.circShares, DetailLabels.circCap, DetailLabels.mktCap
        )
    }

    private val fiveDayIdsLazy = qep { intArrayOf(DetailLabels.turnover, DetailLabels.amplitude, DetailLabels.assetTotal, DetailLabels.peTtm, DetailLabels.peStatic, DetailLabels.pb, DetailLabels.mktCap) }

    private fun minuteIds() = minuteIdsLazy.value
    private fun dayIds() = dayIdsLazy.value
    private fun weekIds() = weekIdsLazy.value
    override fun initModel() = initialIdsLazy.value
    private fun fiveDayIds() = fiveDayIdsLazy.value
    private fun tickIds() = tickIdsLazy.value

    // Chooses the column id set for the given chart type and sub-type
    override fun buildColumns(fenshiTypeIndex: Int, subTypeIndex: Int, isFive: Boolean): IntArray {
        // Type 3 with sub-type 10 is the only tick case. For example, (3, 4, false) reaches none
        // of the branches and returns the full list. (2, 10, true) returns the five-day list,
        // because the sub-type is only read for type 3.
        if (fenshiTypeIndex == 3 && subTypeIndex == 10) return tickIds()
        if (fenshiTypeIndex == 2) { if (!isFive) return dayIds(); return fiveDayIds() }
        // Any index of 1 or below, negatives included, takes this branch.
        if (fenshiTypeIndex <= 1) { if (!isFive) return minuteIds(); return weekIds() }
        return initModel()
    }

    /**
     * Both the text and the color come from ColorUtils, with info passed as is and possibly null.
     * bindDividend below sets only the text.
     */
    override fun bindPremium(info: QuoteInfo?, pankouData: DetailItem) { pankouData.setValueText(ColorUtils.premiumText(info)); pankouData.setValueColor(ColorUtils.premiumColor(info)) }
    override fun bindDividend(info: QuoteInfo?, pankouData: DetailItem) { pankouData.setValueText(ColorUtils.dividendText(info)) }
}
