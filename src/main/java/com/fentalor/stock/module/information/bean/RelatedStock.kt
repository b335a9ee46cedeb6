package com.fentalor.stock.module.information.bean

/**
 * A stock a news is about: exchange (market), code, id (market + code), its name and its change in
 * hundredths of a percent.
 */
class RelatedStock(
    var exchange: String? = null,
    var code: String? = null,
    var id: String? = null,
    var stockName: String? = null,
    var chg: Double = 0.0
)
