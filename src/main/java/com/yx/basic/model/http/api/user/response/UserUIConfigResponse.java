package com.yx.basic.model.http.api.user.response;

/**
 * How a configured entry opens its link.
 */
public class UserUIConfigResponse {

    /**
     * In the device's browser.
     */
    public static final int JUMP_EXPLORER = 1;
    /**
     * A native page, through its fentaLor-goto:// route.
     */
    public static final int JUMP_APP = 2;
    /**
     * In the app's web view.
     */
    public static final int JUMP_H5 = 3;
}
