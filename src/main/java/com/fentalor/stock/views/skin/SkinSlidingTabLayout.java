/*
 * Subclass of YxSlidingTabLayout that adds only the two-argument constructor used when inflating
 * from XML, passing both values straight to the superclass.
 */
package com.fentalor.stock.views.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.views.YxSlidingTabLayout;

/**
 * The sliding tab row of screens that follow the app's skin (light or dark): its colours come from
 * the theme's resources.
 */
public class SkinSlidingTabLayout extends YxSlidingTabLayout {

    public SkinSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
