/*
 * Supplies a ten-id label list and forwards every other method it overrides to a static
 * DetailBinder call, passing this as the first argument so the binder works with this same model.
 * No fields exist, so one instance can serve any quote and the calls need no fixed order. Only
 * initModel differs across these eight IndicatorModel classes, so a change to a delegation has to
 * be repeated in each of them.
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

public class IndicatorModelBasic implements DetailCallbacks {
    /**
     * The bind methods map to numbered binder calls: bindPeStatic to bindFirstLine, bindPremium to
     * the second, bindDividend the third, bindCircCap the fourth, bindMarketCap the fifth and this
     * one the sixth.
     */
    @Override
    public void bindPeTtm(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSixthLine(this, info, item);
    }

    @Override
    public void bindMarketCap(DetailItem item, QuoteInfo info) {
        DetailBinder.bindFifthLine(this, item, info);
    }

    /**
     * The shortest of the eight lists, with no mktCap and volRatio last. A new array is built per
     * call, so a caller that edits it leaves the next result intact; the trailing comma adds no
     * element.
     */
    @Override public int[] initModel() {
        return new int[]{
                DetailLabels.high,//高
                DetailLabels.open,//开盘
                DetailLabels.low,//低
                DetailLabels.prevClose,//昨收
                DetailLabels.sumTrade,//成交额
                DetailLabels.vol,//成交量
                DetailLabels.amplitude,//振幅
                DetailLabels.high52w,//52W 最高
                DetailLabels.low52w,//52W 最低
                DetailLabels.volRatio,//成交比
        };
    }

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

    @Override public void processData(QuoteInfo quoteDbInfo, LinkedHashMap modelArray) {
        DetailBinder.bindAll(this, quoteDbInfo, modelArray);
    }
}
