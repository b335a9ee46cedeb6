/*
 * Adapts one flat list of orders and marker rows to a RecyclerView. getItemViewType() maps each
 * object's class to a view type, onCreateViewHolder() inflates a layout for it, and
 * onBindViewHolder() fills order rows and passes empty and divider rows to caller-supplied
 * binders. updateItems() builds the list from raw orders (pending title, active orders, divider,
 * closed orders), runs the caller's filter on it, and hands it to setOrders(). Every data entry
 * point goes through setOrders(), which resets expandedPosition, the only per-row state, because
 * it is an adapter position.
 */
package com.fentalor.stock.module.trade.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import orderitem.EmptyOrderItem;
import orderitem.HistoryTitleItem;
import orderitem.OrderItem;
import orderrow.FinalStateRow;
import orderrow.OpenAccountItem;
import orderrow.OrderRow;
import orderrow.PendingRow;

/**
 * The rows of an order list: orders with their cancel and modify buttons (shown once a row is
 * tapped open when the list is expandable, always otherwise), and the title, empty and divider
 * rows around them.
 */
public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type ids are returned by getItemViewType(); TYPE_OPEN_ACCOUNT is the fallback for
     * any unmatched class.
     */
    private static final int TYPE_ORDER = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_HISTORY_TITLE = 2;
    private static final int TYPE_PENDING = 3;
    private static final int TYPE_DIVIDER = 4;
    private static final int TYPE_OPEN_ACCOUNT = 5;

    /**
     * Returned as-is by getItems() and getOrderItems(), so callers see later replacements of its
     * contents.
     */
    private final List<Object> items = new ArrayList<>();
    private boolean expandable = true;
    private boolean allowEmpty;
    private boolean showDivider;
    /**
     * The adapter position of the expanded order, or -1 when none is expanded.
     */
    private int expandedPosition = -1;
    /**
     * Receives the Integer position of the row that was just expanded.
     */
    private Function1<Object, ?> scrollListener;
    private Consumer<EmptyHolder> emptyBinder;
    private Consumer<OrderHolder> holderStyler;
    private Consumer<RecyclerView.ViewHolder> dividerBinder;

    public void setOrders(List<?> orders) {
        // Collapses first, because an old position could point at a different row in the new data.
        expandedPosition = -1;
        items.clear();
        // A null list clears the rows.
        if (orders != null) {
            items.addAll(orders);
        }
        notifyDataSetChanged();
    }

    public void updateOrders(List<?> orders, boolean animate) {
        setOrders(orders);
    }

    public void setData(List<?> data) {
        setOrders(data);
    }

    /**
     * The rows shown; the list itself, so a decoration holding it sees later changes.
     */
    public List<Object> getItems() {
        return items;
    }

    public List<Object> getOrderItems() {
        return items;
    }

    /**
     * The orders sorted by name: 1 ascending, -1 descending, 0 as they are.
     */
    public List<Object> sortOrders(List<?> orders, int sort) {
        List<Object> sorted = new ArrayList<>(orders);
        if (sort != 0) {
            Collator collator = Collator.getInstance();
            Collections.sort(sorted, (a, b) -> sort * collator.compare(((OrderItem) a).getName(), ((OrderItem) b).getName()));
        }
        return sorted;
    }

    /**
     * Orders with a pending title, then (with the divider on) the closed ones under the divider;
     * with no pending order and empty allowed, the empty row takes the pending part. The filter
     * changes the rows before they show.
     */
    public void updateItems(List<?> orders, boolean animate, Consumer<List<Object>> filter) {
        // Anything that is not an OrderRow, and any OrderRow that isClosed(), goes to the closed
        // group.
        List<Object> active = new ArrayList<>();
        List<Object> closed = new ArrayList<>();
        for (Object item : orders) {
            if (item instanceof OrderRow && !((OrderRow) item).isClosed()) {
                active.add(item);
            } else {
                closed.add(item);
            }
        }
        // For example, with A open, B closed and the divider on, the rows become PendingRow, A,
        // FinalStateRow, B. With A absent and empty allowed, they become EmptyOrderItem,
        // FinalStateRow, B.
        List<Object> target = new ArrayList<>();
        if (!active.isEmpty()) {
            target.add(new PendingRow());
            target.addAll(active);
        } else if (allowEmpty) {
            target.add(new EmptyOrderItem());
        }
        if (!closed.isEmpty()) {
            if (showDivider) {
                target.add(new FinalStateRow());
            }
            target.addAll(closed);
        }
        // The filter is always called and edits the list in place, so it must not be null.
        // Whatever it leaves in the list is what shows.
        filter.accept(target);
        setOrders(target);
    }

    public void refreshOrders() {
        notifyDataSetChanged();
    }

    /**
     * Collapses any open row, because the cancelled order's row may change or leave.
     */
    public void onOrderCancelled() {
        expandedPosition = -1;
        notifyDataSetChanged();
    }

    public void setOnScrollToPositionListener(Function1<Object, ?> listener) {
        scrollListener = listener;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setEmptyBinder(Consumer<EmptyHolder> binder) {
        emptyBinder = binder;
    }

    public void setHolderStyler(Consumer<OrderHolder> styler) {
        holderStyler = styler;
    }

    public void setDividerBinder(Consumer<RecyclerView.ViewHolder> binder) {
        dividerBinder = binder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Classes are checked in this order and the first match wins; any other object is shown as
        // the open-account row.
        Object item = items.get(position);
        if (item instanceof OrderItem) {
            return TYPE_ORDER;
        } else if (item instanceof EmptyOrderItem) {
            return TYPE_EMPTY;
        } else if (item instanceof HistoryTitleItem) {
            return TYPE_HISTORY_TITLE;
        } else if (item instanceof PendingRow) {
            return TYPE_PENDING;
        } else if (item instanceof FinalStateRow) {
            return TYPE_DIVIDER;
        }
        return TYPE_OPEN_ACCOUNT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_ORDER:
                return new OrderHolder(inflater.inflate(R.layout.item_order, parent, false));
            case TYPE_EMPTY:
                return new EmptyHolder(inflater.inflate(R.layout.item_order_empty, parent, false));
            case TYPE_HISTORY_TITLE:
                return new TextHolder(inflater.inflate(R.layout.item_order_title, parent, false), R.string.order_history_title);
            case TYPE_PENDING:
                return new TextHolder(inflater.inflate(R.layout.item_order_title, parent, false), R.string.order_filter_status_pending);
            case TYPE_DIVIDER:
                // The divider layout gets no title text (0), so it need not contain
                // tv_order_title.
                return new TextHolder(inflater.inflate(R.layout.item_order_final_divider, parent, false), 0);
            default:
                // The fallback row uses the title layout with the "view all" text; its click is
                // wired in onBindViewHolder() only when the item is an OpenAccountItem.
                return new TextHolder(inflater.inflate(R.layout.item_order_title, parent, false), R.string.order_view_all);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // Title and pending rows need no binding, because their text is set when the holder is
        // created. Other rows are told apart by holder class for orders and empty rows, and by
        // item class for the divider and open-account rows.
        if (holder instanceof OrderHolder) {
            bindOrder((OrderHolder) holder, (OrderItem) item, position);
        } else if (holder instanceof EmptyHolder) {
            if (emptyBinder != null) {
                emptyBinder.accept((EmptyHolder) holder);
            }
        } else if (item instanceof FinalStateRow) {
            if (dividerBinder != null) {
                dividerBinder.accept(holder);
            }
        } else if (item instanceof OpenAccountItem) {
            holder.itemView.setOnClickListener(v -> ((OpenAccountItem) item).open());
        }
    }

    private void bindOrder(OrderHolder holder, OrderItem item, int position) {
        holder.name.setText(item.getName());
        holder.code.setText(item.getCode());
        holder.detail.setText(item.getDetail());
        holder.status.setText(item.getStatusText());
        // When the list is not expandable, every order shows its buttons; otherwise only the row
        // at expandedPosition does.
        boolean open = !expandable || position == expandedPosition;
        bindAction(holder.cancel, open ? item.getCancelAction() : null);
        bindAction(holder.modify, open ? item.getModifyAction() : null);
        // An item's own click action takes priority over expanding. Otherwise a tap toggles: with
        // row 2 open, tapping row 5 opens 5 and closes 2, and tapping 5 again gives -1. The
        // position is read at tap time, not from the bind-time position.
        holder.itemView.setOnClickListener(v -> {
            if (item.getOnItemClick() != null) {
                item.getOnItemClick().invoke();
            } else if (expandable) {
                int at = holder.getBindingAdapterPosition();
                expandedPosition = expandedPosition == at ? -1 : at;
                // A full refresh is needed because both the previously open row and the newly open
                // row change their buttons.
                notifyDataSetChanged();
                if (expandedPosition >= 0 && scrollListener != null) {
                    scrollListener.invoke(expandedPosition);
                }
            }
        });
        // Runs after the default binding, so the styler can override text, visibility or
        // listeners.
        if (holderStyler != null) {
            holderStyler.accept(holder);
        }
    }

    private static void bindAction(View button, Function0<?> action) {
        button.setVisibility(action == null ? View.GONE : View.VISIBLE);
        // A null action also clears the listener a recycled holder may still carry from an earlier
        // row.
        button.setOnClickListener(action == null ? null : v -> action.invoke());
    }

    public static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView detail;
        final TextView status;
        final View cancel;
        final View modify;

        OrderHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_order_name);
            code = itemView.findViewById(R.id.tv_order_code);
            detail = itemView.findViewById(R.id.tv_order_detail);
            status = itemView.findViewById(R.id.tv_order_status);
            cancel = itemView.findViewById(R.id.btn_order_cancel);
            modify = itemView.findViewById(R.id.btn_order_modify);
        }

        public ViewBinding binding() {
            // A ViewBinding whose root is the row's itemView.
            return () -> itemView;
        }
    }

    public static class EmptyHolder extends RecyclerView.ViewHolder {
        public final View contentView;

        EmptyHolder(View itemView) {
            super(itemView);
            contentView = itemView;
        }
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        TextHolder(View itemView, int text) {
            super(itemView);
            // A text of 0 leaves the layout untouched; otherwise the title view gets the string
            // resource.
            if (text != 0) {
                ((TextView) itemView.findViewById(R.id.tv_order_title)).setText(text);
            }
        }
    }
}
