/*
 * Builds a hot stock's key by concatenating its market and symbol.
 */
package welmevan

import com.yx.basic.model.optstock.api.response.OptWelmeVanResponse

fun OptWelmeVanResponse.HotStocksBean.symbolKey(): String {
    return market + symbol
}
