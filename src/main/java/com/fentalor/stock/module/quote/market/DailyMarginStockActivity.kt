/*
 * Hosts two daily-margin stock lists, one per market, in a tabbed pager, with a tips marquee and
 * an ad banner above them. A caller starts it through launch, which passes a market code that
 * picks the first tab shown. initBaseView builds every view first and then calls loadBanners.
 * Banner pages read from the bannerData list, so showBanners refills that list in place and then
 * tells the banner to redraw.
 */
package com.fentalor.stock.module.quote.market

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityDailyMarginStockBinding
import com.fentalor.stock.module.information.adapter.FragmentAdapter
import com.fentalor.stock.module.quote.api.IPOLoader
import com.fentalor.stock.module.quote.api.bean.BannerData
import com.fentalor.stock.module.quote.api.response.BannerResponse
import com.fentalor.stock.utils.ImageLoader
import com.fentalor.stock.utils.MarketUtils
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.views.banner.CustomBanner
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.Global
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.bean.MessageStrategy
import com.yx.basic.model.http.api.user.response.MessageResponse
import com.yx.basic.model.http.engine.base.BaseResponse

/**
 * Shows the daily margin stock lists for the HK and US markets, with a banner and a tips bar on top.
 */
class DailyMarginStockActivity :BaseBindActivity<ActivityDailyMarginStockBinding>(){

    companion object Launcher {

        /**
         * Any market value other than "hk" opens the second tab (see the currentTab line).
         */
        @JvmStatic
        fun launch(context: Context, market: String) {
            val intent = Intent(context, DailyMarginStockActivity::class.java)
            intent.putExtra(KEY_MARKET, market)
            context.startActivity(intent)
        }


        private const val KEY_MARKET = "key_market"
    }

    /**
     * A missing extra falls back to "hk", so the first tab is shown.
     */
    private val market: String by lazy {
        intent.getStringExtra(KEY_MARKET) ?: "hk"
    }

    private val banner: CustomBanner by lazy { findViewById(R.id.banner) }
    /**
     * The banner is given this same list in setPages, so its contents must change in place and
     * never be replaced.
     */
    private val bannerData: ArrayList<BannerData> = ArrayList()

    override fun initBaseView() {
        super.initBaseView()

        // The banner is bound while the list is still empty; loadBanners fills it later.
        banner.setPages(BannerImageFactory(), bannerData)
        banner.setOnPageStateChangeListener(object : CustomBanner.BannerPageChangeListener<BannerData> {
            override fun onPageScrolled(i: Int, data: BannerData?) {}

            // Each selected banner item is passed to MarketUtils.handleAdBanner with its jump
            // type, step URL and news id.
            override fun onPageSelectedItem(i: Int, t: BannerData) {
                MarketUtils.handleAdBanner(this@DailyMarginStockActivity, t.newsJumpType, t.stepUrl, t.newsId)
            }
        })

        val response = MessageResponse.ResponseMessage()
        response.setContent(ResourceUtils.getString(R.string.daily_margin_stock_tips))

        // The tips marquee may use up to 6 lines when the app language type is 3, and 2 lines for
        // any other type.
        val length = if (Global.getAppLangType() == 3) { 6 } else { 2 }
        val strategy = MessageStrategy().apply {
            this.setClickClose(0)
            this.setClickResult(1)
            this.maxLine = length
        }
        response.setStrategy(strategy)

        mViewBinding.subModeLayout.setMarqueeDatasList(listOf(response))
        mViewBinding.subModeLayout.setBackgroundResource(R.color.notification_bar_bg_color)


        mViewBinding.internationalRadio.adapter = FragmentAdapter(
            supportFragmentManager,
            listOf(
                    DailyMarginStockFragment.newInstance("hk"),
                    DailyMarginStockFragment.newInstance("us")
            )
        )
        mViewBinding.modeRadioGroup.setViewPager(
            mViewBinding.internationalRadio,
            arrayOf(ResourceUtils.getString(R.string.hk_stock),ResourceUtils.getString(R.string.us_stock))
        )
        // The tab index follows the fragment order above, so index 0 is "hk" and index 1 is "us".
        mViewBinding.modeRadioGroup.currentTab = if (market == "hk") 0 else 1

        loadBanners()
    }


    private fun loadBanners() {
        // bindToLifecycle ties the request to this activity's lifecycle.
        IPOLoader().getBanner(114).compose(bindToLifecycle()).subscribe(
            object : NextObserver<BaseResponse<BannerResponse>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // The banner is hidden only if nothing has been shown yet, so banners from an
                    // earlier load stay visible after a failure.
                    if (bannerData.isEmpty()) {
                        banner.visibility = View.GONE
                    }
                }

                override fun onNext(t: BaseResponse<BannerResponse>) {
                    super.onNext(t)
                    if (t.isSuccess) {
                        val response = t.data
                        if (response != null) {
                            showBanners(response.bannerList)
                            return
                        }
                    }
                    // A failed or empty response is handled like an error, so banners that are
                    // already shown are kept.
                    if (bannerData.isEmpty()) {
                        banner.visibility = View.GONE
                    }
                }
            }
        )
    }

    private fun showBanners(list: List<BannerData>?) {
        if (!list.isNullOrEmpty()) {
            banner.visibility = View.VISIBLE
            bannerData.clear()
            bannerData.addAll(list)
            // For example, one entry stops auto-turning, swiping and the indicator, while two or
            // more entries turn pages every 3000 ms.
            if (bannerData.size == 1) {
                banner.stopTurning()
                banner.setScroll(false)
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE)
            } else {
                banner.startTurning(3000L)
                banner.setScroll(true)
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY)
            }
            banner.notifyDataSetChanged()
        } else {
            // A null or empty list hides the banner but leaves any earlier entries in bannerData.
            banner.visibility = View.GONE
        }
    }

    /**
     * Each page is a plain ImageView, and bindView casts it back to ImageView, so createView and
     * bindView must stay in step.
     */
    class BannerImageFactory:CustomBanner.BannerPageAdapter<BannerData>{

        override fun createView(context: Context?, index: Int): View {
            return ImageView(context)
        }

        override fun bindView(context: Context?, view: View?, index: Int, data: BannerData?) {
            ImageLoader.load(context, data?.pictureUrl, R.drawable.banner_placeholder_4_1, view as ImageView)
        }
    }
}
