/*
 * Builds a row of market tabs whose visibility follows feature flags, and swaps child pages in one
 * content container by tag. initBaseView decides which tabs show, selects the first enabled one
 * and subscribes to network-state events. select hides every child page, then either adds the
 * chosen page under its tag or shows the existing one, so each page is created once and kept.
 * current is the shared index into TAGS and tabIds; currentPage uses it to route network changes
 * and re-taps to the visible page.
 */
package com.fentalor.stock.module.quote.market;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import tabs.TabScrollable;

/**
 * The market tab (tab 1): hosts the HK, US and A-share market pages and the HK CBBC and warrant
 * pages, one tab each as the features allow. A page is added on its first pick and then shown or
 * hidden, which tells it whether it is visible; network changes and the tab's re-tap are handed to
 * the page shown.
 */
public class MarketContainerFragment extends BaseFragment implements TabScrollable {

    /**
     * TAGS, tabIds, the enabled flags and createPage's cases share one index order: 0 hk, 1 us, 2
     * hs, 3 cbbc, 4 warrant.
     */
    private static final String[] TAGS = {"hk", "us", "hs", "cbbc", "warrant"};
    private final int[] tabIds = {R.id.tv_hk, R.id.tv_us, R.id.tv_hs, R.id.tv_cbbc, R.id.tv_warrants};
    private View root;
    /**
     * -1 means no page is chosen yet, so the first select always proceeds and currentPage returns
     * null until then.
     */
    private int current = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_container;
    }

    @Override
    protected void initBaseView(View root) {
        this.root = root;
        // The CBBC and warrant tabs follow the HK market feature, and the US tab also needs
        // NO_US_STOCK to be unsupported.
        boolean[] enabled = {
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK),
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_US)
                        && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.NO_US_STOCK),
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN),
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK),
                SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK)};
        int first = -1;
        for (int i = 0; i < tabIds.length; i++) {
            int index = i;
            TextView tab = root.findViewById(tabIds[i]);
            tab.setVisibility(enabled[i] ? View.VISIBLE : View.GONE);
            tab.setOnClickListener(v -> select(index));
            // first ends as the lowest enabled index, e.g. with only US and A-share enabled it is
            // 1.
            if (enabled[i] && first < 0) {
                first = i;
            }
        }
        // If no tab is enabled, first stays -1 and index 0 is chosen, so the HK page is added even
        // though its tab is hidden.
        select(Math.max(first, 0));
        SingleManager.getRxBus().toAutoLifecycleObservable(this, NetStateChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<NetStateChangedEvent>() {
                    @Override
                    public void onNext(NetStateChangedEvent event) {
                        // Only the page on show gets the change, and only if it implements
                        // INetStateable.
                        Fragment page = currentPage();
                        if (page instanceof INetStateable) {
                            ((INetStateable) page).onNetStateChanged(event.isAvailable());
                        }
                    }
                });
    }

    private void select(int index) {
        // Tapping the tab already chosen does nothing, which also stops the page being hidden and
        // re-shown.
        if (index == current) {
            return;
        }
        current = index;
        for (int i = 0; i < tabIds.length; i++) {
            root.findViewById(tabIds[i]).setSelected(i == index);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Every child is hidden first, including pages added earlier, so after the commit only the
        // chosen one is visible.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            transaction.hide(page);
        }
        // Tags tie pages to indices, so a page already in the child fragment manager is shown
        // rather than added a second time.
        Fragment page = getChildFragmentManager().findFragmentByTag(TAGS[index]);
        if (page == null) {
            transaction.add(R.id.market_content, createPage(index), TAGS[index]);
        } else {
            transaction.show(page);
        }
        // The commit runs at once so that currentPage's findFragmentByTag sees the new page
        // straight away. Allowing state loss keeps a tap after the state is saved from throwing.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Index 0 and any index outside 1 to 4 fall to the default, the HK page.
     */
    private Fragment createPage(int index) {
        switch (index) {
            case 1:
                return new USMarketFragment();
            case 2:
                return new HSMarketFragment();
            case 3:
                return new CbbcMarketFragment();
            case 4:
                return new WarrantMarketFragment();
            default:
                return new HKMarketFragment();
        }
    }

    private Fragment currentPage() {
        // Before the first selection this is null; the callers' instanceof checks then fail, so
        // nothing is forwarded.
        return current < 0 ? null : getChildFragmentManager().findFragmentByTag(TAGS[current]);
    }

    @Override
    public void scrollToTopAndRefresh() {
        Fragment page = currentPage();
        if (page instanceof TabScrollable) {
            ((TabScrollable) page).scrollToTopAndRefresh();
        }
    }
}
