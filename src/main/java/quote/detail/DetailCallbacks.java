package quote.detail;

import android.view.View;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

/**
 * Caller-supplied hooks for rows DetailBinder does not format itself. bindSumTrade, bindMarketCap
 * and setEntRatio take the item first; the others take the QuoteInfo first. Each default hands the
 * row to the DetailBinder method every indicator model uses for it.
 */
public interface DetailCallbacks {

    int[] initModel();

    int[] buildColumns(int type, int market, boolean showAdr);

    default DetailItem processData(ADRHStockData data, LinkedHashMap<Integer, DetailItem> out) {
        return DetailBinder.processAdrData(this, data, out);
    }

    default void processData(QuoteInfo quoteInfo, LinkedHashMap<Integer, DetailItem> out) {
        DetailBinder.bindAll(this, quoteInfo, out);
    }

    default void bindSumTrade(DetailItem item, QuoteInfo info) {
        DetailBinder.bindUsAmount(this, item, info);
    }

    default void bindMarketCap(DetailItem item, QuoteInfo info) {
        DetailBinder.bindFifthLine(this, item, info);
    }

    default void bindCircCap(QuoteInfo info, DetailItem item) {
        DetailBinder.bindFourthLine(this, info, item);
    }

    default void bindPeTtm(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSixthLine(this, info, item);
    }

    default void bindPeStatic(QuoteInfo info,DetailItem item) {
        DetailBinder.bindFirstLine(this, info, item);
    }

    default void setEntRatio(DetailItem item,String value) {
        DetailBinder.setText(this, item, value);
    }

    default void bindPremium(QuoteInfo info,DetailItem item) {
        DetailBinder.bindSecondLine(this, info, item);
    }

    default void showCeilFloorDialog(View v) {
        DetailBinder.showWarrantDialog(this, v);
    }

    default void bindDividend(QuoteInfo info, DetailItem item) {
        DetailBinder.bindThirdLine(this, info, item);
    }
}
