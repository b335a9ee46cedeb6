package com.yx.quote.conduct.http.api.response;

import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.List;

/**
 * The day lines of the stocks asked for.
 */
public class TimeSharingResponse {

    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    public static class Item {
        private String id;
        private List<TimeSharingData> points;

        public String getId() {
            return id;
        }

        public List<TimeSharingData> getPoints() {
            return points;
        }
    }
}
