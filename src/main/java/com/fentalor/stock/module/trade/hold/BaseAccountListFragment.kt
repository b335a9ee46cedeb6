/*
 * Shows a list of asset-account cards in a RecyclerView, fed by the assetsLiveData of a
 * MultiAssetViewModel that is shared with the nearest CryptoAssetFragment or MultiAssetFragment
 * ancestor, or else with the activity. onViewCreated sets up the list and observes the LiveData,
 * and every emission goes through updateAccounts. updateAccounts rebuilds accountList, filters it
 * through isVisibleAccount, appends a placeholder row and, on the first response, folds cards
 * whose list is empty. bindAccount fills each card's common header (icon, name with count, fold
 * arrow) and then hands the card to the subclass's bindAccountItem. binding must be set in
 * initContentView before anything touches the adapter.
 */
package com.fentalor.stock.module.trade.hold

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentBaseAccountListBinding
import com.fentalor.stock.databinding.ItemAssetCardHiddenBinding
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.module.share.hold.ShareHoldMarketDialog
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.hold.model.AssetAccount
import com.fentalor.stock.module.trade.hold.model.AssetAccounts
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.bean.KeyValue
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.feature.Feature

import feature.FeatureSwitch
import router.UriBuilder

abstract class BaseAccountListFragment : BaseFragment() {

    protected lateinit var binding: FragmentBaseAccountListBinding

    /**
     * Resolved lazily on first access, so the parent fragments must already be attached by then. A
     * CryptoAssetFragment ancestor is checked before a MultiAssetFragment one, so it wins when
     * both exist.
     */
    protected val viewModel: MultiAssetViewModel by lazy {
        val ca = findCryptoAssetFragment()
        val maf = findMultiAssetFragment()
        when {
            ca != null -> ViewModelProvider(ca).get(MultiAssetViewModel::class.java)
            maf != null -> ViewModelProvider(maf).get(MultiAssetViewModel::class.java)
            else -> ViewModelProvider(mActivity as BaseActivity).get(MultiAssetViewModel::class.java)
        }
    }

    /**
     * Copied from hiddenLiveData on each updateAccounts call. The private setter means subclasses
     * can only read it.
     */
    protected var hidden = false
        private set
    /**
     * Holds rows of mixed types. Every entry must be an AssetAccount, PlaceholderItem or
     * AssetCardHidden, the three types registered on the adapter.
     */
    protected val accountList: MutableList<Any?> = mutableListOf()
    /**
     * Holds the cardType (in AccountListTodayOrderFragment the id) of each folded card: an id in
     * this set means its content is hidden,
     * despite the name.
     */
    protected val expandedIds: MutableSet<Int> = mutableSetOf()
    /**
     * Makes the default folding run once per fragment instance, so later responses don't undo
     * folds the user has toggled.
     */
    private var dataInitialized = false

    protected class PlaceholderItem

    /**
     * The first access reads binding.banner, so it must come after initContentView has set
     * binding.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register(
                getAccountItemLayout(),
                AssetAccount::class.java
            ) { item: AssetAccount, injector ->
                bindAccount(item, injector)
            }
            .register(
                R.layout.place_holder,
                PlaceholderItem::class.java
            ) { _, _ ->
                // the placeholder row has nothing to bind
            }
            .register(
                R.layout.item_asset_card_hidden,
                AssetCardHidden::class.java
            ) { item: AssetCardHidden, injector ->
                bindHiddenCard(item, injector)
            }
            .attachTo(binding.banner)
            .updateData(accountList)
    }

    private fun findCryptoAssetFragment(): Fragment? = findParentFragment(CryptoAssetFragment::class.java)

    private fun findMultiAssetFragment(): Fragment? = findParentFragment(MultiAssetFragment::class.java)

    /**
     * Walks up the parentFragment chain and returns the nearest ancestor that is an instance of
     * clazz. Returns null if there is none.
     */
    private fun findParentFragment(clazz: Class<*>): Fragment? {
        var p = parentFragment
        while (p != null) {
            if (clazz.isInstance(p)) return p
            p = p.parentFragment
        }
        return null
    }

    override fun initContentView(
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        binding = FragmentBaseAccountListBinding.inflate(inflater)
        initBaseView(binding.root)
        return binding.root
    }

    /**
     * Receives the rebuilt list before the adapter is notified, so subclasses can change rows in
     * place.
     */
    protected open fun onAccountsLoaded(data: MutableList<Any?>) = Unit

    protected open fun updateAccounts(
        data: AssetsResponse?
    ) {
        // Updates are dropped while not showing; onVisibleChange reloads from the LiveData when
        // the fragment becomes visible.
        if (isShowing().not()) {
            return
        }
        // Defaults to false when the LiveData holds no value yet.
        hidden = viewModel.hiddenLiveData.value ?: false
        accountList.clear()
        data?.holdAssetRespVOS?.let { list ->
            val mapped = ArrayList<AssetAccount?>(list.size)
            list.forEach { resp ->
                val account = AssetAccounts.allAccounts().firstOrNull { it.cardType == resp.appCardType }?.also { it.holdAsset = resp }
                mapped.add(account)
            }
            mapped.filterNotNull().filter { isVisibleAccount(it) }.let { visible ->
                accountList.addAll(visible)
                // The placeholder is added whenever holdAssetRespVOS is non-null, even if no
                // account passes the filter. Null data leaves the list empty.
                accountList.add(PlaceholderItem())
            }
        }
        // on the first response, fold the cards whose list is present but empty
        if (!dataInitialized && data != null) {
            dataInitialized = true
            accountList.filterIsInstance<AssetAccount>().forEach { account ->
                val item = account.holdAssetItem
                // A null list is not folded, because null?.size == 0 is false. For example,
                // holdInfos = [] folds the card, while holdInfos = null leaves it open.
                when (this) {
                    is AccountListFragment -> if (item?.holdInfos?.size == 0) expandedIds.add(account.cardType)
                    is AccountListTodayOrderFragment -> if (item?.todayOrders?.size == 0) expandedIds.add(account.id)
                    is AccountListConditionOrSmartOrderFragment -> {
                        // The two checks are independent, so either empty list can fold the card.
                        if (isConditionOrder() && item?.conditionOrders?.size == 0) expandedIds.add(account.cardType)
                        if (isSmartOrder() && item?.smartOrders?.size == 0) expandedIds.add(account.cardType)
                    }
                }
            }
        }
        onAccountsLoaded(accountList)
        // A full refresh is needed because the whole list was rebuilt in place.
        adapter.notifyDataSetChanged()
    }

    /**
     * By default every matched account is kept.
     */
    protected open fun isVisibleAccount(assetAccount: AssetAccount): Boolean = true

    abstract fun getAccountItemLayout(): Int
    abstract fun bindAccountItem(item: AssetAccount, injector: IViewInjector)

    private fun bindAccount(item: AssetAccount, injector: IViewInjector) {
        val holdAssetItem = item.holdAssetItem
        // An account counts as the summary card only when it equals
        // AssetAccounts.summaryAccount().
        val isSummary = (item == AssetAccounts.summaryAccount())

        injector.clicked(R.id.ivShare) { onShareClicked(item) }
        injector.clicked(R.id.v_assets_info) { onAssetsInfoClicked(item, isSummary) }

        // The count shown in the title depends on the subclass, and a null list counts as 0. The
        // smart-order check runs first, so its count wins if both checks are true. For example,
        // name "HK" with 3 holdings shows "HK(3)".
        val count = when (this) {
            is AccountListFragment -> holdAssetItem?.holdInfos?.size ?: 0
            is AccountListTodayOrderFragment -> holdAssetItem?.todayOrders?.size ?: 0
            is AccountListConditionOrSmartOrderFragment -> when {
                isSmartOrder() -> holdAssetItem?.smartOrders?.size ?: 0
                isConditionOrder() -> holdAssetItem?.conditionOrders?.size ?: 0
                else -> 0
            }
            else -> 0
        }
        injector.image(R.id.account_type_iv, item.icon)
        injector.text(
            R.id.account_name_tv,
            String.format("%s(%s)", item.name, count)
        )
        // Membership in expandedIds means folded, so the arrow sits at 90° and the content is
        // GONE. Otherwise the arrow is at -90° and the content is visible.
        val expanded = expandedIds.contains(item.cardType)
        injector.findViewById<View>(R.id.item_iv_arrow).rotation = if (expanded) 90f else -90f
        injector.visibility(R.id.item_layout_content, if (expanded) View.GONE else View.VISIBLE)
        // The listener reads expandedIds when tapped, toggles the cardType and redraws only this
        // row.
        injector.clicked(R.id.layout_mask_arrow) {
            if (expandedIds.contains(item.cardType)) expandedIds.remove(item.cardType) else expandedIds.add(item.cardType)
            adapter.notifyItemChanged(injector.itemPosition)
        }
        // Runs after the common header is bound, so subclass binding can override those views.
        bindAccountItem(item, injector)
    }

    private fun onShareClicked(item: AssetAccount) {
        val dlg = ShareHoldMarketDialog()
        dlg.setAccount(item)
        dlg.show(childFragmentManager)
    }

    private fun onAssetsInfoClicked(item: AssetAccount, isSummary: Boolean) {
        // Taps are ignored for accounts that can't be opened.
        if (!item.isOpenable) return
        if (isSummary) {
            // With appType 26, the summary card opens the fund tab of MainActivity when TRADE_FUND
            // is enabled, or otherwise the fund web page. Other app types do nothing while the
            // switch is off.
            if (Organization.HUAYING.appType == 26) {
                if (FeatureSwitch.isEnabled(Feature.TRADE_FUND)) {
                    val intent =
                        Intent(requireContext(), MainActivity::class.java)
                    intent.data = UriBuilder.build("/main", KeyValue("tag", "fund"))
                    startActivity(intent)
                } else {
                    CommonWebViewActivity.start(
                        requireContext(),
                        "",
                        HttpDomainPath.buildWebUrl("/hqzx/market/fund.html")
                    )
                }
            } else {
                if (FeatureSwitch.isEnabled(Feature.TRADE_FUND)) {
                    val intent =
                        Intent(requireContext(), MainActivity::class.java)
                    intent.data = UriBuilder.build("/main", KeyValue("tag", "fund"))
                    startActivity(intent)
                }
            }
        } else {
            // A non-summary card opens that account's screen by accountId.
            AccountActivity.startAccount(mActivity, item.accountId)
        }
    }

    /**
     * hidden=true means all positions are hidden: the top icon and the edit link are shown with
     * the "all" text. Otherwise only the "some" text shows.
     */
    private fun bindHiddenCard(item: AssetCardHidden, injector: IViewInjector) {
        val b = ItemAssetCardHiddenBinding.bind(injector.itemView())
        b.itemTvTip.text = if (item.hidden) getString(R.string.all_positions_in_the_market_have_been_set_to_hide)
        else getString(R.string.some_positions_in_the_market_have_been_set_to_hide)
        b.itemIvTop.visibility = if (item.hidden) View.VISIBLE else View.GONE
        b.itemTvEdit.visibility = if (item.hidden) View.VISIBLE else View.GONE
        injector.clicked(R.id.item_tv_edit) { onEditClicked() }
    }

    /**
     * requireParentFragment throws if there is no parent. Edit opens only when the direct parent
     * is a MultiAssetFragment; otherwise nothing happens.
     */
    private fun onEditClicked() {
        (requireParentFragment() as? MultiAssetFragment)?.openEdit()
    }

    /**
     * Rebinds every row so the views pick up the new skin.
     */
    override fun onSkinChanged(skinChange: Boolean) {
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A layout manager is set only when the layout doesn't already provide one.
        if (binding.banner.layoutManager == null) {
            val lm = LinearLayoutManager(requireContext())
            binding.banner.layoutManager = lm
        }

        // Attaches the adapter to the current binding.banner, which needs the binding inflated in
        // initContentView.
        adapter.attachTo(binding.banner)
        adapter.notifyDataSetChanged()
        // Observed with viewLifecycleOwner, so the observer goes away with the view.
        // updateAccounts still drops emissions that arrive while the fragment isn't showing.
        viewModel.assetsLiveData.observe(viewLifecycleOwner) { updateAccounts(it) }
    }

    override fun onDestroyView() {
        // The lazy adapter outlives the view, so it is detached here and reattached to the new
        // banner in onViewCreated.
        binding.banner.adapter = null
        super.onDestroyView()
    }

    /**
     * hidden is true when every position in the market is hidden, and false when only some are.
     */
    protected class AssetCardHidden(val hidden: Boolean)

    /**
     * Replays the latest LiveData value on becoming visible, which covers updates dropped while
     * hidden.
     */
    override fun onVisibleChange(isVisible: Boolean) {
        super.onVisibleChange(isVisible)
        if (isVisible) {
            updateAccounts(viewModel.assetsLiveData.value)
        }
    }
}
