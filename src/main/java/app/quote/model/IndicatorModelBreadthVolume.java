/*
 * Holds twelve label ids with vol where the turnover variant has sumTrade, and relays every
 * remaining overridden method to DetailBinder with this as the first argument. No fields exist, so
 * the delegations depend only on their arguments.
 */
package app.quote.model;

import android.view.View;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;

import quote.detail.DetailBinder;
import quote.detail.DetailCallbacks;
import quote.detail.DetailItem;
import quote.detail.DetailLabels;

public class IndicatorModelBreadthVolume implements DetailCallbacks {
    @Override
    public void bindPeTtm(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSixthLine(this, info, item);
    }

    @Override
    public void bindMarketCap(DetailItem item, QuoteInfo info) {
        DetailBinder.bindFifthLine(this, item, info);
    }

    /**
     * Same ids as IndicatorModelBreadthTurnover except vol replaces sumTrade, but ordered
     * differently: upNum, drawNum and downNum close the array instead of sitting before the
     * 52-week pair.
     */
    @Override public int[] initModel() {
        return new int[]{
                DetailLabels.high,//高
                DetailLabels.open,//开盘
                DetailLabels.low,//低
                DetailLabels.prevClose,//昨收
                DetailLabels.vol,//成交量
                DetailLabels.volRatio,//成交比
                DetailLabels.amplitude,//振幅
                DetailLabels.high52w,//52W 最高
                DetailLabels.low52w,//52W 最低
                DetailLabels.upNum,//上涨
                DetailLabels.drawNum,//持平
                DetailLabels.downNum,//下跌
        };
    }

    /**
     * Returns whatever int array createModel builds; this class neither checks nor caches it, so
     * every call reaches createModel again.
     */
    @Override public int[] buildColumns(int screenWidth, int hMargin, boolean split) {
        return DetailBinder.createModel(this, screenWidth, hMargin, split);
    }

    @Override public DetailItem processData(ADRHStockData adrhStockData, LinkedHashMap modelArray) {
        return DetailBinder.processAdrData(this, adrhStockData, modelArray);
    }

    @Override
    public void bindPeStatic(QuoteInfo info, DetailItem item) {
        DetailBinder.bindFirstLine(this, info, item);
    }

    @Override
    public void setEntRatio(DetailItem item, String value) {
        DetailBinder.setText(this, item, value);
    }

    @Override public void bindPremium(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSecondLine(this, info, item);
    }

    /**
     * Hands the given view to showWarrantDialog together with this model.
     */
    @Override public void showCeilFloorDialog(View ivCeilFloor) {
        DetailBinder.showWarrantDialog(this, ivCeilFloor);
    }

    @Override
    public void bindSumTrade(DetailItem item, QuoteInfo info) {
        DetailBinder.bindUsAmount(this, item, info);
    }

    @Override
    public void bindCircCap(QuoteInfo info, DetailItem item) {
        DetailBinder.bindFourthLine(this, info, item);
    }

    @Override public void bindDividend(QuoteInfo info, DetailItem item) {
        DetailBinder.bindThirdLine(this, info, item);
    }

    /**
     * Feeds bindAll; Java picks between the two processData overloads by the static type of the
     * first argument.
     */
    @Override public void processData(QuoteInfo quoteDbInfo, LinkedHashMap modelArray) {
        DetailBinder.bindAll(this, quoteDbInfo, modelArray);
    }
}
