/*
 * Turns one server alert bean into a flat WarningItem row for the alert list. parse reads the
 * fields every alert shares when the object is a StockRemindBean. It then reads the kind-specific
 * fields from a StockNtfsBean or a StockFormsBean. It returns the same item, so creating and
 * parsing can be chained.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;

import ui.warning.WarningTypeHelper;

/**
 * The rows of a stock's alert list.
 */
public class StockWarningAdapter {

    /**
     * One alert, from a condition alert (StockNtfsBean) or a form alert (StockFormsBean, showType
     * 11 to 18). closed is status 2.
     */
    public static class WarningItem {
        public String id;
        public String market;
        public String code;
        public int showType;
        public int notifyType;
        public boolean closed;
        public String value = "";
        public String unit = "";
        public String conditionValue;

        /**
         * The two checks are separate, so an object that is a StockRemindBean and also one of the
         * two kinds gets both sets of fields. Any other object leaves the item unchanged.
         */
        public WarningItem parse(Object object) {
            if (object instanceof StockWarningResponse.StockRemindBean) {
                StockWarningResponse.StockRemindBean bean = (StockWarningResponse.StockRemindBean) object;
                id = bean.getId();
                market = bean.getStockMarket();
                code = bean.getStockCode();
                notifyType = bean.getNotifyType();
                closed = bean.getStatus() == 2;
            }
            if (object instanceof StockWarningResponse.StockNtfsBean) {
                StockWarningResponse.StockNtfsBean bean = (StockWarningResponse.StockNtfsBean) object;
                showType = bean.getConditionShowType();
                conditionValue = bean.getConditionValue();
                value = conditionValue;
                unit = WarningTypeHelper.getUnit(showType);
            } else if (object instanceof StockWarningResponse.StockFormsBean) {
                showType = ((StockWarningResponse.StockFormsBean) object).getFormShowType();
            }
            return this;
        }
    }
}
