/*
 * Holds fund sections, each a master title with its fund entries. Helpers turn an entry's apy into
 * signed text and into a colour.
 */
package com.fentalor.stock.module.quote.api.response;

import android.graphics.Color;

import java.util.List;
import java.util.Locale;

/**
 * The fund picks of the fund home page.
 */
public class FundHomePageResponse {

    /**
     * A titled section of funds.
     */
    public static class NormalFundBean {
        public String masterTitle;
        public List<DataBean> data;

        public static class DataBean {
            /** Its place in the section (set by the screen). */
            public transient int position;
            public String title;
            public String fundId;
            /** The return's kind ("7-day annualised"...). */
            public String apyTypeName;
            /** The return in percent. */
            public double apy;
            public String typeDesc;

            /**
             * Always shows a sign and two decimals, whatever the device locale: 3.456 gives
             * +3.46%, -0.5 gives -0.50%, and 0 gives +0.00%.
             */
            public String getProfit() {
                return String.format(Locale.ROOT, "%+.2f%%", apy);
            }

            /**
             * Zero and gains take the first colour and losses the second. The strings are parsed
             * again on every call.
             */
            public int getProfitColor() {
                return apy >= 0 ? Color.parseColor("#E03C3C") : Color.parseColor("#14A060");
            }

            public String getTypeDesc() {
                return typeDesc;
            }
        }
    }
}
