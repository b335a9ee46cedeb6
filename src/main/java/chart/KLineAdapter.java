/*
 * Turns each HoldBean of the response into a CrossData and passes the whole list to the
 * EconomicView in one setData call.
 */
package chart;

import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.fentalor.stock.module.quote.view.economic.CrossData;
import com.fentalor.stock.module.quote.view.economic.EconomicView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a broker's holding history to the economic chart, oldest day first.
 */
public class KLineAdapter {
    private final EconomicView view;

    public KLineAdapter(EconomicView view) {
        this.view = view;
    }

    public void setData(EconomicHistoryResponse response) {
        List<CrossData> data = new ArrayList<>();
        for (EconomicHistoryResponse.HoldBean bean : response.getList()) {
            // Inserting at the front reverses the response's order: beans for days 3, 2 and 1
            // become 1, 2, 3. A null getList throws a NullPointerException.
            data.add(0, new CrossData(bean.date, bean.holdRatio, bean.closePrice, bean.changeVolume, bean.shortSellingCount));
        }
        view.setData(data);
    }
}
