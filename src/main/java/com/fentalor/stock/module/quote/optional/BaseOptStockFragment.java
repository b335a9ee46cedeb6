/*
 * Holds the state a watchlist group page shares with its subclasses: the group from the arguments,
 * the list the adapter shows, the refresh layout and the sort choice. Header taps cycle the sort
 * in onSortClick. Sorting reorders stockList and only tells the adapter its rows changed, so the
 * adapter must hold this same list. Subclasses create the adapter, the list view and the refresh
 * layout. A pull and scrollToTopAndRefresh both lead to the no-argument onRefresh.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.views.StockActionPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.ArrayList;
import java.util.List;

import dialog.StockOperationDialog;
import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * The base of a watchlist group's page: its group, its stocks and their list, the pull to refresh,
 * and the sort by a quote column that the header's price and change-rate cells choose (tapped:
 * descending, ascending, off).
 */
public abstract class BaseOptStockFragment extends BaseFragment implements OnRefreshListener {

    /** The group's id. */
    int groupId;
    String groupName;
    /** The group's stocks as the list shows them. */
    List<Stock> stockList = new ArrayList<>();
    OptStockAdapter stockAdapter;
    RecyclerView recyclerView;
    SmartRefreshLayout smartRefreshLayout;
    /** Takes pushed quotes to the main thread. */
    ObservableEmitter<RealtimeStream> quoteEmitter;
    /** How the rows show their quote (1 the price and change rate; 2 with the stock's icon). */
    int showType = 1;
    /** The sort column (OptSortUtil.SORT_*), 0 none. */
    int sortColumn;
    /**
     * Used only while sortColumn is not SORT_NONE. It is reset to descending whenever a different
     * column is picked.
     */
    int sortOrder = OptSortUtil.ORDER_DESC;
    /** The index of the row last long-pressed. */
    int longPressedPosition = -1;
    StockActionPopup actionPopup;
    StockOperationDialog stockMenu;
    /** Shows the sort header only while the list has stocks. */
    final OptStockAdapter.DataListener dataListener = this::onStocksShown;

    private TextView priceHeader;
    private TextView rateHeader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock;
    }

    @Override
    protected void getBundleData() {
        // Without arguments, groupId stays 0 and groupName stays null.
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getInt("group_id");
            groupName = args.getString("group_name");
        }
    }

    @Override
    protected void initBaseView(View root) {
        // The layout must contain both header cells, because their parent is taken as the whole
        // header row.
        priceHeader = root.findViewById(R.id.tv_sort_price);
        rateHeader = root.findViewById(R.id.tv_sort_rate);
        priceHeader.setOnClickListener(v -> onSortClick(OptSortUtil.SORT_PRICE));
        rateHeader.setOnClickListener(v -> onSortClick(OptSortUtil.SORT_CHANGE_RATE));
    }

    /**
     * The group's stocks are read again and shown.
     */
    protected abstract void reloadStocks();

    /**
     * With price sorted descending, a tap on rate gives rate descending. A second tap gives rate
     * ascending, and a third gives SORT_NONE. sortOrder stays ascending after that, but it is
     * unused until a column is picked again and reset.
     */
    private void onSortClick(int column) {
        if (sortColumn != column) {
            sortColumn = column;
            sortOrder = OptSortUtil.ORDER_DESC;
        } else if (sortOrder == OptSortUtil.ORDER_DESC) {
            sortOrder = OptSortUtil.ORDER_ASC;
        } else {
            sortColumn = OptSortUtil.SORT_NONE;
        }
        // The headers update before the data, so the arrows change even when sortStocks returns
        // early because there is no adapter.
        updateSortType();
        if (sortColumn == OptSortUtil.SORT_NONE) {
            // Back to the stored order.
            reloadStocks();
        } else {
            sortStocks();
        }
    }

    /**
     * The header's cells show the sort column and its order.
     */
    void updateSortType() {
        priceHeader.setText(headerText(R.string.opt_header_price, OptSortUtil.SORT_PRICE));
        rateHeader.setText(headerText(R.string.opt_header_rate, OptSortUtil.SORT_CHANGE_RATE));
    }

    private String headerText(int title, int column) {
        // For example, with price sorted descending, the price header reads its title plus " ↓"
        // and the rate header shows its title alone.
        String arrow = sortColumn != column ? "" : sortOrder == OptSortUtil.ORDER_DESC ? " ↓" : " ↑";
        return getString(title) + arrow;
    }

    /**
     * Orders the shown stocks by the sort column's last quotes.
     */
    void sortStocks() {
        if (sortColumn == OptSortUtil.SORT_NONE || stockAdapter == null) {
            return;
        }
        // The shown list object is passed, and the adapter is not handed a new list. This relies
        // on the sort working on stockList itself and on the adapter holding that same list.
        OptSortUtil.sortStockByRankIndex(stockList, sortColumn, sortOrder);
        // The range covers only the stock rows, so OptStockAdapter's trailing search row at index
        // size is not rebound.
        stockAdapter.notifyItemRangeChanged(0, stockList.size());
    }

    /**
     * A touch on the list (it closes the row menu).
     */
    void onListTouch() {
        smartRefreshLayout.setEnableRefresh(true);
    }

    private void onStocksShown(List<Stock> stocks) {
        // The header row is taken as the price cell's parent, so both cells must sit directly in
        // the same container.
        View header = (View) priceHeader.getParent();
        header.setVisibility(stocks.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A pull ends in the same no-argument onRefresh as a refresh from the tab, so subclasses
        // override only that one.
        onRefresh();
    }

    /**
     * A refresh asked for by the page's tab rather than by a pull.
     */
    public void onRefresh() {
    }

    /**
     * The page's tab tapped again: back to the top, and refreshed.
     */
    public void scrollToTopAndRefresh() {
        // Does nothing until a subclass has set recyclerView. autoRefresh with delay 0 starts the
        // refresh header at once.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            smartRefreshLayout.autoRefresh(0);
        }
    }
}
