/*
 * Offers the types for a new alert on one stock and hands the chosen type to WarningSetActivity.
 * start() carries the stock and the form types it already has an alert of. initBaseView lists
 * every condition type, then every form type not among those, in WarningTypeHelper's order. A tap
 * starts the set screen for a new alert and closes this one.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import ui.warning.WarningItem;
import ui.warning.WarningTypeHelper;

/**
 * Picks the type of a new alert on the stock: the condition types, and the form types the stock
 * has no alert of yet. The pick opens WarningSetActivity.
 */
public class WaringTypeActivity extends BaseActivity {
    private static final String KEY_STOCK = "stock";
    private static final String KEY_FORM_TYPES = "form_show_types";

    private Stock stock;
    /**
     * Form types already set on the stock. It is null when the caller passed none, and then no
     * form type is hidden.
     */
    private int[] formShowTypes;

    /**
     * The stock is read back with getParcelableExtra, so callers must pass a Parcelable Stock.
     */
    public static void start(Context context, Stock stock, int[] formShowTypes) {
        Intent intent = new Intent(context, WaringTypeActivity.class);
        intent.putExtra(KEY_STOCK, stock);
        intent.putExtra(KEY_FORM_TYPES, formShowTypes);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // Reuses the alert list layout, with its title bar and list.
        return R.layout.activity_warning_list;
    }

    @Override
    protected void getBundleData() {
        stock = getIntent().getParcelableExtra(KEY_STOCK);
        formShowTypes = getIntent().getIntArrayExtra(KEY_FORM_TYPES);
    }

    @Override
    protected void initBaseView() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.warning_type_title));
        List<WarningItem> items = new ArrayList<>();
        for (int type : WarningTypeHelper.CONDITION_TYPES) {
            // Condition types are always offered; only form types are filtered.
            items.add(new WarningItem(type, false, true));
        }
        for (int type : WarningTypeHelper.FORM_TYPES) {
            // A form type the stock already has is left out, so each entry of formShowTypes that
            // is also in FORM_TYPES removes one row.
            if (!contains(formShowTypes, type)) {
                items.add(new WarningItem(type, false, false));
            }
        }
        RecyclerView recyclerView = findViewById(R.id.warning_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_warning_type, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                WarningItem item = items.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.warning_type_iv)).setImageDrawable(item.getDrawable());
                ((TextView) holder.itemView.findViewById(R.id.warning_type_tv)).setText(item.getDescription());
                holder.itemView.setOnClickListener(v -> onTypeClick(item));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    private void onTypeClick(WarningItem item) {
        // A null id marks a new alert. Status 1, an empty value and notify type 1 are the starting
        // values, and formShowTypes is passed on. finish() takes this picker off the back stack,
        // so leaving the set screen goes back past it.
        WarningSetActivity.start(this, stock, null, 1, item.getConditionType(), "", 1, formShowTypes);
        finish();
    }

    private static boolean contains(int[] types, int type) {
        // A null array holds nothing, so every type counts as absent.
        if (types != null) {
            for (int t : types) {
                if (t == type) {
                    return true;
                }
            }
        }
        return false;
    }
}
