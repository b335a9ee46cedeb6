/*
 * Defines the root folder of the offline web packages: the ratels folder under the app directory.
 */
package com.yx.basic.common.ratels;

import com.yx.basic.common.Global;

/**
 * Where the offline web packages are kept.
 */
public final class WebConfig {

    public static final String PATH_ROOT = Global.APP_DIR + "/ratels";

    private WebConfig() {
    }
}
