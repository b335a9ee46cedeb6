/*
 * Builds the tab pager for the intraday screen. Arguments from newInstance are read lazily, and
 * tabs holds title and page pairs that initBaseView feeds through TabPagerAdapter into the pager
 * and the tab strip. The market argument only chooses which tab starts selected. The single page
 * in tabs is always built for "hk" and carries only the search flag.
 */
package com.fentalor.stock.module.quote.optional

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.fentalor.stock.R
import com.fentalor.stock.databinding.FragmentOptIntradayStockBinding
import com.fentalor.stock.utils.ResourceUtils as ResourceHelper
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.base.BaseFragment

/**
 * 即日有规模股票 Fragment
 */
class OptIntradayStockFragment : BaseBindFragment<FragmentOptIntradayStockBinding>() {
    
    private val isSearch: Boolean by lazy {
        arguments?.getBoolean("ARGS_IS_SEARCH", false) ?: false
    }
    
    val tabs: MutableList<Pair<String, BaseFragment>> by lazy {
        mutableListOf(
            Pair(
                ResourceHelper.getString(R.string.hk_market),
                OptIntradayStockMarketFragment.newInstance("hk", isSearch)
            )
        )
    }
    
    private fun setupViewPager() {
        val pagerAdapter = TabPagerAdapter(childFragmentManager, tabs)
        mViewBinding.apply {
            modeRadioGroup.adapter = pagerAdapter
            // The off-screen limit equals the page count, so every page stays within it when tabs
            // are switched.
            modeRadioGroup.offscreenPageLimit = pagerAdapter.count
            tabLayout.setViewPager(modeRadioGroup)
            // With only the single hk page, the count is 1 and the tab strip is hidden.
            tabLayout.visibility = if (pagerAdapter.count > 1) View.VISIBLE else View.GONE
            val targetTab = getMarketTabIndex()
            if (modeRadioGroup.currentItem != targetTab) {
                tabLayout.setCurrentTab(targetTab, false)
            }
        }
    }
    
    /**
     * "us" gives position 1; any other market, including null, gives 0.
     */
    private fun getMarketTabIndex(): Int {
        val market = arguments?.getString("argMarket")
        return if (market == "us") 1 else 0
    }

    companion object {
        /**
         * These keys must match the ones read by isSearch and getMarketTabIndex.
         */
        fun newInstance(market: String? = "hk", isSearch: Boolean = false): OptIntradayStockFragment {
            return OptIntradayStockFragment().apply {
                arguments = bundleOf(
                    "argMarket" to market,
                    "ARGS_IS_SEARCH" to isSearch
                )
            }
        }
    }

    override fun initBaseView(view: View?) {
        setupViewPager()
    }

    /**
     * The adapter serves pages and titles straight from the tabs list, and only the page on screen
     * is resumed.
     */
    private class TabPagerAdapter(
        fm: FragmentManager,
        private val dataPairList: MutableList<Pair<String, BaseFragment>>
    ) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount() = dataPairList.size

        override fun getItem(position: Int) = dataPairList.get(position).second

        override fun getPageTitle(position: Int) = dataPairList.get(position).first
    }

}
