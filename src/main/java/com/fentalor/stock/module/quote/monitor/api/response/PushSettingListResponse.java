/*
 * The response of getPushSettingList, two levels deep: a list of ListBean, one per type, each
 * holding ListSubBean entries with a status, an identifier and a name.
 */
package com.fentalor.stock.module.quote.monitor.api.response;

import java.util.List;

/**
 * The user's push settings by type, each with its items (an industry, a market's new stocks, or
 * the whole type).
 */
public class PushSettingListResponse {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int type;
        /**
         * A second list under the same field name as the outer one, one level down.
         */
        private List<ListSubBean> list;

        public int getType() {
            return type;
        }

        public List<ListSubBean> getList() {
            return list;
        }

        public static class ListSubBean {
            private int status;
            private String identifier;
            private String name;

            public int getStatus() {
                return status;
            }

            public String getIdentifier() {
                return identifier;
            }

            public String getName() {
                return name;
            }

            /**
             * Only the name can be set, so a caller can replace the shown label while the status
             * and identifier stay as received.
             */
            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
