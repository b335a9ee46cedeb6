/*
 * Maps each item in the data list to a registration index, which also serves as the RecyclerView
 * view type, then inflates that registration's layout and hands the item to its injector at bind
 * time. register only appends, so indices stay stable and the earlier of two equal matches wins;
 * updateData swaps the list and rebinds everything. Each SlimViewHolder carries the injector of
 * the registration it was created for and its own DefaultViewInjector, which onBindViewHolder
 * stamps with the position before calling onInject.
 */
package com.fentalor.stock.views.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.recycler.inject.DefaultViewInjector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with no holder classes: each item type is registered with its row
 * layout and an injector that binds an item to the row. An item takes the registration of its own
 * class, else the first whose type it is.
 */
public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.SlimViewHolder> {

    /**
     * Order matters: a row's view type is its index here, and getItemViewType scans from the
     * front.
     */
    private final List<Registration> registrations = new ArrayList<>();
    /**
     * Held by reference, not copied, so later changes to the caller's list show here without any
     * notify call.
     */
    private List<?> data = new ArrayList<>();

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    /**
     * Registers the injector for the type it is declared with; an injector whose type cannot be
     * read (a lambda) takes every item.
     */
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        // An anonymous class such as new SlimInjector<Stock>() {...} yields Stock, while a lambda
        // yields Object and so matches every item.
        registrations.add(new Registration(layoutRes, typeOf(injector), injector));
        return this;
    }

    /**
     * Use this overload for a lambda or a generically typed injector class, so the type is given
     * rather than read.
     */
    public <T> SlimAdapter register(int layoutRes, Class<T> type, SlimInjector<T> injector) {
        registrations.add(new Registration(layoutRes, type, injector));
        return this;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        // A null list becomes an empty one, so getItemCount and getItem never read through null.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
        return this;
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null items are not supported, because getClass() is called on the item below.
        Object item = data.get(position);
        // Exact classes are tried first, across all registrations. Example: with [0: Object (from
        // a lambda), 1: String], the item "x" gets 1 in this pass, while an Integer gets 0 only in
        // the second pass.
        for (int i = 0; i < registrations.size(); i++) {
            if (registrations.get(i).type == item.getClass()) {
                return i;
            }
        }
        for (int i = 0; i < registrations.size(); i++) {
            if (registrations.get(i).type.isInstance(item)) {
                return i;
            }
        }
        // Reached only when no registration's type accepts the item; a registration typed Object
        // rules this out.
        throw new IllegalStateException("no row registered for " + item.getClass().getName());
    }

    @NonNull
    @Override
    public SlimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the index that getItemViewType returned.
        Registration registration = registrations.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(registration.layoutRes, parent, false);
        return new SlimViewHolder(view, registration.injector);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull SlimViewHolder holder, int position) {
        // Stamped before onInject, so getItemPosition can fall back to it whenever the holder
        // reports NO_POSITION.
        holder.injector.setBoundPosition(position);
        ((SlimInjector<Object>) holder.slimInjector).onInject(data.get(position), holder.injector);
    }

    /**
     * Reads the type argument only from interfaces that the injector's own class declares. An
     * injector that inherits SlimInjector from a superclass, or whose argument is a type variable
     * or a wildcard, falls through to Object. A parameterized argument such as List<String> yields
     * its raw class, List.
     */
    private static Class<?> typeOf(SlimInjector<?> injector) {
        for (Type type : injector.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == SlimInjector.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) {
                    return (Class<?>) argument;
                }
                if (argument instanceof ParameterizedType) {
                    return (Class<?>) ((ParameterizedType) argument).getRawType();
                }
            }
        }
        return Object.class;
    }

    private static class Registration {
        final int layoutRes;
        final Class<?> type;
        final SlimInjector<?> injector;

        Registration(int layoutRes, Class<?> type, SlimInjector<?> injector) {
            this.layoutRes = layoutRes;
            this.type = type;
            this.injector = injector;
        }
    }

    public static class SlimViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fixed at creation from the registration of the holder's view type, so rebinding reuses
         * it only for items of that type.
         */
        final SlimInjector<?> slimInjector;
        /**
         * One per holder, so its view cache stays tied to this itemView across rebinds.
         */
        final DefaultViewInjector injector;

        SlimViewHolder(View itemView, SlimInjector<?> slimInjector) {
            super(itemView);
            this.slimInjector = slimInjector;
            this.injector = new DefaultViewInjector(this);
        }
    }
}
