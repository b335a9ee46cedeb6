/*
 * A public list of trade days, with a getter that never hands back null.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A market's recent trade days, latest first.
 */
public class TradeDayResponse {

    public List<DateInfo> tradeDataList;

    /**
     * A missing list gives a new empty ArrayList. It is not stored, so adding to it leaves the
     * response unchanged.
     */
    public List<DateInfo> getDateInfo() {
        return tradeDataList == null ? new ArrayList<>() : tradeDataList;
    }

    /**
     * A trade day: its date (yyyy-MM-dd), the text shown and its weekday.
     */
    public static class DateInfo {
        public String date;
        public String displayDate;
        public String weekDay;
    }
}
