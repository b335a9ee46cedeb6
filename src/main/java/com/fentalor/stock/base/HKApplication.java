package com.fentalor.stock.base;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;

/**
 * The app's Application: sets up the shared services before any screen starts.
 */
public class HKApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.init(this);
    }
}
