/*
 * Handles touches on the watchlist rows by reading and writing the owning OptStockFragment's
 * package-visible state: the list, refresh layout, popup, menu dialog and long-pressed position. A
 * tap opens a web page for OTC funds or the stock detail screen for other stocks. A long press
 * records the row and shows a popup whose selected index leads to move-to-top, delete
 * confirmation, the stock operation dialog, or the edit screen. While the popup is open,
 * pull-to-refresh stays disabled until its dismiss callback re-enables it.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.StockActionPopup;
import com.fentalor.stock.module.quote.search.PictureToLoadStockActivity;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.LoginChecker;
import com.fentalor.stock.utils.tip.Tip;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import com.scwang.smartrefresh.layout.constant.RefreshState;

import kotlin.Unit;

import dialog.StockOperationDialog;

import com.fentalor.stock.utils.CollectionUtils;

class OptStockItemHandler implements RecyclerClickListener.OnItemClickListener {
    final OptStockFragment owner;

    OptStockItemHandler(OptStockFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onSearchClick() {
        ((BaseFragment) owner).mActivity.startActivity(new Intent(((BaseFragment) owner).mActivity, SearchActivity.class)
                .putExtra("group_id", owner.groupId)
                .putExtra("group_name", owner.groupName));
    }

    @Override
    public void onPictureSearchClick() {
        PictureToLoadStockActivity.start(((BaseFragment) owner).mActivity);
    }

    @Override
    public void onItemLongPress(View view, int position) {
        // The position is stored before the guards, so a blocked press still overwrites it. No
        // menu appears while a refresh is in progress or while a sort column is active.
        owner.longPressedPosition = position;
        if (owner.smartRefreshLayout.getState() != RefreshState.None
                || owner.sortColumn != OptSortUtil.SORT_NONE) {
            return;
        }
        // Turned back on by enableRefresh when the popup is dismissed.
        owner.smartRefreshLayout.setEnableRefresh(false);
        // The popup is built once and reused for later long presses.
        if (owner.actionPopup == null) {
            owner.actionPopup = new StockActionPopup(((BaseFragment) owner).mActivity,
                    this::onMenuItemSelected, false);
            owner.actionPopup.setDismissCallback(OptStockItemHandler.this::enableRefresh);
        }
        // Anchored to the row's name view, shifted 21 dp right and up by the name's height plus 52
        // dp so it appears above the name.
        owner.actionPopup.showAsDropDown(view.findViewById(R.id.stock_name),
                UIUtil.dip2px(21.0F), -(view.findViewById(R.id.stock_name)).getHeight() - UIUtil.dip2px(52.0F),
                1);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes owner.stockList directly, so it relies on the adapter showing that same
        // list.
        Stock stock = owner.stockList.get(position);
        if (stock.isOtcFundStock()) {
            CommonWebViewActivity.start(((BaseFragment) owner).mActivity,
                    "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html#/detail/" + stock.getCode()));
            return;
        }
        // The detail screen receives the list without OTC funds, and the index is looked up in
        // that filtered list. Example: [fund F, B, C] with C tapped gives [B, C] and index 1.
        List<Stock> stocks = CollectionUtils.filter(owner.stockList,
                OptStockItemHandler::OptStockFragment_isNotOtcFund
        );
        // Under NO_US_STOCK, tapping a US stock only shows a toast. US stocks are also removed
        // from the list passed on, and an empty result shows the same toast.
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.NO_US_STOCK)) {
            if (stock.isUSStock()) {
                Tip.showPersistentToast(owner.getString(R.string.market_data_coming_soon));
                return;
            }
            stocks = CollectionUtils.filter(stocks,
                    OptStockItemHandler::OptStockFragment_isNotUSStock
            );
            if (stocks.isEmpty()) {
                Tip.showPersistentToast(owner.getString(R.string.market_data_coming_soon));
                return;
            }
        }
        LoginChecker.openStockDetail(((BaseFragment) owner).mActivity, stocks, stocks.indexOf(stock),
                this::onLoginResult);
    }

    @Override
    public void onDataChanged() {
        owner.updateSortType();
        owner.stockAdapter.setDataListener(owner.dataListener);
        owner.sortStocks();
    }

    @Override
    public void onPopupDismiss() {
        if (owner.actionPopup != null) {
            owner.actionPopup.dismiss();
        }
        owner.onListTouch();
    }

    private static Boolean OptStockFragment_isNotOtcFund(Stock it) {
        return !it.isOtcFundStock();
    }
    private static Boolean OptStockFragment_isNotUSStock(Stock it) {
        return !it.isUSStock();
    }

    /**
     * 处理登入内容
     */
    private Unit onLoginResult(Boolean args) {
        owner.requestLogin(args);
        return null;
    }

    /**
     * 启用刷新
     */
    private void enableRefresh(Object o) {
        owner.smartRefreshLayout.setEnableRefresh(true);
    }

    /**
     * 处理菜单
     *
     * @param index 菜单项序号
     */
    private void onMenuItemSelected(int index) {
        // Index 0 moves to top, 1 asks to delete, 2 opens the stock operation dialog after a login
        // check, and 3 opens the edit screen. Each acts on the row stored in longPressedPosition.
        if (index == 0) {
            owner.moveToTop();
        } else if (index == 1) {
            owner.showDeleteConfirm();
        } else if (index == 2) {
            if (!SingleManager.getUserInfo().isLogin()) {
                Tip.showConfirmBuilder(owner.getActivity(), "",
                        owner.requireActivity().getString(R.string.pls_login),
                        owner.getActivity().getString(R.string.login),
                        this::openLogin,
                        owner.getActivity().getString(R.string.next_time),
                        OptStockItemHandler::doNothing,
                        true
                );
                return;
            }
            // The dialog is created once and reused. Its callback reloads the list after an
            // operation on a stock.
            if (owner.stockMenu == null) {
                owner.stockMenu = new StockOperationDialog((RxAppCompatActivity) owner.mActivity,
                        OptStockItemHandler.this::reloadAfterStock);
            }
            owner.stockMenu.show(owner.stockAdapter.getStock(owner.longPressedPosition));
        } else if (index == 3) {
            OptStockEditActivity.startWithStock(owner.getActivity(),
                    owner.stockAdapter.getStock(owner.longPressedPosition).getId(),
                    owner.groupName, owner.groupId);
        }
    }

    private static void doNothing() {
    }

    private void openLogin() {
        LoginActivity.start(owner.getActivity());
    }

    private void reloadAfterStock(Stock stock) {
        owner.reloadStocks();
    }
}
