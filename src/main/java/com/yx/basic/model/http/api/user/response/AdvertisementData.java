/*
 * Wraps a list of ads, each with an id, creation time, effective window, image and jump target,
 * read-only after parsing.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.List;

/**
 * The ads of a place in the app (the launch screen's splash, a banner slot).
 */
public class AdvertisementData {

    /**
     * list stays null when the answer carries none, so check it before iterating.
     */
    private List<Data> list;

    public List<Data> getList() {
        return list;
    }

    public static class Data {
        private long id;
        private String createTime;
        /**
         * "yyyy-MM-dd HH:mm:ss"; empty for no bound.
         */
        private String effectiveStart;
        /**
         * Both bounds of the window stay raw strings here; any comparison with the current time
         * needs them parsed first.
         */
        private String effectiveEnd;
        private String imageUrl;
        /**
         * jumpType is a raw int code for how jumpUrl opens.
         */
        private int jumpType;
        private String jumpUrl;

        public long getId() {
            return id;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEffectiveStart() {
            return effectiveStart;
        }

        public String getEffectiveEnd() {
            return effectiveEnd;
        }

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
