/*
 * Base for view-binding rank pages, adding an onRefresh hook that does nothing unless a subclass
 * overrides it.
 */
package com.fentalor.stock.module.quote.market;

import androidx.viewbinding.ViewBinding;

import com.yx.basic.base.BaseBindFragment;

/**
 * A rank list page; its host asks it to refresh.
 */
public abstract class RankFragment<VB extends ViewBinding> extends BaseBindFragment<VB> {

    public void onRefresh() {
    }
}
