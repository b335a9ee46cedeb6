/*
 * Binds each account card's total and its holdings, filtered by the user's position choice. When
 * some holdings are left out, an AssetCardHidden row goes first.
 */
package com.fentalor.stock.module.trade.hold

import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.views.recycler.inject.IViewInjector
import java.util.Locale

/**
 * The account cards by their holdings: the summary of all assets, then each account's total and
 * positions (hidden as the user chose).
 */
class AccountListFragment : BaseAccountListFragment() {

    override fun getAccountItemLayout(): Int = R.layout.item_account_list

    override fun bindAccountItem(item: AssetAccount, injector: IViewInjector) {
        val asset = item.holdAssetItem
        // A card without loaded assets shows "0.00 " with an empty currency.
        injector.text(R.id.tv_account_total, String.format(Locale.ROOT, "%.2f %s", asset?.totalAsset ?: 0.0, asset?.currency ?: ""))
        injector.text(R.id.tv_holdings, asset?.holdInfos?.filter(::shows)?.joinToString("\n") {
            String.format(Locale.ROOT, "%s %s x %d", it.stockCode, it.stockName, it.quantity)
        } ?: "")
    }

    /**
     * With code "100", a holding of market value 99.5 is dropped and one of 100 is kept. Any other
     * code keeps all holdings unless hidden is set.
     */
    private fun shows(info: AssetsResponse.HoldInfo) = !hidden && (viewModel.positionCode != "100" || info.marketValue >= 100)

    override fun onAccountsLoaded(data: MutableList<Any?>) {
        // Through the == true check, a card whose holdings list is null counts as hiding nothing.
        if (hidden || data.any { it is AssetAccount && it.holdAssetItem?.holdInfos?.any { info -> !shows(info) } == true }) {
            data.add(0, AssetCardHidden(hidden))
        }
    }
}
