package com.fentalor.stock.utils

/**
 * List helpers.
 */
object ListUtil {

    @JvmStatic
    fun <T> removeWhere(list: MutableList<T>, predicate: (T) -> Boolean) {
        list.removeAll { predicate(it) }
    }
}
