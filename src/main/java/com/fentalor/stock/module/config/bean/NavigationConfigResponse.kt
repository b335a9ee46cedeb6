package com.fentalor.stock.module.config.bean

/**
 * The server's navigation config: the function map (feature code to on/off) that drives every
 * Feature check, with the version it was published under.
 */
data class NavigationConfigResponse(
    val version: Int = 0,
    val function: MutableMap<String, Boolean> = mutableMapOf(),
)
