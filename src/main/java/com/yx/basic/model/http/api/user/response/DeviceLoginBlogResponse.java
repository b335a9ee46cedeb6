/*
 * Wraps a list of login records, each a time string and an IP location text, read-only after
 * parsing.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.List;

/**
 * The logins of one device: when ("yyyy-MM-dd HH:mm:ss") and from where.
 */
public class DeviceLoginBlogResponse {

    private List<DeviceLoginDetailModel> list;

    public List<DeviceLoginDetailModel> getList() {
        return list;
    }

    public static class DeviceLoginDetailModel {

        private String createTime;
        /**
         * ipDetails is text as the server sends it; nothing here parses it.
         */
        private String ipDetails;

        public String getCreateTime() {
            return createTime;
        }

        public String getIpDetails() {
            return ipDetails;
        }
    }
}
