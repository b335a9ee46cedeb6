/*
 * The body of postSignalSetting: a list of groups, each with its group id and the ids of the
 * signals chosen in it.
 */
package com.fentalor.stock.module.quote.monitor.api.request;

import java.util.List;

/**
 * The signals the user takes, by group; a group left out takes none.
 */
public class MonitorSignalSettingRequestBody {
    private List<SignalSettingListBean> list;

    public void setList(List<SignalSettingListBean> list) {
        this.list = list;
    }

    public static class SignalSettingListBean {
        private int groupId;
        /**
         * Each entry is the id of a signal within this group; the list is stored as given.
         */
        private List<Integer> signalId;

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setSignalId(List<Integer> signalId) {
            this.signalId = signalId;
        }
    }
}
