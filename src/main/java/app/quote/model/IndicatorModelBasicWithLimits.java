/*
 * Gives a twelve-entry label list and forwards every other overridden method to the static
 * DetailBinder helper, passing itself as the first argument. Nothing is stored in the instance, so
 * calls need no order and one instance can be reused.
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

public class IndicatorModelBasicWithLimits implements DetailCallbacks {
    @Override
    public void bindPeTtm(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSixthLine(this, info, item);
    }

    /**
     * Takes item before info, the reverse of most neighbouring bind methods, and forwards them to
     * bindFifthLine in that same order.
     */
    @Override
    public void bindMarketCap(DetailItem item, QuoteInfo info) {
        DetailBinder.bindFifthLine(this, item, info);
    }

    /**
     * Same first nine ids as IndicatorModelBasic, then mktCap, upperLimit and lowerLimit stand
     * where that list has volRatio. A fresh array per call keeps callers from sharing one.
     */
    @Override
    public int[] initModel() {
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
                DetailLabels.mktCap,//市值
                DetailLabels.upperLimit,//涨幅上限
                DetailLabels.lowerLimit,//跌幅下限
        };
    }

    @Override public int[] buildColumns(int screenWidth, int hMargin, boolean split) {
        return DetailBinder.createModel(this, screenWidth, hMargin, split);
    }

    /**
     * modelArray is a raw LinkedHashMap, so the compiler checks neither its keys nor its values at
     * this point; it passes to processAdrData as received.
     */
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

    /**
     * This overload returns nothing; the ADRHStockData overload is the one that yields a
     * DetailItem.
     */
    @Override public void processData(QuoteInfo quoteDbInfo, LinkedHashMap modelArray) {
        DetailBinder.bindAll(this, quoteDbInfo, modelArray);
    }
}
