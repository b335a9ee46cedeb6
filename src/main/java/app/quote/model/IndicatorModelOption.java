/*
 * Provides a twenty-id label list ending in the five option Greeks, optionDelta through optionRho,
 * and forwards all other overridden methods to DetailBinder, passing this first. The class stores
 * nothing, so the same instance may be used for any quote and in any call order.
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

public class IndicatorModelOption implements DetailCallbacks {
    @Override
    public void bindPeTtm(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSixthLine(this, info, item);
    }

    @Override
    public void bindMarketCap(DetailItem item, QuoteInfo info) {
        DetailBinder.bindFifthLine(this, item, info);
    }

    /**
     * Twenty ids: the high, open, low, prevClose and vol prefix, then strike and maturity, then
     * sumTrade, optionOpenCount and impliedVolatility, then the option fields and the Greeks.
     * Unlike the other lists this one has no trailing comma, which changes nothing. A fresh array
     * is built per call.
     */
    @Override
    public int[] initModel() {
        return new int[]{
                DetailLabels.high,//高
                DetailLabels.open,//开盘
                DetailLabels.low,//低
                DetailLabels.prevClose,//昨收
                DetailLabels.vol,//成交量
                DetailLabels.strike,//行使价
                DetailLabels.maturity,//到期
                DetailLabels.sumTrade,//成交额
                DetailLabels.optionOpenCount,//未平仓
                DetailLabels.impliedVolatility,//隐含波动率
                DetailLabels.optionType,//期权类型
                DetailLabels.inValue,//内在价值
                DetailLabels.timeValue,//时间价值
                DetailLabels.multiplier,//乘数
                DetailLabels.contractSize,//合约规模
                DetailLabels.optionDelta,//Delta
                DetailLabels.optionGamma,//Gamma
                DetailLabels.optionVega,//Vega
                DetailLabels.optionTheta,//Theta
                DetailLabels.optionRho//Rho
        };
    }

    @Override public int[] buildColumns(int screenWidth, int hMargin, boolean split) {
        return DetailBinder.createModel(this, screenWidth, hMargin, split);
    }

    /**
     * Returns the binder's DetailItem directly; whatever processAdrData yields, null included,
     * reaches the caller unchanged.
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

    /**
     * Pairs bindPremium with bindSecondLine, the same mapping used by all eight IndicatorModel
     * classes.
     */
    @Override public void bindPremium(QuoteInfo info, DetailItem item) {
        DetailBinder.bindSecondLine(this, info, item);
    }

    @Override public void showCeilFloorDialog(View ivCeilFloor) {
        DetailBinder.showWarrantDialog(this, ivCeilFloor);
    }

    /**
     * Goes to bindUsAmount here too, with item before info as in its own signature.
     */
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
