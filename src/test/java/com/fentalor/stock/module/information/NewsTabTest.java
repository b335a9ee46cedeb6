/*
 * Exercises the news tab of the main screen under Robolectric against a stub server, covering
 * paging, pull and tab refresh, caches, banners, stock rows, state views and the six pager pages.
 * Before each test, `setUp` starts the server, routes RxJava's computation scheduler to the
 * `clock` TestScheduler so timed work waits until the test advances it, turns on three market
 * flags and refreshes configs, all before any activity is built. Some tests also route the io
 * scheduler to `clock` so server answers are held back until `TestApp.tick(clock)`. `openNews`
 * builds a fresh `MainActivity` and switches to the info tab, and the static helpers then find
 * pages, lists, rows and state text inside it.
 */
package com.fentalor.stock.module.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.TestApp;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.fragment.NewsInformationFragment;
import com.fentalor.stock.module.information.fragment.RecommendMainFragment;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.server.Envelope;
import com.fentalor.stock.server.StubServer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseApplication;

import info.NewsLanguage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * Created per test in `setUp` and stopped in `tearDown`; tests change its data before
     * `openNews` so the first request already sees the change.
     */
    private StubServer server;
    /**
     * Work scheduled on this scheduler never runs on its own, only when a test calls
     * `triggerActions`, `advanceTimeBy` or `TestApp.tick(clock)`.
     */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Set by each `openNews` call, so after a second call it points at the newer activity; it
     * stays null until `openNews` runs and is only read through `shadowOf(main)` for started
     * intents.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.start();
        // From here on, timed work on the computation scheduler waits on `clock` rather than on
        // real time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // All three flags start on; a test that needs fewer turns one off and calls
        // `refreshConfigs` again, as the week-news test does.
        for (String feature : new String[]{"NEWS_FAST_HK", "NEWS_FAST_US", "NEWS_FAST_CN"}) {
            server.config().setFeature(feature, true);
        }
        // The flags only take effect once configs are refreshed, and this happens before any
        // activity is built.
        TestApp.refreshConfigs();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stop(server);
    }

    /**
     * Each call builds and sets up a new activity, so a test can open the tab twice and see state
     * saved by the first run, as the cached-feed test does.
     */
    private NewsInformationFragment openNews() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling before the click lets the activity's pending main-looper work finish first.
        TestApp.idle();
        main.findViewById(R.id.radio_info).performClick();
        TestApp.idle();
        // The cast result is null if no fragment has the tag "info", and the test then fails later
        // with a NullPointerException.
        return (NewsInformationFragment) main.getSupportFragmentManager().findFragmentByTag("info");
    }

    /**
     * The tab views sit inside the first child of the tab layout, so `position` picks a tab by
     * index. Clicking the tab that is already selected is also handled, and the tab-refresh test
     * relies on it.
     */
    private static void selectTab(NewsInformationFragment news, int position) {
        ((ViewGroup) ((ViewGroup) news.getView().findViewById(R.id.news_tab_layout)).getChildAt(0))
                .getChildAt(position).performClick();
        TestApp.idle();
    }

    /**
     * `position` indexes the child fragment manager's list, which this code treats as being in
     * page order. `id` is `mNewsRecyclerView` for the feed and flash pages and `banner` for pages
     * 4 and 5.
     */
    private static RecyclerView list(NewsInformationFragment news, int position, int id) {
        Fragment page = news.getChildFragmentManager().getFragments().get(position);
        return page.getView().findViewById(id);
    }

    private static void scrollToEnd(RecyclerView list) {
        // 100000 pixels is more than any list here holds, so the last row comes into view, which
        // is what triggers loading the next page; `idle` then delivers it.
        list.scrollBy(0, 100000);
        TestApp.idle();
    }

    /**
     * Sends one drag from y=600 through 400 and 200 to 100 over 150 ms, an upward pull of 500
     * pixels at a fixed x of 100.
     */
    private static void pullUp(View refresh) {
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 100, 0));
        TestApp.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Only rows that are attached as children are searched, so the row must be laid out first,
     * which is why some tests scroll to a position before calling this.
     */
    private static View rowWithTitle(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.news_title_tv);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        // An AssertionError reports the missing title instead of a null that would fail later.
        throw new AssertionError("no row " + title);
    }

    /**
     * Returns the text of the first visible TextView child, or null when none is visible.
     */
    private static String stateText(ViewGroup stateLayout) {
        for (int i = 0; i < stateLayout.getChildCount(); i++) {
            View child = stateLayout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void recommendedFeedPagesByScoreOpensNewsAndStocksAndShowsLiveChanges() {
        NewsInformationFragment news = openNews();
        RecyclerView feed = list(news, 0, R.id.mNewsRecyclerView);
        // the flash strip, then the first page of 10
        assertEquals(11, feed.getAdapter().getItemCount());
        // Rows are found by title rather than by index, because the flash strip and other header
        // rows come first.
        View first = rowWithTitle(feed, "Market view 1");
        assertEquals("Pinned", text(first, R.id.news_label_tv));
        assertEquals("Tencent Holdings", text(first, R.id.stock_name_tv));

        scrollToEnd(feed);
        // Reaching the end appends the second page of 10: 11 + 10 = 21.
        assertEquals(21, feed.getAdapter().getItemCount());
        // pull to refresh: the first page again
        ((SmartRefreshLayout) news.getView().findViewById(R.id.refreshLayout)).autoRefresh();
        TestApp.idle();
        // The refresh replaces both pages with the first page, so the count drops back to 11.
        assertEquals(11, feed.getAdapter().getItemCount());

        // The row's change text is read before the timed update so the two values can be compared.
        feed.scrollToPosition(0);
        TestApp.idle();
        first = rowWithTitle(feed, "Market view 1");
        String change = text(first, R.id.stock_chg_tv);
        // A one-pixel scroll followed by a second of main looper lets the list come to rest;
        // triggering `clock` then runs the timed work that brings new stock changes.
        feed.smoothScrollBy(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clock.triggerActions();
        TestApp.idle();
        assertNotEquals(change, text(rowWithTitle(feed, "Market view 1"), R.id.stock_chg_tv));

        first.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("key_url").contains("newsId=r0"));
        // After a click, the title is drawn in `dark_third_text_color`, read from resources.
        assertEquals(BaseApplication.get().getColor(R.color.dark_third_text_color),
                ((TextView) first.findViewById(R.id.news_title_tv)).getCurrentTextColor());

        // The stock box inside the row starts its own activity, separate from the row's click.
        first.findViewById(R.id.stock_info_ll).performClick();
        Intent stock = shadowOf(main).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), stock.getComponent().getClassName());
    }

    @Test
    public void aTabTappedAgainRefreshesItsPageAndTheFlashStripOpensTheWeekNews() {
        NewsInformationFragment news = openNews();
        RecyclerView feed = list(news, 0, R.id.mNewsRecyclerView);
        scrollToEnd(feed);
        assertEquals(21, feed.getAdapter().getItemCount());
        selectTab(news, 0);
        // Tapping the tab that is already selected reloads its first page: 21 drops back to 11.
        assertEquals(11, feed.getAdapter().getItemCount());

        feed.scrollToPosition(0);
        TestApp.idle();
        // The flash strip is a nested list inside the feed's first row.
        RecyclerView strip = feed.getChildAt(0).findViewById(R.id.express_recycle);
        strip.getChildAt(0).performClick();
        TestApp.idle();
        ViewPager pager = news.getView().findViewById(R.id.news_pager);
        // A tap on the strip's first item switches the pager to page 5, and the 30 rows are that
        // page's first load.
        assertEquals(5, pager.getCurrentItem());
        assertEquals(30, list(news, 5, R.id.banner).getAdapter().getItemCount());
    }

    @Test
    public void theNewsBannersAreCachedForTheNewsPagesAndATapOpensTheirPage() {
        // Banners are keyed by 3 on the server's IPO data; this one has an empty picture URL and
        // news id and jumps to its `stepUrl` with jump type 3.
        server.ipo().banners.put(3, Collections.singletonList(Envelope.map("bannerTitle", "Open an account",
                "tag", "Ad", "pictureUrl", "", "newsJumpType", 3, "stepUrl", "https://promo.example/open", "newsId", "")));
        NewsInformationFragment news = openNews();
        RecyclerView feed = list(news, 0, R.id.mNewsRecyclerView);
        // One more than the 11 of the other tests, because the banner row comes before the flash
        // strip and the 10 news rows.
        assertEquals(12, feed.getAdapter().getItemCount());
        // The banner is saved to `NewsCache` while the feed loads, which is how page 1 can show it
        // later.
        assertTrue(NewsCache.getNewsBannerId().contains("Open an account"));
        ViewGroup pager = ((ViewGroup) feed.getChildAt(0)).findViewById(R.id.banner_pager);
        assertEquals("Open an account", text(pager.getChildAt(0), R.id.banner_name_tv));
        pager.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://promo.example/open", page.getStringExtra("key_url"));

        selectTab(news, 1);
        // the cached banner, then the first page of 10
        assertEquals(11, list(news, 1, R.id.mNewsRecyclerView).getAdapter().getItemCount());
    }

    @Test
    public void theCachedFeedShowsFirstOnlyInTheLanguageItWasSavedIn() {
        // `Map.of` gives a one-row, immutable cached feed.
        List<Map<String, Object>> cached = Collections.singletonList(Map.of("newsId", "c1", "title", "Cached news"));
        // The cache is saved under the current language type, so the first `openNews` should show
        // it.
        NewsCache.saveNewsRecommend(cached, NewsLanguage.getLangType());
        // Holding io work on `clock` keeps the server answer back, so only cached rows can reach
        // the list.
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        RecyclerView feed = list(openNews(), 0, R.id.mNewsRecyclerView);
        assertEquals("Cached news", text(feed.getChildAt(0), R.id.news_title_tv));

        // Saving under another language type (current + 1) replaces the entry, and with the server
        // answer still held, the list stays empty.
        NewsCache.saveNewsRecommend(cached, NewsLanguage.getLangType() + 1);
        feed = list(openNews(), 0, R.id.mNewsRecyclerView);
        assertEquals(0, feed.getAdapter().getItemCount());
    }

    @Test
    public void aUsStockUnderNoUsStockShowsDashesAndDoesNotOpen() {
        // `NO_US_STOCK` is set and configs are refreshed before the activity opens, so the feed is
        // built with it on.
        server.config().setFeature("NO_US_STOCK", true);
        TestApp.refreshConfigs();
        NewsInformationFragment news = openNews();
        RecyclerView feed = list(news, 0, R.id.mNewsRecyclerView);
        // Scrolling to position 5 lays out the row that `rowWithTitle` looks for.
        feed.scrollToPosition(5);
        TestApp.idle();
        View apple = rowWithTitle(feed, "Market view 5");
        assertEquals("Apple Inc.", text(apple, R.id.stock_name_tv));
        assertEquals("--", text(apple, R.id.stock_chg_tv));
        apple.findViewById(R.id.stock_info_ll).performClick();
        // `getNextStartedActivity` returns null here, so the click started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPullUpBeforeTheFirstAnswerShowsThePageItBrings() {
        // With io held back, the list is still empty when the scroll and the pull happen.
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        NewsInformationFragment news = openNews();
        // the feed, then the IPO tab: a fling comes to rest on the still empty list, then a pull up
        for (int tab : new int[]{0, 3}) {
            // Page 0 is already showing after `openNews`; only page 3 needs a tab click.
            if (tab > 0) {
                selectTab(news, tab);
            }
            RecyclerView feed = list(news, tab, R.id.mNewsRecyclerView);
            feed.smoothScrollBy(0, 1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The pull goes to the refresh layout of the page itself, not to the parent
            // fragment's.
            pullUp(news.getChildFragmentManager().getFragments().get(tab).getView().findViewById(R.id.refreshLayout));
            // `tick` releases the held answers, both the first load and the one the pull asked
            // for; the list must end with one header row plus a single page.
            TestApp.tick(clock);
            // the flash strip or the IPO row, then the page that the pull up brought
            assertEquals("tab " + tab, 11, feed.getAdapter().getItemCount());
        }
    }

    @Test
    public void aPageLeftBeforeItsFirstAnswerLoadsWhenShownAgain() {
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        NewsInformationFragment news = openNews();
        // each page is left before its first answer comes
        for (int tab : new int[]{1, 4, 5, 0}) {
            selectTab(news, tab);
        }
        // Releasing every held answer only after all the switches shows that page 0 still loads.
        TestApp.tick(clock);
        assertEquals(11, list(news, 0, R.id.mNewsRecyclerView).getAdapter().getItemCount());
        // Each row holds a page index, the id of its list and the row count it should reach once
        // shown again.
        int[][] pages = {{1, R.id.mNewsRecyclerView, 10}, {4, R.id.banner, 10}, {5, R.id.banner, 30}};
        for (int[] page : pages) {
            selectTab(news, page[0]);
            // Each page needs its own `tick`, because showing it again queues a new request.
            TestApp.tick(clock);
            assertEquals("tab " + page[0], page[2], list(news, page[0], page[1]).getAdapter().getItemCount());
        }
    }

    @Test
    public void anEmptyFeedShowsTheEmptyViewAndAFailedOneTheErrorView() throws Exception {
        // Clearing the server's recommended list before opening makes the first answer empty.
        server.information().recommended.clear();
        NewsInformationFragment news = openNews();
        ViewGroup state = news.getView().findViewById(R.id.state_layout);
        assertEquals(BaseApplication.get().getString(R.string.state_empty), stateText(state));

        // After shutdown, requests fail; `resetToTop` on page 0 asks again, so the error view
        // replaces the empty view.
        server.shutdown();
        ((RecommendMainFragment) news.getChildFragmentManager().getFragments().get(0)).resetToTop();
        TestApp.idle();
        assertEquals(BaseApplication.get().getString(R.string.state_error), stateText(state));
    }

    @Test
    public void flashTabsPageByTheirCursorCacheTheirFirstPageAndTheIpoRowOpensTheNewStockCentre() {
        NewsInformationFragment news = openNews();
        selectTab(news, 3);
        RecyclerView ipo = list(news, 3, R.id.mNewsRecyclerView);
        // the IPO guide row, then the first 10 of 15
        assertEquals(11, ipo.getAdapter().getItemCount());
        scrollToEnd(ipo);
        // The second page carries the remaining 5 by cursor: 11 + 5 = 16.
        assertEquals(16, ipo.getAdapter().getItemCount());
        scrollToEnd(ipo);
        // A further scroll past the end adds nothing once all 15 are loaded.
        assertEquals(16, ipo.getAdapter().getItemCount());
        // The first page is cached under id 1004, and its tenth item is checked by title.
        assertTrue(NewsCache.getNewsRecommendFlashId(1004)
                .contains("Flash 1004 news 10"));

        ipo.scrollToPosition(0);
        TestApp.idle();
        // Row 0 is the IPO guide row; the target activity is compared by class name string.
        ipo.getChildAt(0).performClick();
        Intent centre = shadowOf(main).getNextStartedActivity();
        assertEquals("com.fentalor.stock.module.quote.market.NewStockCenterActivity", centre.getComponent().getClassName());
    }

    @Test
    public void newsByTypePagesToTheLastPageAndOpensNewsThroughTheAppLink() {
        NewsInformationFragment news = openNews();
        selectTab(news, 4);
        RecyclerView research = list(news, 4, R.id.banner);
        // This page has no header row, so its first page is exactly 10.
        assertEquals(10, research.getAdapter().getItemCount());
        scrollToEnd(research);
        scrollToEnd(research);
        // Two scrolls load 10 + 10 + 3 = 23.
        assertEquals(23, research.getAdapter().getItemCount());
        scrollToEnd(research);
        // A third scroll at the last page changes nothing.
        assertEquals(23, research.getAdapter().getItemCount());

        research.scrollToPosition(0);
        TestApp.idle();
        rowWithTitle(research, "Research note 1").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first research row carries news id "t0" in `KEY_NEWS_ID`.
        assertEquals("t0", detail.getStringExtra(InfoDetailActivity.KEY_NEWS_ID));
        // Building the detail activity from the intent shows that the id ends up in the URL its
        // WebView loads.
        InfoDetailActivity page = Robolectric.buildActivity(InfoDetailActivity.class, detail).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl()
                .contains("newsId=t0"));

        // The same row's stock box opens the stock detail instead of the news.
        rowWithTitle(research, "Research note 1").findViewById(R.id.stock_info_ll).performClick();
        Intent stock = shadowOf(main).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), stock.getComponent().getClassName());
    }

    @Test
    public void weekNewsShowsDatesAndTheStickyTimeAndPagesByOffsetUntilNoMore() {
        NewsInformationFragment news = openNews();
        selectTab(news, 5);
        RecyclerView week = list(news, 5, R.id.banner);
        // the first page once (the initial tab check asks nothing)
        assertEquals(30, week.getAdapter().getItemCount());
        View first = week.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.news_date_tv).getVisibility());
        assertEquals("HK flash 1", text(first, R.id.news_content_tv));
        TextView sticky = news.getView().findViewById(R.id.subscribe_now_text);
        // The sticky header text at the top ends with the time of the first row.
        assertTrue(sticky.getText().toString().endsWith(text(first, R.id.news_time_tv)));

        scrollToEnd(week);
        // Paging is by offset here: 30 + 10 = 40.
        assertEquals(40, week.getAdapter().getItemCount());
        scrollToEnd(week);
        // The next scroll brings no rows, and the toast reports that there are no more.
        assertEquals(BaseApplication.get().getString(R.string.has_no_more), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekNewsHidesAndRelabelsMarketTabsAndAnEmptyFirstPageShowsItsToastAndEmptyView() {
        // HK is turned off and `OPTIONAL_ZHT` on before configs refresh; the US week list is
        // emptied, so the first market shown has nothing.
        server.config().setFeature("NEWS_FAST_HK", false);
        server.config().setFeature("OPTIONAL_ZHT", true);
        TestApp.refreshConfigs();
        server.information().weekFlash.get("us").clear();
        NewsInformationFragment news = openNews();
        selectTab(news, 5);
        // With HK off, its market tab is not in the layout at all.
        assertNull(news.getView().findViewById(R.id.radio_hk));
        // traditional-Chinese-only watchlists name the A-share tab A-shares
        assertEquals("A-shares", ((TextView) news.getView().findViewById(R.id.radio_hs)).getText().toString());
        // The empty-state text is looked for among the children of page 5's `mode_radio_group`.
        ViewGroup state = news.getChildFragmentManager().getFragments().get(5).getView().findViewById(R.id.mode_radio_group);
        assertEquals(BaseApplication.get().getString(R.string.empty_default), ShadowToast.getTextOfLatestToast());
        assertEquals(BaseApplication.get().getString(R.string.refresh_news_no), stateText(state));

        // with no news market at all, no market tab is left
        server.config().setFeature("NEWS_FAST_US", false);
        server.config().setFeature("NEWS_FAST_CN", false);
        TestApp.refreshConfigs();
        news = openNews();
        selectTab(news, 5);
        // Reopening after all three flags are off leaves `international_sub_view` with no
        // children.
        assertEquals(0, ((ViewGroup) news.getView().findViewById(R.id.international_sub_view)).getChildCount());
    }

    @Test
    public void aTopicOpensItsPage() {
        NewsInformationFragment news = openNews();
        // The topic list belongs to the news fragment itself, not to one of its pages.
        RecyclerView topics = news.getView().findViewById(R.id.news_topic_rv);
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertEquals("AI chips", text(topics.getChildAt(0), R.id.topic_title_tv));
        topics.getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        // The started intent's URL ends in the topic's detail path.
        assertTrue(page.getStringExtra("key_url").contains("/hqzx/smart/topic.html#/detail/ai-chips"));
    }
}
