/*
 * Refills its rows from each report response, one per item: name, price with change, and turnover
 * amount, each row opening its detail when tapped. Hidden while the list is null or empty, and
 * shown again once a response has items.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.utils.Utils;

import formatter.ColorUtils;

/**
 * The derivatives of a type with the largest turnover: name, price and change, turnover. Hidden
 * while there are none.
 */
public class FinancialReportView extends DerivativeSectionView {

    public FinancialReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDerivativeType(String type) {
        setTitle(getContext().getString(R.string.derivative_report_title, typeName(getContext(), type)));
    }

    public void updateReport(FinancialReportResponse data) {
        clearRows();
        if (data.getList() == null || data.getList().isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        for (FinancialReportResponse.ReportBean bean : data.getList()) {
            View row = addRow(R.layout.item_derivative_row, bean.getMarket(), bean.getCode());
            // The price-and-change text takes the change's colour; the name and the amount keep
            // the layout's colour because 0 is passed.
            int color = MarketUtils.getPriceColor(bean.getRoc());
            setText(row, R.id.tv_name, bean.getName(), 0);
            // Price and change share one text, two spaces apart, the change followed by a percent
            // sign.
            setText(row, R.id.tv_value1, Utils.reBuildNum(3, bean.getPrice()) + "  "
                    + Utils.reBuildNumWidthSign(2, bean.getRoc()) + "%", color);
            setText(row, R.id.tv_value2, ColorUtils.formatAmount(bean.getAmount()), 0);
        }
    }
}
