/*
 * Lists every alert the user has set, across all stocks, and loads the list again on each resume,
 * so changes made in the screens it opens show on return. load() asks NewsHttpLoader for the
 * alerts and merges both returned lists into WarningItem rows held in items. The anonymous adapter
 * reads that same list by position. The StateLayout shows an error, empty or content view
 * according to the outcome, and its reload action calls load() again.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.adapter.StockWarningAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import observer.ResponseObserver;
import ui.warning.WarningTypeHelper;

/**
 * All the user's alerts, on every stock; a row opens that stock's alerts.
 */
public class MyWarningActivity extends BaseActivity {
    /**
     * Backing list of the rows. The adapter reads it directly, so every change to it must be
     * followed by a notify call on the adapter.
     */
    private final List<StockWarningAdapter.WarningItem> items = new ArrayList<>();
    private StateLayout stateLayout;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_warning_list;
    }

    @Override
    protected void initBaseView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.warning_mine));
        stateLayout = findViewById(R.id.warning_list_state);
        // Retry from the error view runs the same load as onResume.
        stateLayout.setOnReloadListener(this::load);
        RecyclerView recyclerView = findViewById(R.id.warning_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Uses a plain holder over item_warning_type. Views are looked up on each bind instead of
        // being cached in the holder.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_warning_type, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                StockWarningAdapter.WarningItem item = items.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.warning_type_iv)).setImageDrawable(WarningTypeHelper.getIcon(item.showType));
                ((TextView) holder.itemView.findViewById(R.id.warning_type_tv)).setText(item.code + "." + item.market.toUpperCase()
                        + "  " + WarningTypeHelper.getName(item.showType) + " " + item.value + item.unit);
                // A tap opens the alert screen of the row's stock, keyed only by its market and
                // code.
                holder.itemView.setOnClickListener(v -> startActivity(new Intent(MyWarningActivity.this, StockWarningActivity.class)
                        .putExtra(StockWarningActivity.KEY_MARKET, item.market)
                        .putExtra(StockWarningActivity.KEY_CODE, item.code)));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than once in initBaseView fetches again whenever the screen comes
        // back to the front.
        load();
    }

    private void load() {
        // bindToLifecycle ties the request to this activity, so the subscription is disposed with
        // it and no reply is handled afterwards.
        new NewsHttpLoader().getWarning("", "").compose(bindToLifecycle())
                .subscribe(new ResponseObserver<BaseResponse<StockWarningResponse>>() {
                    @Override
                    public void onNext(BaseResponse<StockWarningResponse> response) {
                        // A failed response leaves the old rows in items but covers them with the
                        // error view.
                        if (!response.isSuccess()) {
                            stateLayout.showErrorView();
                            return;
                        }
                        // items is cleared only once a successful response has arrived, then
                        // rebuilt with the StockNtfs entries first and the StockForms entries
                        // after. Either list may be null and is then skipped.
                        items.clear();
                        // Raw list because the two lists hold different element types;
                        // WarningItem.parse takes each one as an Object.
                        List list = new ArrayList();
                        if (response.getData().getStockNtfs() != null) {
                            list.addAll(response.getData().getStockNtfs());
                        }
                        if (response.getData().getStockForms() != null) {
                            list.addAll(response.getData().getStockForms());
                        }
                        for (Object object : list) {
                            items.add(new StockWarningAdapter.WarningItem().parse(object));
                        }
                        // Notifies before choosing the state view, so the list is current
                        // whichever view shows.
                        adapter.notifyDataSetChanged();
                        if (items.isEmpty()) {
                            stateLayout.showEmptyView();
                        } else {
                            stateLayout.showSuccessView();
                        }
                    }
                });
    }
}
