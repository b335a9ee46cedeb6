/*
 * The row-binding contract: SlimAdapter passes onInject the item and its holder's IViewInjector.
 */
package com.fentalor.stock.views.recycler;

import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Binds one item to the views of its row.
 */
public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
