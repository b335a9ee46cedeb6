/*
 * Holds the latest Stock Connect reply and draws it on demand: setScmData stores it, and bindView
 * rebuilds the row from it with one text line per item. Each call rebuilds from scratch, so
 * binding after every poll keeps the row current without duplicates.
 */
package com.fentalor.stock.bean.market;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.utils.MarketUtils;

import rank.RankHelper;

/**
 * The A-share page's Stock Connect info row: the latest money-flow figures, polled.
 */
public class ScmInfoItem implements MarketItem {

    private ScmResponse scmData;

    public void setScmData(ScmResponse scmData) {
        this.scmData = scmData;
    }

    /**
     * One line per figure into the row's content.
     */
    public void bindView(View content) {
        // The content view must be a LinearLayout, or this cast throws.
        LinearLayout layout = (LinearLayout) content;
        layout.removeAllViews();
        // With no data, the row is cleared and left empty.
        if (scmData == null || scmData.getList() == null) {
            return;
        }
        for (ScmResponse.Item item : scmData.getList()) {
            // Inflated with no parent, so the XML root's layout_ attributes are dropped and
            // addView uses the LinearLayout's defaults; the layout's root must be a TextView.
            TextView line = (TextView) View.inflate(content.getContext(), R.layout.item_scm_line, null);
            // The sign comes first, then the formatted absolute amount: -1500 shows "-" followed
            // by formatAmount(1500), and 0 shows "+".
            line.setText(item.getName() + "  " + (item.getAmount() < 0 ? "-" : "+") + RankHelper.formatAmount(Math.abs(item.getAmount())));
            // The colour follows the sign of the amount, as it does for prices.
            line.setTextColor(MarketUtils.getPriceColor(item.getAmount()));
            layout.addView(line);
        }
    }
}
