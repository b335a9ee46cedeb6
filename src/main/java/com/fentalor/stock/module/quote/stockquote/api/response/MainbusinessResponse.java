/*
 * Public-field data holder for main business data. lst_report and lst_mainbusiness run in
 * parallel: one label and one list of parts for each report period.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * A stock's main business by classification ("Business", "Product", "Industry", "Region"): for
 * each, the report periods and the parts of each period, the latest period first.
 */
public class MainbusinessResponse {
    public List<ListBean> list;

    public static class ListBean {
        public String classification;
        public List<String> lst_report;
        public List<LstMainbusinessBean> lst_mainbusiness;
        /**
         * The report period shown, an index into both lists.
         */
        public int checkedIndex;

        public static class LstMainbusinessBean {
            public List<PartBean> list;

            public static class PartBean {
                public String mainbusiness;
                public double income;
                public double rate;
                public String curr_name;
            }
        }
    }
}
