/*
 * Fills the rows of a quote detail grid from one QuoteInfo snapshot. bindAll walks a LinkedHashMap
 * keyed by DetailLabels ids in insertion order. For each row it recognises, it formats the quote
 * through ColorUtils or MarketStatFormatter and writes the text into the caller's DetailItem, and
 * for some rows also a color, icon and click listener. Rows that can differ per screen go through
 * the DetailCallbacks passed as back, whose defaults call the bind helpers here, so an implementer
 * can override one row without copying the loop. All methods are static and the class has no
 * fields, so the only state touched is in the DetailItem objects.
 */
package quote.detail;

import android.app.Activity;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.HttpDomainPath;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.bean.ADRHStockData;

import java.util.LinkedHashMap;
import java.util.Map;

import market.MarketStatFormatter;

import formatter.ColorUtils;

public abstract class DetailBinder {
    /**
     * The default DetailCallbacks.bindPeStatic lands here, so the peStatic row shows
     * ColorUtils.formatFirstLine unless an implementation overrides that hook.
     */
    public static void bindFirstLine(DetailCallbacks back, QuoteInfo quoteInfo, DetailItem item) {
        item.setValue(ColorUtils.formatFirstLine(quoteInfo));
    }

    /**
     * Default body of DetailCallbacks.bindPremium: the premium row's text is
     * ColorUtils.formatSecondLine of the same quote.
     */
    public static void bindSecondLine(DetailCallbacks back, QuoteInfo quoteInfo, DetailItem item) {
        item.setValue(ColorUtils.formatSecondLine(quoteInfo));
    }

    /**
     * Default body of DetailCallbacks.bindDividend, giving the dividend row
     * ColorUtils.formatThirdLine.
     */
    public static void bindThirdLine(DetailCallbacks back, QuoteInfo quoteInfo, DetailItem item) {
        item.setValue(ColorUtils.formatThirdLine(quoteInfo));
    }

    /**
     * Default body of DetailCallbacks.bindCircCap; the circCap row gets
     * ColorUtils.formatFourthLine.
     */
    public static void bindFourthLine(DetailCallbacks back, QuoteInfo quoteInfo, DetailItem item) {
        String text = ColorUtils.formatFourthLine(quoteInfo);
        item.setValue(text);
    }

    /**
     * Default body of DetailCallbacks.bindMarketCap. Unlike its neighbours it takes the item
     * before the QuoteInfo, matching that hook's argument order; since the two types differ,
     * swapping them fails to compile.
     */
    public static void bindFifthLine(DetailCallbacks back, DetailItem item, QuoteInfo quoteInfo) {
        String text = ColorUtils.formatMarketCap(quoteInfo);
        item.setValue(text);
    }

    /**
     * Default body of DetailCallbacks.bindPeTtm, filling the peTtm row with
     * ColorUtils.formatSixthLine.
     */
    public static void bindSixthLine(DetailCallbacks back, QuoteInfo quoteInfo, DetailItem item) {
        item.setValue(ColorUtils.formatSixthLine(quoteInfo));
    }

    /**
     * The column model is whatever back.initModel() returns, so the layout is decided by the
     * DetailCallbacks implementation.
     */
    public static int[] createModel(DetailCallbacks back, int type, int market, boolean showAdr) {
        return back.initModel();
    }

    /**
     * Default body of DetailCallbacks.setEntRatio. bindAll formats the entRatio text before
     * calling that hook, so an override receives finished text and only decides how to show it.
     */
    public static void setText(DetailCallbacks back, DetailItem item, String text) {
        item.setValue(text);
    }

    /**
     * Default target of DetailCallbacks.showCeilFloorDialog, which bindAll installs as the click
     * listener of the toUpperStrike and toLowerStrike rows; v is the tapped row view.
     */
    public static void showWarrantDialog(DetailCallbacks back, View v) {
        // The dialog helper needs an Activity, so a view whose context is anything else, such as a
        // wrapped or application context, gets no dialog and the tap does nothing.
        if (v.getContext() instanceof Activity) {
            final YXDialog dialog = Tip.createCustomDialog((Activity) v.getContext(), R.layout.dialog_inline_warrant, true);
            View mBtnOk = dialog.findViewById(R.id.tv_submit);
            // The OK button only dismisses; the lambda captures the final dialog reference built
            // just above.
            mBtnOk.setOnClickListener(v1 -> {
                dialog.dismiss();
            });
        }
    }

    /**
     * Default body of DetailCallbacks.bindSumTrade. The trade amount text is always written; the
     * tip icon and listener are added only when ColorUtils.hasUsAmountTip holds.
     */
    public static void bindUsAmount(
            DetailCallbacks back,
            DetailItem item, QuoteInfo quoteInfo) {
        final String text = ColorUtils.formatSumTrade(quoteInfo);
        item.setValue(text);

        // When the check fails the icon and listener are not touched, so a fresh item keeps
        // iconRes -1 and no listener.
        if (ColorUtils.hasUsAmountTip(quoteInfo)) {
            item.setIconRes(R.drawable.ic_tip_normal);
            // The context is read at click time and cast without a check, so this listener
            // requires the row view to live in an Activity; the tip text is the us_amount_tips
            // string resource.
            item.setClickListener(v -> Tip.showTipResource((Activity) v.getContext(),
                    R.string.us_amount_tips));
        }
    }

    public static DetailItem processAdrData(DetailCallbacks back,
            ADRHStockData data, LinkedHashMap<Integer, DetailItem> map) {
        return null;
    }

    /**
     * Fills each item in map whose key matches a DetailLabels id and leaves the rest unchanged, so
     * an unmatched key keeps "--" on a fresh item. Neither map nor its values may be null. Every
     * branch ends in continue, so a key reaches at most one branch. Rows are visited in the map's
     * insertion order, which is also the order the callbacks see them.
     */
    public static void bindAll(DetailCallbacks back,
            QuoteInfo quoteInfo, LinkedHashMap<Integer, DetailItem> map) {
        for (Map.Entry<Integer, DetailItem> entry : map.entrySet()) {
            // Unboxing the Integer key means a null key throws NullPointerException here.
            int label = entry.getKey();
            DetailItem item = entry.getValue();
            // Only open, high and low set a value color; every other row keeps whatever color the
            // item already has, which for a fresh item is the constructor's default.
            if (label == DetailLabels.open) {
                item.setValue(ColorUtils.formatOpen(quoteInfo));
                item.setValueColor(ColorUtils.getOpenColor(quoteInfo));
                continue;
            }
            if (label == DetailLabels.prevClose) {
                item.setValue(ColorUtils.formatPrevClose(quoteInfo));
                continue;
            }
            if (label == DetailLabels.high) {
                item.setValue(ColorUtils.formatHigh(quoteInfo));
                item.setValueColor(ColorUtils.getHighColor(quoteInfo));
                continue;
            }
            if (label == DetailLabels.low) {
                item.setValue(ColorUtils.formatLow(quoteInfo));
                item.setValueColor(ColorUtils.getLowColor(quoteInfo));
                continue;
            }
            // Joins two already formatted strings rather than reading a range field: low "9.80"
            // and high "10.25" give "9.80-10.25".
            if (label == DetailLabels.highLow) {
                String low = ColorUtils.formatLow(quoteInfo);
                String high = ColorUtils.formatHigh(quoteInfo);
                item.setValue(String.format("%s-%s", low, high));
                continue;
            }
            if (label == DetailLabels.vol) {
                item.setValue(ColorUtils.formatVolume(quoteInfo));
                continue;
            }
            // sumTrade, peTtm, peStatic, dividend, mktCap, circCap, premium and entRatio are
            // delegated to back, so overriding one DetailCallbacks hook changes just that row
            // while this loop stays shared.
            if (label == DetailLabels.sumTrade) {

                back.bindSumTrade(item,quoteInfo);
                continue;
            }

            if (label == DetailLabels.peTtm) {
                back.bindPeTtm(quoteInfo, item);
                continue;
            }

            if (label == DetailLabels.peStatic) {
                back.bindPeStatic(quoteInfo, item);
                continue;
            }
            if (label == DetailLabels.high52w) {
                item.setValue(ColorUtils.formatHigh52w(quoteInfo));
                continue;
            }

            if (label == DetailLabels.low52w) {
                item.setValue(ColorUtils.formatLow52w(quoteInfo));
                continue;
            }

            // Same joining as highLow, built from the 52-week low and high formatters, so it
            // matches the separate low52w and high52w rows for the same quote.
            if (label == DetailLabels.high52LowRange) {
                String low = ColorUtils.formatLow52w(quoteInfo);
                String high = ColorUtils.formatHigh52w(quoteInfo);
                item.setValue(String.format("%s-%s", low, high));
                continue;
            }
            if (label == DetailLabels.turnover) {
                item.setValue(ColorUtils.formatTurnover(quoteInfo));
                continue;
            }
            if (label == DetailLabels.divYield) {
                item.setValue(ColorUtils.formatDivYield(quoteInfo));
                continue;
            }
            if (label == DetailLabels.dividend) {
                back.bindDividend(quoteInfo, item);
                continue;
            }
            // Two labels with different titles share one formatter; the same pattern covers strike
            // with exercisePrice and perContract with contractSize further down.
            if (label == DetailLabels.tradingUnit || label == DetailLabels.lotSize) {
                item.setValue(ColorUtils.formatLotSize(quoteInfo));
                continue;
            }
            if (label == DetailLabels.rateRatio) {
                item.setValue(ColorUtils.formatRateRatio(quoteInfo));
                continue;
            }
            if (label == DetailLabels.volRatio) {
                item.setValue(ColorUtils.formatVolRatio(quoteInfo));
                continue;
            }
            if (label == DetailLabels.amplitude) {
                item.setValue(ColorUtils.formatAmplitude(quoteInfo));
                continue;
            }
            if (label == DetailLabels.pb) {
                item.setValue(ColorUtils.formatPb(quoteInfo));
                continue;
            }
            // The icon is set after the callback returns, so it replaces any icon an override of
            // bindMarketCap sets. No listener is attached here, so the icon responds to taps only
            // if the callback adds one.
            if (label == DetailLabels.mktCap) {
                back.bindMarketCap(item, quoteInfo);
                item.setIconRes(R.drawable.ic_market_value_question);
                continue;
            }

            if (label == DetailLabels.circCap) {
                back.bindCircCap(quoteInfo, item);
                continue;
            }

            if (label == DetailLabels.totalShare) {
                item.setValue(ColorUtils.formatTotalShare(quoteInfo));
                continue;
            }

            if (label == DetailLabels.circShares) {

                item.setValue(ColorUtils.formatCircShares(quoteInfo));
                continue;
            }

            if (label == DetailLabels.effectGear) {
                item.setValue(ColorUtils.formatEffectGear(quoteInfo));
                continue;
            }

            if (label == DetailLabels.outsQty) {
                item.setValue(ColorUtils.formatOutsQty(quoteInfo));
                continue;
            }
            if (label == DetailLabels.premium) {
                back.bindPremium(quoteInfo, item);
                continue;
            }

            if(label==DetailLabels.os){
                item.setValue(ColorUtils.formatOs(quoteInfo));
               continue;
            }

            if(label==DetailLabels.iv) {
                item.setValue(ColorUtils.formatIv(quoteInfo));
                continue;
            }

            if(label==DetailLabels.convPrice){
                item.setValue(ColorUtils.formatConvPrice(quoteInfo));
                continue;
            }

            if(label==DetailLabels.strike||label==DetailLabels.exercisePrice){
                item.setValue(ColorUtils.formatStrike(quoteInfo));
                continue;
            }

            if(label==DetailLabels.breakeven){
                item.setValue(ColorUtils.formatBreakeven(quoteInfo));
                continue;
            }

            if(label==DetailLabels.lastTrading){
                item.setValue(ColorUtils.formatLastTrading(quoteInfo));
                continue;
            }

            if(label==DetailLabels.maturity){
                item.setValue(ColorUtils.formatMaturity(quoteInfo));
                continue;
            }
            // Unlike the other delegated rows, the text is formatted here and passed as a String,
            // so overriding setEntRatio cannot change what is formatted, only how it is set.
            if(label==DetailLabels.entRatio){
                back.setEntRatio(item,ColorUtils.formatEntRatio(quoteInfo));
                continue;
            }

            if(label==DetailLabels.gearing){
                item.setValue(ColorUtils.formatGearing(quoteInfo));
                continue;
            }

            if(label==DetailLabels.call){
                item.setValue(ColorUtils.formatCall(quoteInfo));
                continue;
            }

            if(label==DetailLabels.upperStrike){
               item.setValue(ColorUtils.formatUpperStrike(quoteInfo));
                continue;
            }
            if(label==DetailLabels.lowerStrike){
                item.setValue(ColorUtils.formatLowerStrike(quoteInfo));
                continue;
            }

            // back::showCeilFloorDialog is bound to this back instance now; on tap it runs
            // DetailCallbacks.showCeilFloorDialog, by default the warrant dialog above.
            if(label==DetailLabels.toUpperStrike){
                item.setValue(ColorUtils.formatToUpperStrike(quoteInfo));
                item.setIconRes(R.drawable.ic_tip_normal);
                item.setClickListener(back::showCeilFloorDialog);
                continue;
            }

            if(label==DetailLabels.toLowerStrike) {
                item.setValue(ColorUtils.formatToLowerStrike(quoteInfo));
                item.setIconRes(R.drawable.ic_tip_normal);
                item.setClickListener(back::showCeilFloorDialog);
                continue;
            }
            if(label==DetailLabels.offVol) {
                item.setValue(ColorUtils.formatOffVolume(quoteInfo));
                continue;
            }



            //盘后成交额
            if(label==DetailLabels.postAmount) {
                item.setValue(ColorUtils.formatPostAmount(quoteInfo));
                continue;
            }
            //盘后成交量
            if(label==DetailLabels.postVolume) {
                item.setValue(ColorUtils.formatPostVolume(quoteInfo));
                continue;
            }

                            // 涨停
            if(label==DetailLabels.upperLimit) {
                item.setValue(ColorUtils.formatUpperLimit(quoteInfo));
                continue;
            }
            // 跌停
            if(label==DetailLabels.lowerLimit) {
                item.setValue(ColorUtils.formatLowerLimit(quoteInfo));
                continue;
            }
            // 上涨
            if(label==DetailLabels.upNum) {
                // The up, down and flat counts, history high and low, and average price come from
                // MarketStatFormatter rather than ColorUtils.
                item.setValue(MarketStatFormatter.formatUpNum(quoteInfo));
                continue;
            }
            // 下跌
            if(label==DetailLabels.downNum) {
                item.setValue(MarketStatFormatter.formatDownNum(quoteInfo));
                continue;
            }
            // 平盘
            if(label==DetailLabels.drawNum) {
                item.setValue(MarketStatFormatter.formatDrawNum(quoteInfo));
                continue;
            }
            if(label==DetailLabels.historyHigh) {
                item.setValue(MarketStatFormatter.formatHistoryHigh(quoteInfo));
                continue;
            }
            if(label==DetailLabels.historyLow) {
                item.setValue(MarketStatFormatter.formatHistoryLow(quoteInfo));
                continue;
            }
            //均价
            if(label==DetailLabels.averagePrice) {
                item.setValue(MarketStatFormatter.formatAveragePrice(quoteInfo));
                continue;
            }

            //delta
            if(label==DetailLabels.delta) {
                // delta and optionDelta are separate labels with separate formatters (formatDelta
                // here, formatOptionDelta further down), so which one appears depends on the id
                // the caller put in the map.
                item.setValue(ColorUtils.formatDelta(quoteInfo));
                continue;
            }

            //现货vs行权价
            if(label==DetailLabels.spotVsCall) {
                item.setValue(ColorUtils.formatSpotVsCall(quoteInfo));
                continue;
            }

            //内外含
            if(label==DetailLabels.inOut) {
                item.setValue(ColorUtils.formatInOut(quoteInfo));
                continue;
            }

            //是否盈利
            if(label==DetailLabels.isProfit) {
                item.setValue(ColorUtils.formatIsProfit(quoteInfo));
                continue;
            }

            //同股同权
            if(label==DetailLabels.isSameRights) {
                item.setValue(ColorUtils.formatIsSameRights(quoteInfo));
                continue;
            }

            //投票差异（AB股）
            if(label==DetailLabels.voteDifferent) {
                item.setValue(ColorUtils.formatVoteDifferent(quoteInfo));
                continue;
            }

            //协议控制（VIE)结构
            if(label==DetailLabels.protocolControl) {
                item.setValue(ColorUtils.formatProtocolControl(quoteInfo));
                continue;
            }
            //是否注册制
            if(label==DetailLabels.isRegisterSystem) {
                item.setValue(ColorUtils.formatIsRegisterSystem(quoteInfo));
                continue;
            }

            // 持仓数量
            if(label==DetailLabels.optionOpenCount) {
                item.setValue(ColorUtils.formatOptionOpenCount(quoteInfo));
                continue;
            }

            // 隐含波动率
            if(label==DetailLabels.impliedVolatility) {
                // Uses formatImpliedVolatility, a different formatter from the iv row's formatIv.
                item.setValue(ColorUtils.formatImpliedVolatility(quoteInfo));
                continue;
            }
            if(label==DetailLabels.perContract) {
                item.setValue(ColorUtils.formatContractSize(quoteInfo));
                continue;
            }
            if(label==DetailLabels.netPs) {
                item.setValue(ColorUtils.formatNetPs(quoteInfo));
                continue;
            }
            if(label==DetailLabels.assetType) {
                item.setValue(ColorUtils.formatAssetType(quoteInfo));
                continue;
            }
            // 净资产总值
            if(label==DetailLabels.assetTotal) {
                item.setValue(ColorUtils.formatAssetTotal(quoteInfo));
                continue;
            }
            // 货币
            if(label==DetailLabels.tradeCurrency) {
                item.setValue(ColorUtils.formatTradeCurrency(quoteInfo));
                continue;
            }
            // 类型
            if(label==DetailLabels.optionType) {
                item.setValue(ColorUtils.formatOptionType(quoteInfo));
                continue;
            }
            // 内涵值
            if(label==DetailLabels.inValue) {
                item.setValue(ColorUtils.formatInValue(quoteInfo));
                continue;
            }
            // 时间值
            if(label==DetailLabels.timeValue) {
                item.setValue(ColorUtils.formatTimeValue(quoteInfo));
                continue;
            }
            if(label==DetailLabels.multiplier) {
                item.setValue(ColorUtils.formatMultiplier(quoteInfo));
                continue;
            }
            // 合约每
            if(label==DetailLabels.contractSize) {
                // Same formatter as the perContract row above, so both labels show identical text
                // for a quote.
                item.setValue(ColorUtils.formatContractSize(quoteInfo));
                continue;
            }
            // delta
            if(label==DetailLabels.optionDelta) {
                item.setValue(ColorUtils.formatOptionDelta(quoteInfo));
                continue;
            }
            // gamma
            if(label==DetailLabels.optionGamma) {
                item.setValue(ColorUtils.formatGamma(quoteInfo));
                continue;
            }
            // vega
            if(label==DetailLabels.optionVega) {
                item.setValue(ColorUtils.formatVega(quoteInfo));
                continue;
            }
            // theta
            if(label==DetailLabels.optionTheta) {
                item.setValue(ColorUtils.formatTheta(quoteInfo));
                continue;
            }
            // rho
            if(label==DetailLabels.optionRho) {
                // Rho is the only greek row given a tip icon. Tapping opens CommonWebViewActivity
                // on the page HttpDomainPath.buildWebUrl builds from a relative path whose key
                // parameter is RHO.
                item.setValue(ColorUtils.formatRho(quoteInfo));
                item.setIconRes(R.drawable.ic_tip_normal);
                item.setClickListener(v -> CommonWebViewActivity.start(v.getContext(), "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=RHO&intel_source=1")));
                continue;
            }

        }
    }
}
