/*
 * Lets the user manage the stocks of one watchlist group: select them, delete them, drag to
 * reorder, move one to the top, or add the selection to another group. The group id and an
 * optional stock id arrive as fragment arguments. Each time the fragment becomes visible,
 * refreshStocks reloads the group's stocks from the shared stock manager into the list handed to
 * the adapter. Adapter callbacks report selection changes and move-to-top requests, which update
 * the button labels and write the new order back to the manager. When the manager reports smart
 * sort, each reload and each drag end re-sort by market.
 */
package com.fentalor.stock.module.quote.optional;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockManageAdapter;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.Check;
import com.yx.quote.domainmodel.model.Stock;

import res.FeatureFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import group.AddToGroupHelper;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

public class OptStockEditFragment extends BaseFragment implements OptStockManageAdapter.OnStockEditListener {
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private TextView selectAllView;
    private TextView deleteButton;
    private TextView tvUpdateGroup;

    private OptStockManageAdapter adapter;
    /**
     * Raw list of Stock objects, created once and handed to the adapter in initViews; it is
     * cleared and refilled rather than reassigned, so the reference passed to the adapter stays
     * the list this fragment edits.
     */
    private ArrayList stocks = new ArrayList();
    private RecyclerViewDragDropManager dragManager;
    private RecyclerView.Adapter wrappedAdapter;

    public int groupId;
    private String stockId;
    private AddToGroupHelper presenter;

    /**
     * The keys written here are the ones initBaseView reads back; a null stockId means no stock
     * starts selected.
     */
    public static OptStockEditFragment newInstance(int groupId, String stockId) {
        Bundle args = new Bundle();
        args.putString("key_stock_id", stockId);
        args.putInt("key_group_id", groupId);
        OptStockEditFragment fragment = new OptStockEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_edit_group;
    }

    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        // Arguments are read before initViews because the delete button's visibility and the
        // initial selection depend on groupId and stockId; with no arguments, groupId stays 0 and
        // stockId stays null.
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getInt("key_group_id");
            stockId = args.getString("key_stock_id");
        }
        initViews(rootView); // 初始化View
        bindListeners(); // 绑定事件
    }

    private void initViews(View rootView) {
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        selectAllView = rootView.findViewById(R.id.tv_all);
        dragManager = new RecyclerViewDragDropManager();
        adapter = new OptStockManageAdapter(mActivity, stocks, this);
        // The drag manager wraps the adapter, and the list gets the wrapper rather than the raw
        // adapter, attached before attachRecyclerView so that drags are handled.
        wrappedAdapter = dragManager.createWrappedAdapter(adapter);

        // 设置列表
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(FeatureFlags.getDrawable(mActivity, R.drawable.line_divider), true));
        dragManager.attachRecyclerView(recyclerView);

        // 设置删除和分组按钮
        deleteButton = (TextView) rootView.findViewById(R.id.delete);
        // With groupId 4 the delete button is hidden but still takes up its space, since it is
        // INVISIBLE rather than GONE.
        deleteButton.setVisibility(groupId == 4 ? View.INVISIBLE : View.VISIBLE);
        tvUpdateGroup = rootView.findViewById(R.id.tv_update_group);
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CUSTOM)) {
            tvUpdateGroup.setVisibility(View.VISIBLE);
        } else {
            tvUpdateGroup.setVisibility(View.INVISIBLE);
        }

        // 处理初始选中状态
        if (!Check.isEmpty(stockId)) {
            // A stock id passed in starts out selected, so the buttons show a count of 1.
            adapter.selectStock(stockId);
            updateButtonStates(1); // 有选中项时更新按钮状态
        } else {
            updateButtonStates(0); // 无选中项时更新按钮状态
        }
    }

    private void bindListeners() {
        // 全选按钮点击事件
        selectAllView.setOnClickListener(this::onSelectAllClick);

        // 分组按钮点击事件
        tvUpdateGroup.setOnClickListener(this::onUpdateGroupClick);

        // 删除按钮点击事件
        deleteButton.setOnClickListener(this::onDeleteClick);

        dragManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragMoveDistanceUpdated(int i, int i1) {

            }

            @Override
            public void onItemDragPositionChanged(int i, int i1) {

            }

            @Override
            public void onItemDragFinished(int i, int i1, boolean b) {
                // 处理排序变化
                sortStocksIfSmart();
                // The order after the drop, or the market order when smart sort is on, is copied
                // into a new typed list and saved as the group's order in the manager.
                List<Stock> needChange = new ArrayList<>();
                needChange.addAll(stocks);
                SingleManager.getOptStockManager().resetStocks(groupId,needChange);
            }

            @Override
            public void onItemDragStarted(int i) {

            }
        });
    }

    private void onSelectAllClick(View v) {
        // 判断是否已经全选, 若全选则取消全选, 否则全选
        if (adapter.getSelectedIds().size() != adapter.getItemCount()) {
            // When the selected count already equals the item count, the tap clears the selection;
            // otherwise it selects all, so a partial selection becomes a full one.
            adapter.selectAll();// 全选
        } else {
            adapter.clearSelection();// 取消全选
        }
    }

    private void onUpdateGroupClick(View v) {
        // Logged-out users get a confirm dialog that offers login instead of the group picker.
        if (!SingleManager.getUserInfo().isLogin()) {
            Tip.showConfirmBuilder(
                    mActivity,
                    "",
                    getString(R.string.pls_login),
                    getString(R.string.login),
                    () -> startLoginActivity(),
                    getString(R.string.next_time),
                    () -> onNextTimeClick(),
                    true
            );
        } else {
            // The helper is created on the first tap and reused for later ones.
            if (presenter == null) {
                 presenter = new AddToGroupHelper((BaseActivity) mActivity, null);
            }
            presenter.addToGroup(getSelectedStocks(), groupId);
        }
    }

    private void onDeleteClick(View v) {
        // The dialog text depends on whether groupId is below 11, and the deletion runs only
        // through the confirm callback.
        Tip.showConfirmBuilder(
                mActivity,
                "",
                getString(groupId < 11 ?
                        R.string.tips_for_delete_stock_from_all_group :
                        R.string.tip_for_delete_optional_stock),
                getString(R.string.confirm),
                () -> confirmDelete(),
                getString(R.string.cancel),
                () -> onCancelDelete(),
                true
        );
    }

    private void confirmDelete() {
        // 执行删除操作
        deleteSelectedStocks();
        // After deletion the label loses its count and the button stays disabled until there is a
        // new selection.
        deleteButton.setText(R.string.optionalStockManager_delete);
        deleteButton.setEnabled(false);
        adapter.clearSelection();
    }

    private void startLoginActivity() {
        ((BaseActivity) mActivity).startActivityForResult(
                new Intent(mActivity, LoginActivity.class),
                (activity, requestCode, resultCode, data) -> onLoginResult(activity, requestCode, resultCode, data)
        );
    }

    private static void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // 处理登录结果
        if (resultCode == Activity.RESULT_OK) {
            // A successful login finishes the hosting activity passed to the callback.
            activity.finish();
        }
    }

    private static void onNextTimeClick() {
        // 处理"下次再说"点击事件
    }

    private static void onCancelDelete() {
        // 取消删除操作
    }

    @Override
    protected void onVisibleChange(boolean isVisibleFragment) {
        super.onVisibleChange(isVisibleFragment);
        // Data is reloaded every time the fragment becomes visible, so changes made to the manager
        // elsewhere show up here.
        if (isVisibleFragment) {
            refreshStocks();
        }
    }

    private void refreshStocks() {
        stocks.clear();
        stocks.addAll(SingleManager.getOptStockManager().getStocks(groupId));
        sortStocksIfSmart();
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(stocks.isEmpty() ? View.VISIBLE : View.GONE);
        // 滚动到指定股票 (the stocks are only here once loaded)
        int initialIndex = 0;
        // The id match here is case-sensitive. If stockId sits at index 3, the list scrolls to
        // position 3; index 0 or no match leaves the list at the top.
        for (int i = 0; i < stocks.size(); i++) {
            if (TextUtils.equals(((Stock) stocks.get(i)).getId(), stockId)) {
                initialIndex = i;
                break;
            }
        }
        if (initialIndex > 0) {
            recyclerView.scrollToPosition(initialIndex);
        }
    }

    private void sortStocksIfSmart() {
        // Sorts the list in place with OptSortUtil.sortByMarket only while the manager reports
        // smart sort.
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(stocks, (o1, o2) -> compareByMarket((Stock) o1, (Stock) o2));
        }
    }

    private void updateButtonStates(int selectedCount) {
        // Select-all shows as selected only when every item is selected and there is at least one
        // item; an empty list with 0 selected leaves it unselected.
        selectAllView.setSelected(selectedCount == adapter.getItemCount() && selectedCount > 0);
        deleteButton.setText(ResourceUtils.getString(R.string.optionalStockManager_deleteWithNumber, selectedCount));
        tvUpdateGroup.setText(ResourceUtils.getString(R.string.add_to_group_unit, selectedCount));
        deleteButton.setEnabled(selectedCount > 0);
        tvUpdateGroup.setEnabled(selectedCount > 0);
    }

    private void deleteSelectedStocks() {
        // Each selected id is looked up in the local list, then removed both from the manager's
        // group and from the local list; ids with no match are skipped. The success toast is shown
        // even if nothing matched.
        for (String selectedId : (ArrayList<String>) adapter.getSelectedIds()) {
            Stock stock = findStockById(selectedId);
            if (stock != null) {
                SingleManager.getOptStockManager().removeStock(groupId, stock);
                stocks.remove(stock);
            }
        }
        Tip.showToastResId(R.string.delete_success);
    }

    private Stock findStockById(String id) {
        for (Stock stock : (ArrayList<Stock>) stocks) {
            // Both ids are lowercased before comparing, so "abc" and "ABC" match; the first match
            // is returned, or null if there is none.
            if (TextUtils.equals(stock.getId().toLowerCase(), id.toLowerCase())) {
                return stock;
            }
        }
        return null;
    }

    private List getSelectedStocks() {
        List selectedStocks = new ArrayList();
        // Selected stocks are collected in list order, stopping once as many have been found as
        // there are selected ids, and the result is then reversed. For a list A, B, C with A and C
        // selected, the result is C, A.
        for (Stock stock : (ArrayList<Stock>) stocks) {
            if (adapter.getSelectedIds().contains(stock.getId())) {
                selectedStocks.add(stock);
                if (selectedStocks.size() >= adapter.getSelectedIds().size()) break;
            }
        }
        Collections.reverse(selectedStocks);
        return selectedStocks;
    }

    private static int compareByMarket(Stock o1, Stock o2) {
        return OptSortUtil.sortByMarket(o1, o2);
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    public void onStockMovedToTop(int position) {
        // The stock is moved to index 0 and the whole list is saved as the group's order.
        // refreshStocks then reloads from the manager, so with smart sort on the market order is
        // applied again.
        Stock stock = (Stock) stocks.remove(position);
        stocks.add(0, stock);
        SingleManager.getOptStockManager().resetStocks(groupId, stocks);
        refreshStocks();
        Tip.showShortToast(String.format(getResources().getString(R.string.stock_toTop), stock.getName()));
    }

    @Override
    public void onSelectionChanged() {
        // Button labels and enabled states follow the adapter's current count of selected ids.
        updateButtonStates(adapter.getSelectedIds().size());
    }
}
