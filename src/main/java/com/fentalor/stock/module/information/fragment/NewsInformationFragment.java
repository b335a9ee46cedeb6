/*
 * Builds the news tab: a ViewPager of six fixed pages with matching tab titles, and a horizontal
 * topic strip loaded once, when the tab first becomes visible. A tap on another tab switches to
 * it. A tap on the current tab asks that page to scroll up and refresh if it implements
 * TabScrollable, or just to refresh if it implements Refreshable. The pages list is shared by the
 * adapter, the click handlers and refreshTab, so its order must match the titles and the week page
 * must stay last.
 */
package com.fentalor.stock.module.information.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.adapter.FragmentAdapter;
import com.fentalor.stock.module.information.adapter.TopicAdapter;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.response.Topic;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.YXLog;

import java.util.Arrays;
import java.util.List;

import tabs.TabScrollable;

/**
 * The news tab (tab 2): the topic strip over the news pages (recommended, the flash-news tabs, the
 * news of a type, the 7-day news flash). A tab tapped again takes its page to the top and
 * refreshes it.
 */
public class NewsInformationFragment extends BaseFragment {

    /**
     * The flash-news tabs: HK stocks, US stocks and new stocks (which leads to the new-stock centre).
     */
    public static final int TAB_FLASH_HK = 1001;
    public static final int TAB_FLASH_US = 1002;
    public static final int TAB_FLASH_IPO = 1004;
    /**
     * The news type of the research tab.
     */
    public static final String TYPE_RESEARCH = "research";

    private ViewPager pager;
    private RecyclerView topicList;
    private List<BaseFragment> pages;
    /**
     * Set before the request starts, so topics are asked for at most once per fragment instance,
     * even if that request fails.
     */
    private boolean topicsLoaded;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_information;
    }

    @Override
    protected void initBaseView(View root) {
        pager = root.findViewById(R.id.news_pager);
        topicList = root.findViewById(R.id.news_topic_rv);
        topicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Arrays.asList gives a fixed-size list. Its order fixes the positions that onTabClick and
        // refreshTab index into.
        pages = Arrays.asList(new RecommendMainFragment(), RecommendNewsFlash.newInstance(TAB_FLASH_HK),
                RecommendNewsFlash.newInstance(TAB_FLASH_US), RecommendNewsFlash.newInstance(TAB_FLASH_IPO),
                RecommendNewsListFragment.Companion.newInstance(TYPE_RESEARCH), new WeekNewsFragment());
        List<String> titles = Arrays.asList(getString(R.string.news_tab_recommend), getString(R.string.news_tab_hk),
                getString(R.string.news_tab_us), getString(R.string.news_tab_ipo), getString(R.string.news_tab_research),
                getString(R.string.news_tab_week));
        // A limit equal to the page count keeps all six pages alive once created, so switching
        // tabs never rebuilds them.
        pager.setOffscreenPageLimit(pages.size());
        // The child fragment manager ties the pages to this fragment rather than to the activity.
        pager.setAdapter(new FragmentAdapter(getChildFragmentManager(), pages, titles));
        YxSlidingTabLayout tabLayout = root.findViewById(R.id.news_tab_layout);
        tabLayout.setViewPager(pager);
        // Each title gets its own listener, with the position captured in a final copy. The
        // listener replaces any click listener the tab layout had set on that title view.
        for (int i = 0; i < pages.size(); i++) {
            final int position = i;
            tabLayout.getTitleView(i).setOnClickListener(v -> onTabClick(position));
        }
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // The flag is checked first, so later visibility changes never reload the topics.
        if (visible && !topicsLoaded) {
            topicsLoaded = true;
            loadTopics();
        }
    }

    private void onTabClick(int position) {
        // A tap on a different tab ends here. Only a tap on the page already shown reaches the
        // refresh below.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
            return;
        }
        BaseFragment page = pages.get(position);
        // TabScrollable is tried first, so a page implementing both gets only
        // scrollToTopAndRefresh. A page implementing neither ignores the tap.
        if (page instanceof TabScrollable) {
            ((TabScrollable) page).scrollToTopAndRefresh();
        } else if (page instanceof Refreshable) {
            ((Refreshable) page).refreshData();
        }
    }

    /**
     * A tap on the recommended feed's flash strip: the 7-day news flash, loaded again.
     */
    public void refreshTab() {
        // The last position is the week page: six pages give position 5. This must run after
        // initBaseView has filled pages, and the cast throws ClassCastException if that page is
        // not Refreshable.
        int position = pages.size() - 1;
        pager.setCurrentItem(position);
        ((Refreshable) pages.get(position)).refreshData();
    }

    private void loadTopics() {
        // bindToLifecycle ties the subscription to this fragment's lifecycle, and only onNext is
        // overridden here.
        new InformationLoader().getTopicList()
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<List<Topic>>>() {
                    @Override
                    public void onNext(BaseResponse<List<Topic>> response) {
                        List<Topic> topics = response.getData();
                        // A failed response, a null list and an empty list all hide the strip.
                        // Success with 0 topics gives GONE.
                        boolean shown = response.isSuccess() && topics != null && !topics.isEmpty();
                        topicList.setVisibility(shown ? View.VISIBLE : View.GONE);
                        if (shown) {
                            // The callback only logs the topic id. Because TopicHolder calls it on
                            // every bind, scrolling back to a topic logs it again.
                            topicList.setAdapter(new TopicAdapter(getContext(), topics,
                                    topic -> YXLog.d(TAG, "topic shown " + topic.getTopic_id())));
                        }
                    }
                });
    }
}
