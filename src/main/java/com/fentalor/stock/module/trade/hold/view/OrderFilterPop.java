/*
 * A full-width popup that lists filter rows through a SlimAdapter and reports the checked options.
 * The Builder records layouts, item types and injectors, and build() registers each one on the
 * popup's adapter, wrapping the injector so every FilterOption row calls choose() when tapped.
 * setItems() must come after build() to fill the list. choose() keeps one checked option per key
 * across the shared items list. Confirm gathers the checked options in list order, dismisses, and
 * passes them as one list to the listener. Cancel only dismisses, so flags already toggled stay on
 * the caller's option objects.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.order.AllOrderActivity;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A drop-down list of filter choices: a tap chooses one choice of its key, confirm hands the chosen
 * ones to the listener.
 */
public class OrderFilterPop extends PopupWindow {

    /**
     * Attached to the RecyclerView in the constructor; the Builder registers its item types later,
     * in build().
     */
    private final SlimAdapter adapter = SlimAdapter.create();
    /**
     * The popup's own list, but it holds the caller's objects, so setChecked in choose() changes
     * the caller's FilterOption instances.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Called with a List<Object> of the checked FilterOptions; typed as Object to match the
     * Builder's listener.
     */
    private Function1<Object, ?> listener;

    private OrderFilterPop(Context context) {
        // Full width, height wrapping the content, and focusable (the last argument).
        super(LayoutInflater.from(context).inflate(R.layout.pop_order_filter, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(context.getColor(R.color.colorForeground)));
        RecyclerView recyclerView = getContentView().findViewById(R.id.rv_filter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        getContentView().findViewById(R.id.btn_filter_cancel).setOnClickListener(v -> dismiss());
        getContentView().findViewById(R.id.btn_filter_confirm).setOnClickListener(v -> confirm());
    }

    /**
     * Replaces the rows wholesale and returns this, so it can be chained after build().
     */
    public OrderFilterPop setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.updateData(this.items);
        return this;
    }

    /**
     * Unchecks every option that shares the tapped option's key and checks the tapped one,
     * compared by reference. For example, with options A and B under key "status" and C under
     * "side", tapping B leaves A unchecked, B checked and C unchanged. The tapped instance is
     * always in items, because bound rows come from that list.
     */
    private void choose(AllOrderActivity.FilterOption option) {
        for (Object item : items) {
            if (item instanceof AllOrderActivity.FilterOption && ((AllOrderActivity.FilterOption) item).getKey().equals(option.getKey())) {
                ((AllOrderActivity.FilterOption) item).setChecked(item == option);
            }
        }
        // Refreshes every row, because any row with the same key may have changed state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows that are not FilterOptions, such as headers, are skipped. With nothing checked, the
     * listener still gets an empty list.
     */
    private void confirm() {
        List<Object> chosen = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof AllOrderActivity.FilterOption && ((AllOrderActivity.FilterOption) item).isChecked()) {
                chosen.add(item);
            }
        }
        // The popup is already closed when the listener runs.
        dismiss();
        if (listener != null) {
            listener.invoke(chosen);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Each array holds the layout id, the class and the injector, in that order; build() reads
         * them back by index.
         */
        private final List<Object[]> registrations = new ArrayList<>();
        private String cancelText;
        private String confirmText;
        private Function1<Object, ?> listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButton(String text, int color, int size) {
            cancelText = text;
            return this;
        }

        public Builder setCancelBackground(Drawable background) {
            return this;
        }

        public Builder setConfirmButton(String text, int color, int size) {
            confirmText = text;
            return this;
        }

        public Builder setConfirmBackground(Drawable background) {
            return this;
        }

        /**
         * Registrations are kept in call order and applied to the adapter only in build().
         */
        public <T> Builder register(int layout, Class<T> type, SlimInjector<T> injector) {
            registrations.add(new Object[]{layout, type, injector});
            return this;
        }

        public Builder setOnSelectListener(Function1<Object, ?> listener) {
            this.listener = listener;
            return this;
        }

        @SuppressWarnings("unchecked")
        public OrderFilterPop build() {
            // Each build() makes a new popup; the Builder's listener and texts are copied onto it.
            OrderFilterPop pop = new OrderFilterPop(context);
            pop.listener = listener;
            ((TextView) pop.getContentView().findViewById(R.id.btn_filter_cancel)).setText(cancelText);
            ((TextView) pop.getContentView().findViewById(R.id.btn_filter_confirm)).setText(confirmText);
            for (Object[] r : registrations) {
                // These casts undo the erasure of register's T. register stored each class
                // together with its matching injector.
                SlimInjector<Object> injector = (SlimInjector<Object>) r[2];
                // The caller's injector binds the row first. For a FilterOption row, the click
                // listener set afterwards replaces any listener the injector put on itemView.
                pop.adapter.register((Integer) r[0], (Class<Object>) r[1], (item, views) -> {
                    injector.onInject(item, views);
                    if (item instanceof AllOrderActivity.FilterOption) {
                        views.itemView().setOnClickListener(v -> pop.choose((AllOrderActivity.FilterOption) item));
                    }
                });
            }
            return pop;
        }
    }
}
