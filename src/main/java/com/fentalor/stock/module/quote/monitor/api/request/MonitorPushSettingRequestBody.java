/*
 * Immutable request body for postPushSetting: one type code and the list of identifier and status
 * entries to send for it.
 */
package com.fentalor.stock.module.quote.monitor.api.request;

import java.util.List;

/**
 * A change of push settings of one type (0 watchlist, 1 industry, 2 push area, 3 new stocks,
 * 4 channel, 5 holdings): the status of each item, or of the whole type without an identifier.
 */
public class MonitorPushSettingRequestBody {
    private final int type;
    /**
     * Stored as given, not copied, so changes to the caller's list before sending go into the
     * request.
     */
    private final List<PushSettingListBean> list;

    public MonitorPushSettingRequestBody(int type, List<PushSettingListBean> list) {
        this.type = type;
        this.list = list;
    }

    public static class PushSettingListBean {
        private String identifier;
        /**
         * A primitive, so an entry whose status was never set is sent as 0.
         */
        private int status;

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
