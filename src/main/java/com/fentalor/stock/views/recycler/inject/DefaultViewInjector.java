/*
 * Implements IViewInjector for one RecyclerView holder. Lookups by id go through a per-holder
 * cache, and each setter applies one property to the found view and returns this for chaining.
 * SlimAdapter creates one injector per holder and sets the bound position on every bind, and
 * getItemPosition falls back to that position.
 */
package com.fentalor.stock.views.recycler.inject;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The injector of one view holder; it keeps the views it has looked up.
 */
public class DefaultViewInjector implements IViewInjector {

    private final RecyclerView.ViewHolder holder;
    /**
     * Keyed by view id and kept for the holder's life, so each present id is searched in itemView
     * once per holder.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * NO_POSITION (-1) until the first bind.
     */
    private int boundPosition = RecyclerView.NO_POSITION;

    public DefaultViewInjector(RecyclerView.ViewHolder holder) {
        this.holder = holder;
    }

    public void setBoundPosition(int position) {
        boundPosition = position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends View> V findViewById(int id) {
        // A miss is stored as null and reads back as null here, so an id absent from the row is
        // searched again on every call.
        View view = views.get(id);
        if (view == null) {
            view = holder.itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return (V) view;
    }

    @Override
    public View itemView() {
        return holder.itemView;
    }

    @Override
    public int getItemPosition() {
        // NO_POSITION while the holder is unbound or its layout is pending; the position from the
        // last onBindViewHolder is returned instead.
        int position = holder.getBindingAdapterPosition();
        return position != RecyclerView.NO_POSITION ? position : boundPosition;
    }

    @Override
    public IViewInjector text(int id, CharSequence text) {
        // The id must name a TextView in this row; a missing id gives null, and setText then
        // throws.
        TextView view = findViewById(id);
        view.setText(text);
        return this;
    }

    @Override
    public IViewInjector image(int id, int drawableRes) {
        ImageView view = findViewById(id);
        view.setImageResource(drawableRes);
        return this;
    }

    @Override
    public IViewInjector textColor(int id, int color) {
        TextView view = findViewById(id);
        view.setTextColor(color);
        return this;
    }

    @Override
    public IViewInjector selected(int id, boolean selected) {
        findViewById(id).setSelected(selected);
        return this;
    }

    @Override
    public IViewInjector visibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
        return this;
    }

    @Override
    public IViewInjector visible(int id) {
        return visibility(id, View.VISIBLE);
    }

    @Override
    public IViewInjector invisible(int id) {
        return visibility(id, View.INVISIBLE);
    }

    @Override
    public IViewInjector gone(int id) {
        return visibility(id, View.GONE);
    }

    @Override
    public IViewInjector clicked(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
        return this;
    }
}
