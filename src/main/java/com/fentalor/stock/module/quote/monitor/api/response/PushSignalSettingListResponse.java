/*
 * The response of getSignalSettingList. Its list field holds a single SignalSettingBean, whose
 * group list holds GroupBean entries. Each GroupBean has its id and a list of SignalBean.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import java.util.List;

/**
 * The monitor's signals by group, each with whether the user takes it (defult 1).
 */
public class PushSignalSettingListResponse {
    /**
     * A single object, not a collection.
     */
    private SignalSettingBean list;

    public SignalSettingBean getList() {
        return list;
    }

    public static class SignalSettingBean {
        private List<GroupBean> group;

        public List<GroupBean> getGroup() {
            return group;
        }

        public static class GroupBean {
            private int groupId;
            private List<SignalBean> signal;

            public int getGroupId() {
                return groupId;
            }

            public List<SignalBean> getSignal() {
                return signal;
            }

            public static class SignalBean {
                private int signalId;
                private String signalName;
                /**
                 * A primitive, so a signal the data doesn't mark reads 0; setDefult lets the
                 * caller change it in place.
                 */
                private int defult;
                /**
                 * Has a setter but no getter, so a signal can be given its group's id, which
                 * GroupBean also holds.
                 */
                private int groupId;

                public int getSignalId() {
                    return signalId;
                }

                public String getSignalName() {
                    return signalName;
                }

                public int getDefult() {
                    return defult;
                }

                public void setDefult(int defult) {
                    this.defult = defult;
                }

                public void setGroupId(int groupId) {
                    this.groupId = groupId;
                }
            }
        }
    }
}
