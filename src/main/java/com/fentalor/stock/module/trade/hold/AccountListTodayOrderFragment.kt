/*
 * Shows today's orders in one RecyclerView, grouped by asset account, with a radio filter for all,
 * pending, filled and cancelled orders. A single ConcatAdapter is rebuilt on each updateAccounts
 * call. For every visible account it adds a header adapter, then that account's order list adapter
 * (only when the account's id is not in expandedIds), then a footer adapter. The three per-account
 * adapters are created once and reused, keyed by account id. Changing the filter re-posts the
 * cached assets value so observers run again, and each order list is rebuilt under the new filter.
 */
package com.fentalor.stock.module.trade.hold

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.allViews
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.model.AssetAccounts
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter
import com.fentalor.stock.utils.ListUtil
import com.fentalor.stock.utils.ResourceUtils as ResourceHelper
import com.fentalor.stock.utils.dpToPx
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.base.BaseActivity
import com.yx.basic.utils.SkinUtil
import orderrow.FinalStateRow
import orderrow.OpenAccountItem
import orderrow.OrderRow
import orderrow.PendingRow
import java.util.Locale

class AccountListTodayOrderFragment : BaseAccountListFragment() {

    /**
     * One instance for the fragment's lifetime; updateAccounts empties it and adds children again
     * rather than replacing it.
     */
    private val concatAdapter = ConcatAdapter()
    /**
     * Each header adapter holds a one-item list with its account. Its binder reads contentAdapters
     * only at bind or click time, so declaring that map after this one works.
     */
    private val headerAdapters: MutableMap<Int, SlimAdapter> = mutableMapOf(
        AssetAccounts.firstAccount().id to buildAccountAdapter(AssetAccounts.firstAccount()),
        AssetAccounts.secondAccount().id to buildAccountAdapter(AssetAccounts.secondAccount()),
        AssetAccounts.thirdAccount().id to buildAccountAdapter(AssetAccounts.thirdAccount()),
        AssetAccounts.fourthAccount().id to buildAccountAdapter(AssetAccounts.fourthAccount()),
        AssetAccounts.fifthAccount().id to buildAccountAdapter(AssetAccounts.fifthAccount()),
        AssetAccounts.sixthAccount().id to buildAccountAdapter(AssetAccounts.sixthAccount()),
    )
    /**
     * One order list per account id; the same adapter object is filtered and refilled on every
     * rebuild.
     */
    private val contentAdapters: MutableMap<Int, OrderListAdapter> = mutableMapOf(
        AssetAccounts.firstAccount().id to buildOrderListAdapter(),
        AssetAccounts.secondAccount().id to buildOrderListAdapter(),
        AssetAccounts.thirdAccount().id to buildOrderListAdapter(),
        AssetAccounts.fourthAccount().id to buildOrderListAdapter(),
        AssetAccounts.fifthAccount().id to buildOrderListAdapter(),
        AssetAccounts.sixthAccount().id to buildOrderListAdapter(),
    )
    /**
     * Each footer adapter shows exactly one BottomCardItem row.
     */
    private val footerAdapters: MutableMap<Int, SlimAdapter> = mutableMapOf(
        AssetAccounts.firstAccount().id to buildBottomAdapter(),
        AssetAccounts.secondAccount().id to buildBottomAdapter(),
        AssetAccounts.thirdAccount().id to buildBottomAdapter(),
        AssetAccounts.fourthAccount().id to buildBottomAdapter(),
        AssetAccounts.fifthAccount().id to buildBottomAdapter(),
        AssetAccounts.sixthAccount().id to buildBottomAdapter(),
    )

    override fun getAccountItemLayout(): Int {
        return R.layout.item_account_list_today_order
    }

    /**
     * Left empty; header rows are bound by the binder registered in buildAccountAdapter.
     */
    override fun bindAccountItem(assetAccount: AssetAccount, injector: IViewInjector) {

    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)

        // Turns off clipping and adds 12dp of top padding so the first card has room above it.
        binding.banner.run {
            clipChildren = false
            clipToPadding = false
            //增加12dp的 paddingtop
            setPadding(paddingLeft, paddingTop + 12f.dpToPx(), paddingRight, paddingBottom)
        }

        binding.layoutTodayOrderFilter.isVisible = true
        // On any filter change, every radio button is restyled, then the current assets value is
        // posted again so the list is rebuilt. Nothing is posted while no assets have loaded.
        binding.layoutTodayOrderFilter.setOnCheckedChangeListener { _, _ ->
            binding.layoutTodayOrderFilter.allViews.filterIsInstance<RadioButton>().forEach { r ->
                applyFilterStyle(r)
            }

            val value = viewModel.assetsLiveData.value
            if (value != null) {
                viewModel.assetsLiveData.postValue(value)
            }
        }
        // Selects the all filter by default; checking a button inside the group also fires the
        // listener above.
        binding.subModeLayout.isChecked = true
    }

    /**
     * Only these six account ids get a group in the list; any other id is hidden.
     */
    override fun isVisibleAccount(assetAccount: AssetAccount): Boolean {
        return when (assetAccount.id) {
            10, 30, 40, 11, 50, 51 -> true
            else -> false
        }
    }

    /**
     * A checked button gets the default text colour and a faint tint: a white-based one in night
     * mode, a black-based one otherwise. An unchecked button gets the third text colour and a
     * transparent tint.
     */
    private fun applyFilterStyle(radioButton: RadioButton) {
        if (radioButton.isChecked) {
            radioButton.setTextColor(ResourceHelper.getColor(R.color.textColorDefault))
            if (SkinUtil.isSkinNightMode()) {
                radioButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#14FFFFFF"))
            } else {
                radioButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#0D000000"))
            }
        } else {
            radioButton.setTextColor(ResourceHelper.getColor(R.color.textColorThird))
            radioButton.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        }
    }

    override fun onSkinChanged(isDark: Boolean) {
        super.onSkinChanged(isDark)
        // Posted to the root view, so the restyle runs on a later pass of the main thread, after
        // the base skin handling.
        binding.root.post {
            binding.layoutTodayOrderFilter.allViews.filterIsInstance<RadioButton>().forEach { r ->
                applyFilterStyle(r)
            }
        }
    }

    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        // Becoming visible refreshes from the cached assets; nothing happens before the first
        // load.
        if (isVisible && viewModel.assetsLiveData.value != null) {
            viewModel.refreshAssets(viewModel.assetsLiveData.value!!)
        }
    }

    /**
     * Called with each new assets response. It rebuilds the group structure and the four filter
     * titles.
     */
    override fun updateAccounts(stockHome: AssetsResponse?) {
        super.updateAccounts(stockHome)

        // 1) 清空旧的组结构
        concatAdapter.adapters.toList().forEach { concatAdapter.removeAdapter(it) }

        // 2) 重新按账户构建：header -> (content: orders) -> footer
        accountList.filterIsInstance<AssetAccount>().forEach { account ->
            val isExpanded = expandedIds.contains(account.id)
            // The header must be added before bindOrders runs, since bindOrders finds the header's
            // position to insert the order list right after it.
            headerAdapters[account.id]?.let { concatAdapter.addAdapter(it) }

            contentAdapters[account.id]?.let { orderAdapter ->
                bindOrders(orderAdapter, account, isExpanded)
            }

            footerAdapters[account.id]?.let { concatAdapter.addAdapter(it) }
        }

        // 3) 绑定到 RecyclerView
        binding.banner.itemAnimator = null
        if (binding.banner.layoutManager == null) {
            binding.banner.layoutManager = LinearLayoutManager(requireContext())
        }
        if (binding.banner.adapter != concatAdapter) {
            binding.banner.adapter = concatAdapter
        }
        concatAdapter.notifyDataSetChanged()

        binding.run {
            val holdAssetRespVOS = stockHome?.holdAssetRespVOS
            // The counts sum over every account in the response, not only the visible ones, and
            // ignore the current filter. Example: accounts with 3 and 2 orders, one of them
            // pending, give the titles all(5) and pending(1).
            val todayTotalCount = holdAssetRespVOS?.sumOf { it.todayOrders?.size ?: 0 } ?: 0
            val submittedTotalCount = holdAssetRespVOS?.sumOf {
                it.todayOrders?.count { b -> b.isPendingStatus() } ?: 0
            } ?: 0
            val finishedTotalCount = holdAssetRespVOS?.sumOf {
                it.todayOrders?.count { b -> b.isFilledStatus() } ?: 0
            } ?: 0
            val closedTotalCount = holdAssetRespVOS?.sumOf {
                it.todayOrders?.count { b -> b.isCanceledStatus() } ?: 0
            } ?: 0

            // In order, these buttons carry the all, pending, filled and cancelled titles. Their
            // ids are matched the same way in bindOrders.
            subModeLayout.text = TitleFormatter.format(
                getString(R.string.order_filter_status_all),
                todayTotalCount,
            )

            internationalRadio.text = TitleFormatter.format(
                getString(R.string.order_filter_status_pending),
                submittedTotalCount,
            )

            publicRadio.text = TitleFormatter.format(
                getString(R.string.order_filter_status_filled),
                finishedTotalCount,
            )

            modeRadioGroup.text = TitleFormatter.format(
                getString(R.string.order_filter_status_cancelled),
                closedTotalCount,
            )
        }
    }

    private object TitleFormatter {

        /**
         * Adds the count in brackets only when it is non-zero. Example: format("All", 0) gives
         * "All"; format("All", 3) gives "All(3)".
         */
        fun format(preString: String, i: Int): String {
            val suffix = if(i == 0) "" else "($i)"
            return "${preString}${suffix}"
        }
    }

    override fun keepContentView(): Boolean {
        return true
    }

    /**
     * The header title counts the OrderRow items now in the account's order list, so it follows
     * the active filter. Example: a name with 4 OrderRows shows as name(4), and with none shows
     * the bare name.
     */
    private fun buildAccountAdapter(account: AssetAccount): SlimAdapter {
        return SlimAdapter.create()
            .register(getAccountItemLayout(), AssetAccount::class.java) { item, injector ->
                val holdAssetBean = item.holdAsset
                val orderAdapter = contentAdapters[account.id]
                var tempCount = 0
                orderAdapter?.orderItems?.forEach {
                    if (it is OrderRow) {
                        ++tempCount
                    }
                }
                val titleString = if (tempCount == 0) {
                    item.name
                } else {
                    String.format("%s(%s)", item.name, tempCount)
                }

                injector.image(R.id.account_type_iv, item.iconRes)
                    .text(R.id.account_name_tv, titleString)
                val isExpanded = expandedIds.contains(item.id)
                // The arrow points at 90 degrees when the id is in expandedIds, and at -90
                // otherwise.
                injector.findViewById<View>(R.id.item_iv_arrow).rotation = if (isExpanded) 90f else -90f

                // Toggles the id in expandedIds, then lets bindOrders remove or insert this
                // account's order list.
                injector.clicked(R.id.layout_mask_arrow) {
                    if (expandedIds.contains(item.id)) {
                        expandedIds.remove(item.id)
                    } else {
                        expandedIds.add(item.id)
                    }
                    contentAdapters[account.id]?.let { oa -> bindOrders(oa, account, isExpanded = expandedIds.contains(item.id)) }
                    // Marks every row changed so every header arrow is redrawn with the new state.
                    concatAdapter.notifyItemRangeChanged(0, concatAdapter.itemCount)
                }
            }.updateData(listOf(account)) as SlimAdapter
    }

    /**
     * Marker type that only selects the footer layout; it carries no data.
     */
    private class BottomCardItem

    private fun buildBottomAdapter(): SlimAdapter {
        return SlimAdapter.create()
            .register(R.layout.item_today_order_card_bottom, BottomCardItem::class.java) { item, injector ->
                bindBottomCard(item, injector)
            }
            .updateData(listOf(BottomCardItem())) as SlimAdapter
    }

    /**
     * Left empty; the footer layout is shown without any bound data.
     */
    private fun bindBottomCard(item: BottomCardItem, injector: IViewInjector) {

    }

    /**
     * Every order list allows an empty state and dividers, and gets 12dp side margins on a
     * foreground-coloured background for its rows.
     */
    private fun buildOrderListAdapter(): OrderListAdapter {
        val orderListAdapter = OrderListAdapter().apply {
            setAllowEmpty(true)
            setShowDivider(true)
        }
        // The empty state is restyled each time with 12dp side margins and the foreground colour.
        orderListAdapter.setEmptyBinder { holder ->
            holder.contentView.let { view ->
                val marginLayoutParams = (view.layoutParams as MarginLayoutParams)
                marginLayoutParams.marginStart = 12f.dpToPx()
                marginLayoutParams.marginEnd = 12f.dpToPx()
                view.layoutParams = marginLayoutParams
            }
            holder.contentView.setBackgroundColor(
                ResourceHelper.getColor(R.color.colorForeground),
            )


            // Under the all filter, if the adapter still holds an OrderRow, the logo is shown with
            // the not_nofinal_today_order_record tip. Otherwise the logo is hidden and not_order
            // is shown.
            if (binding.subModeLayout.isChecked) {
                val first = orderListAdapter.getItems().firstOrNull {
                    it is OrderRow
                }
                if (first != null) {
                    holder.itemView.findViewById<View>(R.id.iv_logo)!!.isVisible = true
                    holder.itemView.findViewById<TextView>(R.id.tv_tips)!!.text =
                        getString(R.string.not_nofinal_today_order_record)

                    (holder.contentView.layoutParams as MarginLayoutParams)
                        .also {
                            it.marginStart = 12f.dpToPx()
                            it.marginEnd = 12f.dpToPx()
                            holder.contentView.layoutParams = it
                        }
                    return@setEmptyBinder
                }
            }

            holder.itemView.findViewById<View>(R.id.iv_logo)!!.isVisible = false
            holder.itemView.findViewById<TextView>(R.id.tv_tips)!!.text =
                getString(R.string.not_order)
        }
        // Every order row holder gets the foreground background and 12dp side margins.
        orderListAdapter.setHolderStyler { holder ->
            holder.binding().root.setBackgroundColor(
                ResourceHelper.getColor(R.color.colorForeground),
            )
            holder.binding().root.let { view ->
                val marginLayoutParams = (view.layoutParams as MarginLayoutParams)
                marginLayoutParams.marginStart = 12f.dpToPx()
                marginLayoutParams.marginEnd = 12f.dpToPx()
                view.layoutParams = marginLayoutParams
            }
        }

        // The divider row is shown only under the all filter. Under any other filter its tips view
        // is collapsed to zero height and the row is hidden.
        orderListAdapter.setDividerBinder { dividerHolder ->

            if (!binding.subModeLayout.isChecked) {
                dividerHolder.itemView.findViewById<View>(
                    R.id.tv_final_state_order_tips,
                )!!.updateLayoutParams {
                    height = 0
                }
                dividerHolder.itemView.isVisible = false
            } else {
                dividerHolder.itemView.isVisible = true
                (dividerHolder.itemView.layoutParams as MarginLayoutParams).also {
                    it.marginStart = 12f.dpToPx()
                    it.marginEnd = 12f.dpToPx()
                    dividerHolder.itemView.layoutParams = it
                }
            }
        }
        return orderListAdapter
    }

    /**
     * Filters the account's today orders by the checked button, rebuilds the rows, and then adds
     * or removes the adapter in the concat list.
     */
    private fun bindOrders(
        orderAdapter: OrderListAdapter,
        account: AssetAccount,
        isExpanded: Boolean,
    ) {
        val filterId = binding.layoutTodayOrderFilter.checkedRadioButtonId
        val holdAssetBean = account.holdAsset


        var tlst: List<TodayOrderListBean>? = emptyList()
        // The else branch covers no checked button (id -1) and shows all orders, like the all
        // filter.
        when (filterId) {
            binding.subModeLayout.id -> {
                tlst = holdAssetBean?.todayOrders
            }

            binding.internationalRadio.id -> {
                tlst = holdAssetBean?.todayOrders?.filter { it.isPendingStatus() }
            }

            binding.publicRadio.id -> {
                tlst = holdAssetBean?.todayOrders?.filter { it.isFilledStatus() }
            }

            binding.modeRadioGroup.id -> {
                tlst = holdAssetBean?.todayOrders?.filter { it.isCanceledStatus() }
            }

            else -> {
                tlst = holdAssetBean?.todayOrders
            }
        }

        // tlst is null only when the account or its todayOrders is null, and the fallback is then
        // null too, so the result is an empty list.
        val orders = tlst ?: holdAssetBean?.todayOrders ?: ArrayList()

        val items = buildOrderItems(orderAdapter, orders)

        // Post-processes the new rows. Under any filter but all, final-state rows are dropped
        // whenever an order row exists. With no order row at all, pending rows are dropped.
        orderAdapter.updateItems(items, false) { targetItems ->

            val hasOrders = targetItems.firstOrNull { it is OrderRow } != null

            if (!binding.subModeLayout.isChecked) {
                if (hasOrders) {
                    ListUtil.removeWhere(targetItems) { item ->
                        item is FinalStateRow
                    }
                }
            }

            if (!hasOrders) {
                ListUtil.removeWhere(targetItems) { item ->
                    item is PendingRow
                }
            }
        }
        // An id present in expandedIds takes the order list out of the concat list; otherwise the
        // list goes right after its header.
        if (isExpanded) {
            concatAdapter.removeAdapter(orderAdapter)
        } else {
            val adapters = concatAdapter.adapters
            val header = headerAdapters[account.id]
            val header2Index = adapters.indexOfFirst { it === header }
            // If the header is absent, indexOfFirst gives -1, so insertIndex is 0 and the list
            // goes to the front.
            val insertIndex = header2Index + 1
            concatAdapter.addAdapter(insertIndex.coerceAtLeast(0), orderAdapter)
        }

    }

    /**
     * Builds the order row list, with rows of active orders first and rows of other orders after
     * them, and caps the total near 999 rows.
     */
    private fun buildOrderItems(
        orderListAdapter: OrderListAdapter,
        orders: List<TodayOrderListBean>,
    ): MutableList<Any> {
        val items = mutableListOf<Any>()
        val rowItems = mutableListOf<Any>()
        val finalStateRows = mutableListOf<Any>()
        orders.forEach {
            val orderRowList = it.buildOrderItem(requireActivity() as BaseActivity)
            // The first row built for each order is cast to OrderRow, so a list starting with any
            // other row type throws here.
            val orderRow = orderRowList.first() as OrderRow

            // Clears any previous actions, then attaches fresh cancel and modify actions. A cancel
            // refreshes this account's order list.
            orderRow.resetActions()
            val cancelAction =
                it.buildCancelMarketAction(
                    mActivity,
                    orders,
                    { orderListAdapter.refreshOrders() },
                    null,
                )
            val modifyAction =
                it.buildModifyAction(mActivity, it.isSupportModify(), {})
            orderRow.setCancelAction(cancelAction)
            orderRow.setModifyAction(modifyAction)


            if (it.isActive()) {
                rowItems.addAll(orderRowList)

            } else {
                finalStateRows.addAll(orderRowList)
            }

        }
        // This entry opens AccountActivity for the first order's market, lowercased, or for "hk"
        // when there are no orders or the market is null.
        val accountDetailItem = OpenAccountItem {
            val s = orders.firstOrNull()
                ?.market
                ?.lowercase(Locale.ROOT) ?: "hk"

            AccountActivity.open(requireContext(), s, 1, true)
        }
        items.addAll(rowItems)
        items.addAll(finalStateRows)

        // 超过 999 条时，从第 999 条之后的首个终态订单处截断，并追加查看更多入口
        if (items.size > 999) {
            var deleteIndex = 999
            val size = items.size
            // Scans for the first index of 999 or more whose row is not an OrderRow or is closed.
            // Example: with 1200 rows and row 1005 the first such row, deleteIndex is 1005, so
            // rows 0 to 1004 are kept.
            for (index in 0 until size) {
                val item = items[index]
                val isFinishedItem = item !is OrderRow || item.isClosed()

                if (index >= 999 && isFinishedItem) {
                    deleteIndex = index
                    break
                }
                // If no such row is found, the loop ends with deleteIndex at size - 1, so only the
                // last row is dropped.
                deleteIndex = index

            }
            // subList is a view backed by items, so adding the entry inserts it into that backing
            // list just after the kept rows.
            val subList = items.subList(0,deleteIndex)
            subList.add(accountDetailItem)
            return subList
        }
        return items
    }



}
