/*
 * Holds one news of a type's list. The stock properties are computed on every read from the first
 * related stock and give null, or 0 for the change, when there is none.
 */
package com.fentalor.stock.module.information.bean

import com.yx.basic.utils.Utils
import com.yx.quote.domainmodel.model.Stock

/**
 * A news of a type's list; its stock is the first related stock. createdTime is written
 * "yyyy-MM-dd HH:mm:ss".
 */
class NewsItem(
    var id: String? = null,
    var titleForLang: String? = null,
    var bannerUrl: String? = null,
    var source: String? = null,
    var createdTime: String? = null,
    var relatedStocksList: List<RelatedStock>? = null
) {
    val stockName: String?
        get() = relatedStocksList?.firstOrNull()?.stockName

    /**
     * chg is in hundredths of a percent: 250.0 gives 2.5, and a missing stock gives 0.0.
     */
    val stockChgValue: Double
        get() = (relatedStocksList?.firstOrNull()?.chg ?: 0.0) / 100.0

    val stockChg: String
        get() = Utils.reBuildNumWidthSign(2, stockChgValue) + "%"

    val stock: Stock?
        get() = relatedStocksList?.firstOrNull()?.let { Stock.newStock(it.exchange, it.code, it.stockName) }
}
