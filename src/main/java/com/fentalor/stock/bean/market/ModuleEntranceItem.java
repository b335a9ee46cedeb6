/*
 * Holds what the grid needs to draw and tap one entrance: a name, a local icon resource and a
 * click listener, all set by the full constructor.
 */
package com.fentalor.stock.bean.market;

import android.view.View;

/**
 * One entrance of a market page's grid: its name and icon, and what a tap does.
 */
public class ModuleEntranceItem implements MarketItem {

    private String moduleName;
    private View.OnClickListener clickListener;
    private int iconResId;

    /**
     * Leaves the name and listener null and the icon 0, so the view must cope with an empty
     * entrance.
     */
    public ModuleEntranceItem() {
    }

    public ModuleEntranceItem(String moduleName, String iconUrl, int jumpType, String jumpUrl,
                              View.OnClickListener clickListener, int iconResId) {
        this.moduleName = moduleName;
        this.clickListener = clickListener;
        this.iconResId = iconResId;
    }

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Null when the no-argument constructor was used.
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getIconResId() {
        return iconResId;
    }
}
