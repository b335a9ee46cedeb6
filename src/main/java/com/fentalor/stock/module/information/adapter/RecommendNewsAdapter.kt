/*
 * Binds news items into item_news_recommend rows: title, optional rounded banner, source, relative
 * publish time and a related-stock strip. The stock strip can be refreshed on its own:
 * refreshRange notifies with PAYLOAD_REFRESH_RATE, and the payload overload of convert then
 * rebinds only the stock name and change. When Feature.NO_US_STOCK is on, US stocks show "--" in
 * the flat color and their strip ignores taps.
 */
package com.fentalor.stock.module.information.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fentalor.stock.R
import com.fentalor.stock.module.information.bean.NewsItem
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.ImageLoader
import com.fentalor.stock.utils.MarketUtils
import com.fentalor.stock.utils.ResourceUtils
import com.jakewharton.rxbinding4.view.clicks
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.UIUtil
import feature.FeatureSwitch
import java.util.concurrent.TimeUnit

class RecommendNewsAdapter : BaseQuickAdapter<NewsItem, BaseViewHolder>(R.layout.item_news_recommend) {


    /** 绑定股票信息 */
    private fun bindStockInfo(holder: BaseViewHolder, item: NewsItem) {
        // Used by both the full bind and the payload bind, so it sets both text and color every
        // time.
        val stockNameTv = holder.getView<TextView>(R.id.stock_name_tv)
        val stockChgTv = holder.getView<TextView>(R.id.stock_chg_tv)
        stockNameTv.text = item.stockName

        if (FeatureSwitch.isEnabled(Feature.NO_US_STOCK) && item.stock?.isUSStock() == true) {
            stockChgTv.text = "--"
            stockChgTv.setTextColor(ResourceUtils.getColor(R.color.flat))
        } else {
            stockChgTv.text = item.stockChg
            // The color comes from the numeric change value, not from the displayed text.
            stockChgTv.setTextColor(MarketUtils.getPriceColor(item.stockChgValue))
        }

    }

    override fun convert(holder: BaseViewHolder, item: NewsItem, payloads: List<Any>) {
        // Only Int payloads equal to PAYLOAD_REFRESH_RATE cause any work; any other payload leaves
        // the row unchanged here.
        payloads.forEach {
            if (it is Int) {
                if (it == PAYLOAD_REFRESH_RATE) {
                    bindStockInfo(holder, item)
                }
            }
        }
    }

    fun refreshRange(positionStart: Int, itemCount: Int) {
        notifyItemRangeChanged(positionStart, itemCount, PAYLOAD_REFRESH_RATE)
    }

    override fun convert(holder: BaseViewHolder, item: NewsItem) {
        val newsLineView = holder.getView<View>(R.id.news_line_view)
        newsLineView.visibility = View.VISIBLE

        val mNewsTitleTv = holder.getView<TextView>(R.id.news_title_tv)
        val newsSmallIv = holder.getView<ImageView>(R.id.news_small_iv)
        val stockInfoLl = holder.getView<View>(R.id.stock_info_ll)
        val newsSourceTv = holder.getView<TextView>(R.id.news_source_tv)
        val newsTimesTv = holder.getView<TextView>(R.id.news_times_tv)

        // throttleFirst passes the first tap and drops further taps for the next 500 ms, so a
        // double tap opens one detail page.
        stockInfoLl.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(StockClickObserver(item, stockInfoLl))
        if (item.bannerUrl.isNullOrEmpty()) {
            newsSmallIv.visibility = View.GONE
            mNewsTitleTv.maxLines = 2
        } else {
            newsSmallIv.visibility = View.VISIBLE
            ImageLoader.loadRoundedImage(
                newsSmallIv.context,
                item.bannerUrl,
                UIUtil.dip2px(5F),
                newsSmallIv
            )
            // With a banner, the title gets a third line only when there is a stock name;
            // otherwise it keeps two.
            if (!item.stockName.isNullOrEmpty()) {
                mNewsTitleTv.maxLines = 3
            } else {
                mNewsTitleTv.maxLines = 2
            }
        }

        val relatedStockList = item.relatedStocksList
        // The strip's visibility follows relatedStocksList, not stockName, even though the strip
        // displays stockName.
        if (relatedStockList.isNullOrEmpty()) {
            stockInfoLl.visibility = View.GONE
        } else {
            stockInfoLl.visibility = View.VISIBLE
        }

        mNewsTitleTv.text = item.titleForLang
        if (item.source.isNullOrEmpty()) {
            newsSourceTv.visibility = View.GONE
        } else {
            newsSourceTv.visibility = View.VISIBLE
        }

        newsSourceTv.text = item.source


        // createdTime is parsed with the pattern "yyyy-MM-dd HH:mm:ss", and its epoch milliseconds
        // are turned into the displayed publish time.
        newsTimesTv.text =
            DateUtil.getNewsPublishTime(
                DateUtil.generateDate2(
                    item.createdTime,
                    "yyyy-MM-dd HH:mm:ss"
                ).time
            )
        holder.setGone(R.id.aiView, true)
        bindStockInfo(holder, item)
    }

    class StockClickObserver(var item: NewsItem, var view: View) : NextObserver<Unit>() {
        override fun onNext(clickEvent: Unit) {
            super.onNext(clickEvent)

            // Same check as bindStockInfo, so a row showing "--" opens nothing.
            if (FeatureSwitch.isEnabled(Feature.NO_US_STOCK) && item.stock?.isUSStock() == true) {
                return
            }

            StockDetailActivity.startActivity(view.context, item.stock)

        }
    }

    companion object {
        /**
         * Int payload tag; the payload overload of convert compares against it by value.
         */
        const val PAYLOAD_REFRESH_RATE = 101
    }
}
