/*
 * Renders mixed search results in one list: the init block ties each result class to a row layout
 * and a bind method, and each bind method fills that row's text, images and state from a response
 * bean. Most text goes through highlight, which colours each case-insensitive match of the keyword
 * stored by setKeyword, so the keyword has to be set before rows bind for the colouring to show.
 * Taps on a row or on its like icon go to the SearchItemListener passed to the constructor, which
 * decides what happens next.
 */
package com.fentalor.stock.module.quote.search.adpter

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.fentalor.stock.R
import com.fentalor.stock.module.information.views.TextViewUtils
import com.fentalor.stock.module.quote.search.api.SearchResponse
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle
import com.fentalor.stock.utils.HtmlUtils
import com.fentalor.stock.utils.ImageLoader
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.views.YLCircleImageView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.DateUtil
import java.util.Locale
import java.util.regex.Pattern
import items.FooterItem
import items.SearchItem
import items.SpaceItem

class SearchResultAdapter(private val listener: SearchItemListener) : SlimAdapter() {
    /**
     * Receives the taps wired up by the bind methods below, together with the row's injector so
     * the receiver can reach that row's views.
     */
    interface SearchItemListener {
        /**
         * Called when a search result is clicked.
         **/
        fun onItemClick(item: SearchItem, injector: IViewInjector)

        /**
         * Called when the like icon of a search result is clicked.
         **/
        fun onLikeClick(isOpt: Boolean, item: SearchItem)
    }

    init {
        // Footer and spacer rows carry no data, so their binders do nothing and the layout is
        // shown as inflated.
        register(R.layout.search_footer_layout, FooterItem::class.java) { _, _ -> }

        // Each register call pairs a layout with the result class it displays, so every bean type
        // below gets its own row layout and bind method.
        register(R.layout.search_item_title, SearchItemTitle::class.java) { title, injector ->
            bindTitle(title, injector)
        }
        register(R.layout.search_item_symbol, SearchResponse.SymbolBean::class.java) { code, injector ->
            bindSymbol(code, injector)
        }
        register(R.layout.search_item_strategy, SearchResponse.StrategyBean::class.java) { strategy, injector ->
            bindStrategy(strategy, injector)
        }
        register(R.layout.search_item_etf, SearchResponse.OtcFundBean::class.java) { otcFundBean, injector ->
            bindOtcFund(otcFundBean, injector)
        }
        register(R.layout.search_item_news, SearchResponse.NewsBean::class.java) { newsBean, injector ->
            bindNews(newsBean, injector)
        }
        register(R.layout.search_item_live, SearchResponse.LiveBean::class.java) { liveBean, injector ->
            bindLive(liveBean, injector)
        }
        register(R.layout.search_item_post, SearchResponse.PostBean::class.java) { postBean, injector ->
            bindPost(postBean, injector)
        }
        register(R.layout.search_item_user, SearchResponse.UserBean::class.java) { userBean, injector ->
            bindUser(userBean, injector)
        }
        register(R.layout.search_item_help, SearchResponse.HelpBean::class.java) { helpBean, injector ->
            bindHelp(helpBean, injector)
        }

        register(R.layout.search_item_question, SearchResponse.Question::class.java) { question, injector ->
            bindQuestion(question, injector)
        }

        register(R.layout.search_item_space, SpaceItem::class.java) { _, _ -> }
    }

    /**
     * Null and empty both turn highlighting off, but only the empty case is reached after the
     * empty-text check on s.
     */
    private var keyword: String? = null

    /**
     * Only stores the value; rows already bound keep their old colouring until they are bound
     * again.
     */
    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    /**
     * Returns a spannable copy of s with the accent colour over each keyword match, e.g. keyword
     * "ab" and s "Abc cab" give coloured spans at 0..2 and 5..7. Any exception while matching
     * yields an empty builder, so the view shows blank text instead of failing the bind.
     */
    private fun highlight(s: String): SpannableStringBuilder {
        return try {
            if (keyword == null) {
                SpannableStringBuilder(s)
            } else {
                // Empty text returns a new empty builder before any pattern is compiled.
                if (TextUtils.isEmpty(s)) {
                    SpannableStringBuilder("")
                } else {
                    val ss = SpannableStringBuilder(s)
                    if (TextUtils.isEmpty(keyword)) {
                        ss
                    } else {
                        // the keyword is matched literally, not as a regular expression
                        val pattern = Pattern.compile(Pattern.quote((keyword)!!), Pattern.CASE_INSENSITIVE)
                        val matcher = pattern.matcher(ss)
                        // find resumes after the previous match, so matches never overlap: keyword
                        // "aa" in "aaa" colours only 0..2.
                        while (matcher.find()) {
                            val start = matcher.start()
                            val end = matcher.end()
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text
                            // inserted at either edge of a match.
                            ss.setSpan(
                                ForegroundColorSpan(
                                    ResourceUtils.getColor(R.color.colorAccent)
                                ), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                        ss
                    }
                }
            }
        } catch (e: Exception) {
            SpannableStringBuilder("")
        }
    }

    private fun bindQuestion(question: SearchResponse.Question, injector: IViewInjector) {
        // Only the question content is shown and highlighted.
        injector.text(R.id.tvContent, highlight(question.content))

        // setOnClickListener replaces any listener this view had from an earlier bind, so the tap
        // always reports the item bound last.
        injector.itemView().setOnClickListener { listener.onItemClick(question, injector) }
    }

    private fun bindUser(user: SearchResponse.UserBean, injector: IViewInjector) {
        injector.text(R.id.tv_user_name, highlight(user.nickname))

        val ivAvatar = injector.findViewById<ImageView>(R.id.iv_avatar)
        // The placeholder avatar is used while the image loads or when none is available.
        ImageLoader.loadAvatar(
            ivAvatar.context, user.avatar, ivAvatar,
            R.drawable.placeholder_avatar
        )

        injector.itemView().setOnClickListener { listener.onItemClick(user, injector) }
    }

    private fun bindHelp(help: SearchResponse.HelpBean, injector: IViewInjector) {
        injector.text(R.id.tv_title, highlight(help.title))
        injector.text(R.id.tv_content, highlight(help.content))

        injector.itemView().setOnClickListener { listener.onItemClick(help, injector) }
    }

    private fun bindPost(post: SearchResponse.PostBean, injector: IViewInjector) {
        val title = injector.findViewById<TextView>(R.id.tv_title)
        // Type 5 renders content as HTML in the title view, capped at three lines and not
        // highlighted, and hides the content view; other types show title and content separately,
        // both highlighted.
        if (post.postType == 5) {
            title.text = HtmlUtils.fromHtml(post.content)
            TextViewUtils.limitLines(title, 3)
            injector.visibility(R.id.tv_content, View.GONE)
        } else {
            title.text = highlight(post.title)
            // Set back to VISIBLE because a type 5 post bound to this view earlier would have
            // hidden it.
            injector.visibility(R.id.tv_content, View.VISIBLE)
            injector.text(R.id.tv_content, highlight(post.content))
        }

        injector.text(R.id.tv_date, DateUtil.newsDateFormat(post.getDataStr()))
        // The creator name is highlighted too, so a keyword matching the author's nickname is
        // coloured as well.
        injector.text(R.id.tv_user_name, highlight(post.creatorNick))

        val ivAvatar = injector.findViewById<ImageView>(R.id.iv_avatar)
        ImageLoader.loadAvatar(
            ivAvatar.context, post.creatorAvatar, ivAvatar,
            R.drawable.placeholder_avatar
        )
        injector.itemView().setOnClickListener { listener.onItemClick(post, injector) }
    }

    private fun bindLive(lv: SearchResponse.LiveBean, injector: IViewInjector) {
        injector.text(R.id.tv_title, highlight(lv.title))
        injector.text(R.id.tv_user_name, highlight(lv.speakerName))
        // The verified badge shows only when authUser is true.
        injector.visibility(R.id.iv_auth, if (lv.authUser) View.VISIBLE else View.GONE)
        injector.text(R.id.tv_date, DateUtil.newsDateFormat(lv.getDataStr()))

        val cover = injector.findViewById<YLCircleImageView>(R.id.iv_live_cover)
        val avatar = injector.findViewById<ImageView>(R.id.iv_avatar)
        // The cover is drawn as a circle before its image is loaded.
        cover.setCircle(true)
        ImageLoader.loadImage(
            cover.context, lv.coverImg, R.drawable.placeholder_disscuss_white,
            cover
        )
        ImageLoader.loadAvatar(
            avatar.context, lv.speakerAvatar, avatar,
            R.drawable.placeholder_avatar
        )

        //live status 1: 直播预告 2、3：直播中 4：直播结束 5:直播回放
        val llState = injector.findViewById<LinearLayout>(R.id.ll_live_state)
        val tvState = injector.findViewById<TextView>(R.id.tv_state)
        // The tag is made visible first and only the else branch hides it, so any status outside 1
        // to 5 shows no tag.
        llState.visibility = View.VISIBLE
        when (lv.liveStatus) {
            1 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResourceUtils.getString(R.string.live_preview)
                llState.setBackgroundResource(R.drawable.bg_announce_tag)
            }

            5 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResourceUtils.getString(R.string.playback)
                llState.setBackgroundResource(
                    R.drawable.bg_feed_play_back)
            }

            4 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResourceUtils.getString(R.string.live_finish)
                llState.setBackgroundResource(
                    R.drawable.bg_feed_play_back)
            }

            2, 3 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResourceUtils.getString(R.string.playing)
                llState.setBackgroundResource(
                    R.drawable.bg_playing_tag)
            }

            else -> {
                llState.visibility = View.GONE
            }
        }

        val tvLiveDuration = injector.findViewById<TextView>(R.id.tv_live_duration)
        // Only status 5 shows a duration; every other status hides the view so a reused row loses
        // an old duration.
        if (lv.liveStatus == 5) {
            tvLiveDuration.visibility = View.VISIBLE
            tvLiveDuration.text = lv.getDurationText()
        } else {
            tvLiveDuration.visibility = View.GONE
        }

        val lottiePlay = injector.findViewById<LottieAnimationView>(R.id.lottie_play)
        // The animation runs only for statuses 2 and 3; cancelAnimation for the rest stops one
        // started while this view showed a live item.
        if (lv.liveStatus == 2 || lv.liveStatus == 3) {
            lottiePlay.visibility = View.VISIBLE
            lottiePlay.playAnimation()
        } else {
            lottiePlay.visibility = View.GONE
            lottiePlay.cancelAnimation()
        }

        injector.itemView().setOnClickListener { listener.onItemClick(lv, injector) }
    }

    private fun bindNews(news: SearchResponse.NewsBean, injector: IViewInjector) {
        injector.text(R.id.tv_news_title, highlight(news.title))

        // Source and formatted time share one line joined by " · ", e.g. source "X" gives "X · "
        // followed by the date text; the source is not highlighted.
        injector.text(
            R.id.tv_news_source, news.source + " · "
                    + DateUtil.newsDateFormat(news.getTimestamp())
        )

        injector.itemView().setOnClickListener { listener.onItemClick(news, injector) }
    }

    /*
     *bind OTC fund item
     */
    private fun bindOtcFund(bean: SearchResponse.OtcFundBean, injector: IViewInjector) {
        injector.text(
            R.id.tv_etf_name,
            highlight(bean.name)
        )

        injector.text(
            R.id.tv_etf_code,
            highlight(bean.symbol)
        )

        // The filled like icon shows when isOpt is true, otherwise the normal one.
        injector.image(
            R.id.iv_like,
            if (bean.isOpt) R.drawable.ic_search_like else R.drawable.ic_search_like_normal
        )
        //Set ETF type
        val tv_etf_type = injector.findViewById<TextView>(R.id.tv_etf_type)
        // A null otcFundName hides the type label; an empty one still shows the label with no
        // text.
        if (bean.otcFundName == null) {
            tv_etf_type.visibility = View.GONE
        } else {
            tv_etf_type.visibility = View.VISIBLE
            tv_etf_type.text = bean.otcFundName
        }
        injector.itemView().setOnClickListener { listener.onItemClick(bean, injector) }
        // The adapter does not flip the icon on tap; it passes isOpt as read when tapped, and the
        // icon changes only when the row is bound again.
        injector.clicked(R.id.iv_like) { listener.onLikeClick(bean.isOpt, bean) }
    }

    private fun bindStrategy(strategy: SearchResponse.StrategyBean, injector: IViewInjector) {
        injector.text(R.id.tv_strategy_name, highlight(strategy.name))
        injector.text(R.id.tv_strategy_desc, highlight(strategy.brief))

        injector.itemView().setOnClickListener { listener.onItemClick(strategy, injector) }
    }

    private fun bindSymbol(bean: SearchResponse.SymbolBean, injector: IViewInjector) {
        injector.text(R.id.tv_stock_name, highlight(bean.name))

        // Rows with isUSStockOpt show the bare symbol; others add the market as a suffix, e.g.
        // symbol "00700" and market "hk" give "00700.HK". Locale.ROOT keeps the upper-casing
        // independent of the device language.
        val symbol = if (bean.isUSStockOpt) bean.symbol else String.format(
            "%s%s%s", bean.symbol,
            ".", bean.market.uppercase(Locale.ROOT)
        )
        // The keyword can match in the suffix too, since the combined string is highlighted.
        injector.text(R.id.tv_stock_code, highlight(symbol))
        injector.image(
            R.id.iv_like,
            if (bean.isOpt) R.drawable.ic_search_like else R.drawable.ic_search_like_normal
        )
        // Same like handling as fund rows: the listener gets the stored isOpt and the bean.
        injector.clicked(R.id.iv_like) { listener.onLikeClick(bean.isOpt, bean) }
        injector.itemView().setOnClickListener { listener.onItemClick(bean, injector) }
    }

    private fun bindTitle(title: SearchItemTitle, injector: IViewInjector) {
        // Section titles are shown as given, without keyword highlighting.
        injector.text(R.id.tv_title, title.title)
        // The arrow icon's visibility comes from the title item itself.
        injector.visibility(R.id.iv_next, title.visibility())
        injector.findViewById<TextView>(R.id.tv_title)
        // Title rows are clickable too and report through the same onItemClick as result rows.
        injector.itemView().setOnClickListener { listener.onItemClick(title, injector) }
    }
}
