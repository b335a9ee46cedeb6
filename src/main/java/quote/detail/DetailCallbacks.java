package quote.detail;

import android.view.View;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

/**
 * Caller-supplied hooks for rows DetailBinder does not format itself. bindSumTrade, bindMarketCap
 * and setEntRatio take the item first; the others take the QuoteInfo first.
 */
public interface DetailCallbacks {

    int[] initModel();

    int[] buildColumns(int type, int market, boolean showAdr);

    DetailItem processData(ADRHStockData data, LinkedHashMap<Integer, DetailItem> out);

    void processData(QuoteInfo quoteInfo, LinkedHashMap<Integer, DetailItem> out);

    void bindSumTrade(DetailItem item, QuoteInfo info);

    void bindMarketCap(DetailItem item, QuoteInfo info);

    void bindCircCap(QuoteInfo info, DetailItem item);

    void bindPeTtm(QuoteInfo info, DetailItem item);

    void bindPeStatic(QuoteInfo info,DetailItem item);

    void setEntRatio(DetailItem item,String value);

    void bindPremium(QuoteInfo info,DetailItem item);

    void showCeilFloorDialog(View v);

    void bindDividend(QuoteInfo info, DetailItem item);
}
