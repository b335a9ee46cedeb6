/*
 * Hosts the watchlist screen: a pager with one page per watch group, a tab strip bound to it, an
 * optional marketing banner, a button that opens the group editor, and a message marquee. Group
 * pages are rebuilt from the stock manager's group list when the fragment is visible and a reload
 * is pending. Updates that arrive while it is hidden only set the pending flag, which the next
 * visibility change consumes. Quotes start when the page becomes visible or the network returns,
 * and stop when it is hidden. The selected group id is kept in a static field, so it outlives this
 * instance and drives both tab restoration and holding refreshes.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.banner.BannersFragment;
import com.fentalor.stock.databinding.FragmentOptionalStockContainerBinding;
import com.fentalor.stock.module.quote.optional.adapter.OptStockGroupAdapter;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.CryptoUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.bean.SwitchTradeAccountEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockUpdateEvent;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

import events.HoldingUpdateEvent;
import events.TabResetEvent;

import pagevisit.PageVisitTracker;

import kotlin.Unit;

import com.jakewharton.rxbinding4.view.RxView;

public class OptStockContainerFragment extends BaseBindFragment<FragmentOptionalStockContainerBinding> implements INetStateable {

    /**
     * Backing list handed to each new group adapter; every rebuild clears and refills it in place
     * rather than replacing it.
     */
    private final List groupList = new ArrayList();
    private OptStockGroupAdapter groupAdapter;
    /**
     * Holds a group id, not a pager position: page selection stores
     * groupAdapter.getGroupId(position) here and getCurrentTabPosition maps it back. Because it is
     * static, it is shared by every instance and survives recreation of the fragment.
     */
    private static int currentGroupIndex = 0;
    /**
     * Set by group updates and cleared only by rebuildGroupTabs; it starts true so the first
     * visible pass builds the pages.
     */
    private boolean needReload = true;

    public static OptStockContainerFragment newInstance() {
        return new OptStockContainerFragment();
    }

    @Override protected void initBaseView(View view) {
        super.initBaseView(view);
        needReload = true;
        // The banner child fragment is added only when the feature strategy enables it; allowing
        // state loss keeps the commit from throwing if it runs after state was saved.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKETING_BANNER)) {
            getChildFragmentManager().beginTransaction().replace(R.id.bannerContainer,
                            BannersFragment.newInstance(1, "5:1", 4000L))
                    .commitAllowingStateLoss();
        }
        // Taps on the mode group are throttled to one per 500 ms, so a quick double tap opens at
        // most one editor or login prompt.
        RxView.clicks(mViewBinding.modeRadioGroup)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override public void onNext(Unit clickEvent) {
                        // A logged-out user gets a confirm dialog whose positive action starts
                        // login; the second button has no handler.
                        if (!SingleManager.getUserInfo().isLogin()) {
                            Tip.showConfirmBuilder(getActivity(), "",
                                    mActivity.getString(R.string.pls_login),
                                    mActivity.getString(R.string.login), this::launchLogin,
                                    mActivity.getString(R.string.next_time), null, true);
                        } else {
                            OptStockEditActivity.startBare(mActivity);
                        }
                    }

                    // Starts login with a result callback and opens the editor only if the user is
                    // logged in when the login screen returns, so a cancelled login ends back on
                    // this screen.
                    private void launchLogin() {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        ((BaseActivity) mActivity).startActivityForResult(intent,
                                (activity, requestCode, resultCode, data) -> {
                                    if (SingleManager.getUserInfo().isLogin()) {
                                        OptStockEditActivity.startBare(mActivity);
                                    }
                                });
                    }
                });
        mViewBinding.internationalRadio.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last position handled; it starts at -1 so the first selection always runs.
            private int lastPage = -1;

            @Override public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {
                // A repeated selection of the same page is ignored, so one tab does not request
                // the holdings refresh twice.
                if (lastPage == position) {
                    return;
                }
                lastPage = position;
                // Record the group id of the new page, then refresh holdings if that id is 4.
                currentGroupIndex = groupAdapter.getGroupId(position);
                refreshHoldingIfTabFour();
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YXLog.v(TAG, CryptoUtil.encrypt(TAG));
        // Every bus subscription below is bound to this fragment's lifecycle and ends at DESTROY.
        // A group update while visible restarts quotes and rebuilds the tabs at once; while hidden
        // it only marks the pages stale for onVisibleChange.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, OptStockUpdateEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OptStockUpdateEvent>() {
                    @Override public void onNext(OptStockUpdateEvent optStockUpdateEvent) {
                        if (isShowing()) {
                            needReload = true;
                            startQuote();
                            rebuildGroupTabs();
                        } else {
                            needReload = true;
                        }
                    }
                });
        // Network events only restart quotes, and only when the network is available and this page
        // is showing.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, NetStateChangedEvent.class, FragmentEvent.DESTROY)
                .subscribe(this::onNetAvailableChanged);
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, TabResetEvent.class, FragmentEvent.DESTROY)
                .subscribe(this::onTabResetEvent);
        // Holding updates are applied only while showing; when hidden, onVisibleChange refreshes
        // holdings itself if group id 4 is selected.
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, HoldingUpdateEvent.class,
                        FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<HoldingUpdateEvent>() {
                    @Override public void onNext(HoldingUpdateEvent event) {
                        super.onNext(event);
                        if (isShowing()) {
                            refreshHolding();
                        }
                    }
                });
        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, SwitchTradeAccountEvent.class,
                        FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<SwitchTradeAccountEvent>() {
                    @Override public void onNext(SwitchTradeAccountEvent event) {
                        super.onNext(event);
                        // An account switch refreshes holdings even while the page is hidden.
                        refreshHolding();
                    }
                });
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    /**
     * Rebuilds the pager from the manager's current group list. While hidden it returns early and
     * leaves needReload set, so the next visible pass retries.
     */
    private void rebuildGroupTabs() {
        if (!isShowing()) {
            return;
        }

        needReload = false;

        // Old group pages are removed with commitNow so they are gone before the new adapter is
        // attached below.
        if (!getChildFragmentManager().getFragments().isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof BaseOptStockFragment) {
                    transaction.remove(fragment);
                }
            }
            transaction.commitNowAllowingStateLoss();
        }

        // The list is refilled only after filtering, so the adapter sees only groups the manager
        // does not filter out.
        groupList.clear();
        List<OptGroup> groups = SingleManager.getOptStockManager().getGroupList();

        // 过滤掉指定的Group
        removeFilteredGroups(groups);

        groupList.addAll(groups);

        // A new adapter is built each time, and the tab strip is re-bound to the pager so it
        // reflects the new page set.
        groupAdapter = new OptStockGroupAdapter(getChildFragmentManager(), groupList);
        mViewBinding.internationalRadio.setAdapter(groupAdapter);
        mViewBinding.publicRadio.setViewPager(mViewBinding.internationalRadio);

        // ensure internationalRadio is on correct tab
        int currentTab = getCurrentTabPosition();
        // Restores the stored group. For example, if group id 4 sits at position 2 after the
        // rebuild and the pager shows position 0, the tab strip is moved to position 2; if the
        // lookup gives a negative position, position 0 is used.
        if (mViewBinding.internationalRadio.getCurrentItem() != currentTab) {
            mViewBinding.publicRadio.setCurrentTab(currentTab);
        }
    }

    /**
     * Uses isShowing() rather than the visible argument. Pages are rebuilt when a reload is
     * pending or the pager has no child views yet; quotes, holdings for group id 4, marquee
     * messages and visit tracking then follow on every show.
     */
    @Override protected void onVisibleChange(boolean visible) {
        if (isShowing()) {
            if (needReload || mViewBinding.internationalRadio.getChildCount() == 0) {
                rebuildGroupTabs();
            }
            startQuote();
            refreshHoldingIfTabFour();
            loadMarqueeMessages();
            PageVisitTracker.INSTANCE.onPageVisible(this, 1);
        } else {
            stopQuote();
        }
    }


    private void startQuote()
    {
        SingleManager.getOptStockManager().startAllQuote(false);
    }

    private void stopQuote()
    {
        SingleManager.getOptStockManager().stopAllQuote();
    }

    /**
     * Requires groupAdapter to be set. Any negative position from the adapter is clamped to 0, the
     * first tab.
     */
    private int getCurrentTabPosition()
    {
        return Math.max(groupAdapter.getPositionByGroupId(currentGroupIndex), 0);
    }

    private void onTabResetEvent(TabResetEvent event)
    {
        // The reset is stored even before the pager exists; the first rebuild then picks it up
        // through getCurrentTabPosition.
        currentGroupIndex = 0;
        if (groupAdapter == null) {
            return;
        }
        mViewBinding        .internationalRadio        .setCurrentItem(getCurrentTabPosition());
    }

    private void onNetAvailableChanged(NetStateChangedEvent event)
    {
        if(isShowing() && event.isAvailable())
        {
            startQuote();
        }
    }

    private void refreshHolding()
    {
        SingleManager.getOptStockManager().refreshHoldingFromNet();
    }

    private void refreshHoldingIfTabFour()
    {
        // Holdings are fetched only when the stored group id equals 4.
        if(currentGroupIndex==4)
        {
            refreshHolding();
        }
    }

    /**
     * 移除过滤掉的自选股分组
     */
    private void removeFilteredGroups(List groups)
    {
        // Deletes through the iterator, so the passed list itself shrinks in place without a
        // concurrent modification error.
        for(Iterator it = groups.iterator(); it.hasNext( );)
        {
            OptGroup group = (OptGroup)it.next();
            if(SingleManager.getOptStockManager().isFilterGroup(group.getId()))
            {
                it.remove();
            }
        }
    }

    /**
     * Called through INetStateable. Besides restarting quotes when the network returns while
     * showing, it toggles the network notice on every change.
     */
    @Override public void onNetStateChanged(boolean isAvailable)
    {
        if(isAvailable && isShowing())
        {
            startQuote();
        }
        if (isAvailable) {
            mViewBinding.subModeLayout.dismissNetNotification();
        } else {

            mViewBinding.subModeLayout.showNetNotification();
        }
    }

    public void loadMarqueeMessages() {
        // The request is bound to the fragment lifecycle. On success the marquee gets the message
        // list, or is hidden when the data or the list is null; a failed response leaves the
        // marquee as it was.
        new UserLoader().getNoteMessage("fentaLor-goto://main_optstocks").compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<MessageResponse>>() {
                    @Override
                    public void onNext(BaseResponse<MessageResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            if (response.getData() != null && response.getData()
                                    .getMessageList() != null) {
                                mViewBinding.subModeLayout.setMarqueeDatasList(
                                        response.getData().getMessageList());
                            } else {
                                mViewBinding.subModeLayout.hideMarqueeNotification();
                            }
                        }
                    }

                });
    }

}
