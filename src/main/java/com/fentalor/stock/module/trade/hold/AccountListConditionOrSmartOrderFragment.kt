/*
 * Lists each account card's smart orders or its condition orders, one per line, as the "smart"
 * argument chooses.
 */
package com.fentalor.stock.module.trade.hold

import com.fentalor.stock.R
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.views.recycler.inject.IViewInjector

/**
 * The account cards by their condition orders, or by their smart orders (argument "smart").
 */
class AccountListConditionOrSmartOrderFragment : BaseAccountListFragment() {

    /**
     * False when no arguments are set, so the list falls back to condition orders.
     */
    fun isSmartOrder(): Boolean = arguments?.getBoolean("smart") == true

    fun isConditionOrder(): Boolean = !isSmartOrder()

    override fun getAccountItemLayout(): Int = R.layout.item_account_list

    override fun bindAccountItem(item: AssetAccount, injector: IViewInjector) {
        val orders = if (isSmartOrder()) item.holdAssetItem?.smartOrders else item.holdAssetItem?.conditionOrders
        // The total is blanked because this list shares the holdings list's item layout.
        injector.text(R.id.tv_account_total, "")
        injector.text(R.id.tv_holdings, orders?.joinToString("\n") ?: "")
    }

}
