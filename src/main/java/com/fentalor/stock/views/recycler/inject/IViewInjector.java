/*
 * The binding surface that SlimInjector implementations write rows through; every setter addresses
 * a child of itemView by id. DefaultViewInjector backs it with a cached lookup per holder.
 */
package com.fentalor.stock.views.recycler.inject;

import android.view.View;

/**
 * The views of one row, as an injector binds them. Setters return the injector for chaining.
 */
public interface IViewInjector {

    <V extends View> V findViewById(int id);

    View itemView();

    /**
     * The row's position in the adapter now (not when it was bound).
     */
    int getItemPosition();

    IViewInjector text(int id, CharSequence text);

    IViewInjector image(int id, int drawableRes);

    IViewInjector textColor(int id, int color);

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; visible, invisible and gone are shorthands for it.
     */
    IViewInjector visibility(int id, int visibility);

    IViewInjector selected(int id, boolean selected);

    IViewInjector visible(int id);

    IViewInjector invisible(int id);

    IViewInjector gone(int id);

    IViewInjector clicked(int id, View.OnClickListener listener);
}
