/*
 * Lists twenty label ids, from the shared price fields to strike, maturity, lastTrading and
 * breakeven, and forwards each other overridden method to DetailBinder with this as the first
 * argument. Of the eight lists, only this one contains entRatio and premium, the ids named by the
 * setEntRatio and bindPremium callbacks that every model implements.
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

public class IndicatorModelWarrant implements DetailCallbacks {
    @Override
    public void bindPeTtm(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSixthLine(this, info, item);
    }

    @Override
    public void bindMarketCap(DetailItem item, QuoteInfo info) {
        DetailBinder.bindFifthLine(this, item, info);
    }

    /**
     * After six shared fields (high through sumTrade, with vol before sumTrade) come fourteen ids
     * specific to this list, though strike and maturity also appear in IndicatorModelOption's
     * list. A new array is built per call.
     */
    @Override
    public int[] initModel() {
        return new int[]{
                DetailLabels.high,//高
                DetailLabels.open,//开盘
                DetailLabels.low,//低
                DetailLabels.prevClose,//昨收
                DetailLabels.vol,//成交量
                DetailLabels.sumTrade,//成交额
                DetailLabels.call,//行使
                DetailLabels.os,//出街
                DetailLabels.premium,//溢价
                DetailLabels.spotVsCall,//正股VS行使
                DetailLabels.outsQty,//未行使比率
                DetailLabels.convPrice,//换股价
                DetailLabels.entRatio,//换股比率
                DetailLabels.inOut,//价内/外
                DetailLabels.tradingUnit,//交易单位
                DetailLabels.gearing,//杠杆比率
                DetailLabels.strike,//行使价
                DetailLabels.maturity,//到期
                DetailLabels.lastTrading,//最后交易
                DetailLabels.breakeven,//收回
        };
    }

    @Override public int[] buildColumns(int screenWidth, int hMargin, boolean split) {
        return DetailBinder.createModel(this, screenWidth, hMargin, split);
    }

    @Override public DetailItem processData(ADRHStockData adrhStockData, LinkedHashMap modelArray) {
        return DetailBinder.processAdrData(this, adrhStockData, modelArray);
    }

    @Override public void bindPeStatic(QuoteInfo info, DetailItem item) {
        DetailBinder.bindFirstLine(this, info, item);
    }

    /**
     * Forwards value to setText unchanged.
     */
    @Override public void setEntRatio(DetailItem item, String value) {
        DetailBinder.setText(this, item, value);
    }

    @Override public void bindPremium(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSecondLine(this, info, item);
    }

    /**
     * Forwards the given View to showWarrantDialog with this model; nothing here checks the view
     * for null.
     */
    @Override public void showCeilFloorDialog(View ivCeilFloor) {
        DetailBinder.showWarrantDialog(this, ivCeilFloor);
    }

    @Override public void bindSumTrade(DetailItem item, QuoteInfo info) {
        DetailBinder.bindUsAmount(this, item, info);
    }

    @Override public void bindCircCap(QuoteInfo info, DetailItem item) {
        DetailBinder.bindFourthLine(this, info, item);
    }

    @Override public void bindDividend(QuoteInfo info, DetailItem item) {
        DetailBinder.bindThirdLine(this, info, item);
    }

    /**
     * Returns nothing and hands the whole modelArray to bindAll, unlike the ADRHStockData
     * overload, which returns a DetailItem.
     */
    @Override public void processData(QuoteInfo quoteDbInfo, LinkedHashMap modelArray) {
        DetailBinder.bindAll(this, quoteDbInfo, modelArray);
    }
}
