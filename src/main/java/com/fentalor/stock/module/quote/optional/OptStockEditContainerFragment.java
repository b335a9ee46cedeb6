/*
 * Shows the watch groups as tabs of a pager during group editing and passes one stock id to every
 * page. The group list is the manager's list minus the first group with id 2 when the US market
 * feature is off, and minus every group with id 4 or 5. On the first build, the page matching the
 * group id from the arguments is selected, and later rebuilds reuse that position. Group updates
 * rebuild at once when showing and otherwise set needReload, which onVisibleChange consumes.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockEditGroupAdapter;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockUpdateEvent;
import com.yx.basic.utils.Check;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.trello.rxlifecycle4.android.FragmentEvent;

public class OptStockEditContainerFragment extends BaseFragment {
    private YxSlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private OptStockEditGroupAdapter groupAdapter;
    /**
     * Cleared and refilled in place on every load, and searched by indexOfGroup.
     */
    private List groupList = new ArrayList();
    /**
     * Makes applySelection read the starting group from the arguments only once.
     */
    private boolean firstLoad = true;
    /**
     * Pager position reapplied on every load. It is set only on the first load, so a later reload
     * returns to that page rather than the one the user last viewed.
     */
    private int selectedPosition;
    private String stockId;

    private boolean needReload = true;

    /**
     * The stock code is stored under the key that is read back as the stock id; the group id picks
     * the starting tab.
     */
    public static OptStockEditContainerFragment newInstance(String stockCode, int currentGroupId) {
        Bundle bundle = new Bundle();
        bundle.putString("stock_id", stockCode);
        bundle.putInt("group_id", currentGroupId);
        OptStockEditContainerFragment fragment = new OptStockEditContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_edit_container;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        needReload = true;
        // Read before loadGroups builds the adapter, which hands the stock on to each page.
        stockId = getArguments() != null ? getArguments().getString("stock_id") : null;
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);

        SingleManager.getRxBus()
                .toAutoLifecycleObservable(this, OptStockUpdateEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OptStockUpdateEvent>() {
                    @Override
                    public void onNext(OptStockUpdateEvent event) {
                        if (isShowing()) {
                            needReload = true;
                            loadGroups();
                        } else {
                            needReload = true;
                        }
                    }
                });

        loadGroups();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // Rebuilds when a reload is pending or the pager has no page views yet; the visible flag
        // itself is not used.
        if (isShowing() && (needReload || viewPager.getChildCount() == 0)) {
            loadGroups();
        }
    }

    private void loadGroups() {
        // While hidden nothing happens and needReload keeps its value, so the next visible pass
        // builds the pages.
        if (!isShowing()) {
            return;
        }
        groupList.clear();
        needReload = false;
        List<OptGroup> groups = SingleManager.getOptStockManager().getGroupList();

        // remove the US group (id 2) if US stock is not supported
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_US)) {
            for (Iterator<OptGroup> it = groups.iterator(); it.hasNext(); ) {
                // The loop stops at the first match, so only one group with id 2 is removed.
                if (it.next().getId() == 2) {
                    it.remove();
                    break;
                }
            }
        }

        removeSpecialGroups(groups);

        groupList.addAll(groups);

        // A fresh adapter is built on each load, and the tab strip is re-bound before the
        // selection is restored.
        groupAdapter = new OptStockEditGroupAdapter(
                getChildFragmentManager(), groupList, stockId);
        viewPager.setAdapter(groupAdapter);
        tabLayout.setViewPager(viewPager);
        applySelection();
    }

    /**
     * Linear search by group id that returns -1 when the list is empty or no group matches; for
     * groups with ids 1, 3 and 6, asking for 3 gives 1.
     */
    public int indexOfGroup(int groupId) {
        if (Check.isNotEmpty(groupList)) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupId == ((OptGroup) groupList.get(i)).getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void applySelection() {
        // Without arguments, selectedPosition keeps its default of 0. A group id from the
        // arguments that is not in the filtered list, such as 4, yields -1.
        if (firstLoad) {
            firstLoad = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                int groupId = bundle.getInt("group_id");
                selectedPosition = indexOfGroup(groupId);
                stockId = bundle.getString("stock_id");
            }
        }
        viewPager.setCurrentItem(selectedPosition);
        tabLayout.onPageSelected(selectedPosition);
    }

    private void removeSpecialGroups(List groups) {
        // Unlike the id 2 removal, this drops every group whose id is 4 or 5.
        for (Iterator it = groups.iterator(); it.hasNext(); ) {
            OptGroup group = (OptGroup) it.next();
            if (group.getId() == 4 ||
                    group.getId() == 5) {
                it.remove();
            }
        }
    }
}
