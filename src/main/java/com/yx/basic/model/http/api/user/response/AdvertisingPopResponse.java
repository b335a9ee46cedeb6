/*
 * Wraps the pop-up ads, each an image plus a jump type and target, read-only after parsing.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.List;

/**
 * The advertisements to pop up; the app shows the first.
 */
public class AdvertisingPopResponse {

    /**
     * list may be null or empty, and then there is no first entry to show.
     */
    private List<Data> list;

    public List<Data> getList() {
        return list;
    }

    public static class Data {

        private String imageUrl;
        /**
         * A UserUIConfigResponse jump type.
         */
        private int jumpType;
        private String jumpUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
