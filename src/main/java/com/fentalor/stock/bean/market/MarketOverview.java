/*
 * Copies the rise, flat and fall counts out of a RankInfo on each update and stamps the time from
 * the device clock, not from the rank. Before the first update the counts are 0 and the time is
 * "--". setRankInfo and getItems are other names for update and getOverviewData.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The rise/fall overview of a market, from its whole-market rank: how many rose, stayed flat and
 * fell, and when.
 */
public class MarketOverview implements MarketItem {

    private int rise;
    private int flat;
    private int fall;
    private String time = "--";

    public MarketOverview(String market) {
    }

    public void update(RankInfo rankInfo) {
        rise = rankInfo.getRiseCount();
        flat = rankInfo.getFlatCount();
        fall = rankInfo.getFallCount();
        // Device time in the default time zone, as month-day hour:minute; Locale.ROOT keeps the
        // digits ASCII whatever the app's language.
        time = new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    public void setRankInfo(RankInfo rankInfo) {
        update(rankInfo);
    }

    public String getRiseCount() {
        return String.valueOf(rise);
    }

    public String getFallCount() {
        return String.valueOf(fall);
    }

    public String getTime() {
        return time;
    }

    public String getUpdateTime() {
        return time;
    }

    /**
     * The counts in the order the bar draws them: rise, flat, fall.
     */
    public int[] getOverviewData() {
        // Returns a new array each call, so changing it does not change the overview.
        return new int[]{rise, flat, fall};
    }

    public int[] getItems() {
        return getOverviewData();
    }
}
