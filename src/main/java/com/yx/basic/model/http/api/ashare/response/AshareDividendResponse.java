/*
 * Holds an A-share's dividend history as a list of entries, each giving the report period, the
 * plan and the ex-dividend date, all kept as unparsed strings.
 */
package com.yx.basic.model.http.api.ashare.response;

import java.util.List;

/**
 * An A-share's dividends, the latest first.
 */
public class AshareDividendResponse {
    /**
     * Null until filled; getList hands back this same list, not a copy, so a caller's changes to
     * it are seen by every later reader.
     */
    private List<DividendBean> list;

    public List<DividendBean> getList() {
        return list;
    }

    public static class DividendBean {
        private String reportPeriod;
        private String plan;
        private String exDate;

        public String getReportPeriod() {
            return reportPeriod;
        }

        public String getPlan() {
            return plan;
        }

        public String getExDate() {
            return exDate;
        }
    }
}
