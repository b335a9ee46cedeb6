/*
 * Turns a QuoteInfo's QuoteData fields into display strings and colour ints. Every field method
 * goes through get, which yields null when the info or its quote data is missing, then through one
 * formatter picked by the field's kind: price for prices, percent for rates, big for counts and
 * amounts, fixed for ratios, text for codes and yesNo for flags. Colours come from
 * MarketUtils.getPriceColor on a difference, with 0 standing in for a missing value. The class
 * keeps no state and has only a private constructor.
 */
package formatter;

import com.yx.quote.domainmodel.model.quote.data.secu.SectorData;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceIndicator;
import com.fentalor.stock.utils.MarketUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.function.Function;

/**
 * The texts and colours of a quote's figures, as the detail grid shows them: "--" where the quote
 * has no value.
 */
public final class ColorUtils {

    /**
     * The one placeholder every formatter returns for a missing value, so all missing figures look
     * alike.
     */
    private static final String NONE = "--";

    private ColorUtils() {
    }

    /**
     * The extractor runs only when both info and its quote data exist, so it never gets null
     * QuoteData; a field that is itself null passes through as null.
     */
    private static <T> T get(QuoteInfo info, Function<QuoteData, T> field) {
        return info == null || info.getQuote_data() == null ? null : field.apply(info.getQuote_data());
    }

    /**
     * Locale.ROOT keeps the decimal point a '.' whatever the device locale. The value must be a
     * Number, since it is cast: 3.14159 with 2 digits gives "3.14".
     */
    private static String fixed(Object value, int digits) {
        return value == null ? NONE : String.format(Locale.ROOT, "%." + digits + "f", ((Number) value).doubleValue());
    }

    /**
     * Two decimals, three below 10.
     */
    private static String price(Double value) {
        // The absolute value picks the decimals, so 9.5 gives "9.500", -5 gives "-5.000" and 10
        // gives "10.00".
        return value == null ? NONE : fixed(value, Math.abs(value) < 10 ? 3 : 2);
    }

    private static String percent(Double value) {
        // Only appends the sign: the value must already be in percent, which is why toStrike
        // multiplies by 100 first; 1.5 gives "1.50%".
        return value == null ? NONE : fixed(value, 2) + "%";
    }

    /**
     * Large counts with a unit: 1.23K, 4.56M, 7.89B.
     */
    private static String big(Number value) {
        if (value == null) {
            return NONE;
        }
        double v = value.doubleValue();
        double abs = Math.abs(v);
        // The thresholds test the absolute value, so a negative keeps its sign in the scaled
        // number: -2,500,000 gives "-2.50M".
        if (abs >= 1e9) {
            return fixed(v / 1e9, 2) + "B";
        }
        if (abs >= 1e6) {
            return fixed(v / 1e6, 2) + "M";
        }
        if (abs >= 1e3) {
            return fixed(v / 1e3, 2) + "K";
        }
        // Below 1000 a whole number shows no decimals (42.0 gives "42") and any other number two
        // (42.5 gives "42.50").
        return fixed(v, v == Math.rint(v) ? 0 : 2);
    }

    private static String text(Object value) {
        // The raw value through String.valueOf, with no rounding and no unit.
        return value == null ? NONE : String.valueOf(value);
    }

    private static String yesNo(Boolean value) {
        // The words come from string resources, so they follow the app's language.
        return value == null ? NONE : ResourceUtils.getString(value ? R.string.yes : R.string.no);
    }

    /**
     * The rise, fall or flat colour of a price against the previous close.
     */
    private static int color(QuoteInfo info, Function<QuoteData, Double> field) {
        Double value = get(info, field);
        Double close = get(info, QuoteData::getLast_close);
        // A missing value or a missing previous close gives a difference of 0, the flat colour; an
        // open of 10.5 against a close of 10 gives +0.5, the rise colour.
        return MarketUtils.getPriceColor(value == null || close == null ? 0 : value - close);
    }

    public static String formatOpen(QuoteInfo info) {
        return price(get(info, QuoteData::getOpen));
    }

    public static String formatPrevClose(QuoteInfo info) {
        return price(get(info, QuoteData::getLast_close));
    }

    public static String formatHigh(QuoteInfo info) {
        return price(get(info, QuoteData::getHigh));
    }

    public static String formatLow(QuoteInfo info) {
        return price(get(info, QuoteData::getLow));
    }

    public static int getOpenColor(QuoteInfo info) {
        return color(info, QuoteData::getOpen);
    }

    public static int getHighColor(QuoteInfo info) {
        return color(info, QuoteData::getHigh);
    }

    public static int getLowColor(QuoteInfo info) {
        return color(info, QuoteData::getLow);
    }

    public static String formatVolume(QuoteInfo info) {
        // A count through big: a volume of 1,234,567 shows as "1.23M".
        return big(get(info, QuoteData::getVolume));
    }

    public static String formatSumTrade(QuoteInfo info) {
        return big(get(info, QuoteData::getAmount));
    }

    /**
     * A US stock's amount leaves out the trades off the exchanges, which the tip tells.
     */
    public static boolean hasUsAmountTip(QuoteInfo info) {
        // Null-safe: false when the info or its stock is missing.
        return info != null && info.getStock() != null && info.getStock().isUSStock();
    }

    /**
     * The static P/E.
     */
    public static String formatFirstLine(QuoteInfo info) {
        return fixed(get(info, QuoteData::getPeStatic), 2);
    }

    /**
     * The premium.
     */
    public static String formatSecondLine(QuoteInfo info) {
        return percent(get(info, QuoteData::getPremium));
    }

    /**
     * The dividend per share.
     */
    public static String formatThirdLine(QuoteInfo info) {
        // Three decimals through fixed, not price, so 0.5 shows as "0.500" and 12 as "12.000"
        // alike.
        return fixed(get(info, QuoteData::getDividend), 3);
    }

    /**
     * The circulating market value: price times circulating shares.
     */
    public static String formatFourthLine(QuoteInfo info) {
        // Only the share count is checked for null: a non-null count means get found the quote
        // data, so the price is read from it directly. 2,000,000 shares at 15.0 give 30,000,000,
        // shown as "30.00M".
        Double shares = get(info, QuoteData::getCircShare);
        return shares == null ? NONE : big(shares * info.getQuote_data().getNow());
    }

    /**
     * The market value: price times all shares.
     */
    public static String formatMarketCap(QuoteInfo info) {
        Double shares = get(info, QuoteData::getTotalShare);
        // Same null rule and scaling as formatFourthLine, with all the shares in place of the
        // circulating ones.
        return shares == null ? NONE : big(shares * info.getQuote_data().getNow());
    }

    /**
     * The P/E over the trailing twelve months.
     */
    public static String formatSixthLine(QuoteInfo info) {
        return fixed(get(info, QuoteData::getPeTtm), 2);
    }

    public static String premiumText(QuoteInfo info) {
        // The same text as formatSecondLine, the premium as a percentage.
        return formatSecondLine(info);
    }

    public static int premiumColor(QuoteInfo info) {
        // The premium itself is the difference passed for colouring, so a positive premium takes
        // the rise colour and a missing one the flat colour.
        Double premium = get(info, QuoteData::getPremium);
        return MarketUtils.getPriceColor(premium == null ? 0 : premium);
    }

    public static String dividendText(QuoteInfo info) {
        // The same text as formatThirdLine, the dividend at three decimals.
        return formatThirdLine(info);
    }

    public static String formatHigh52w(QuoteInfo info) {
        return price(get(info, QuoteData::getHigh52w));
    }

    public static String formatLow52w(QuoteInfo info) {
        return price(get(info, QuoteData::getLow52w));
    }

    public static String formatTurnover(QuoteInfo info) {
        return percent(get(info, QuoteData::getTurnoverRate));
    }

    public static String formatDivYield(QuoteInfo info) {
        return percent(get(info, QuoteData::getDivYield));
    }

    public static String formatLotSize(QuoteInfo info) {
        // Shown through String.valueOf, with no rounding or unit.
        return text(get(info, QuoteData::getLotSize));
    }

    public static String formatRateRatio(QuoteInfo info) {
        return percent(get(info, QuoteData::getRateRatio));
    }

    public static String formatVolRatio(QuoteInfo info) {
        // A plain ratio at two decimals, with no percent sign.
        return fixed(get(info, QuoteData::getVolRatio), 2);
    }

    public static String formatAmplitude(QuoteInfo info) {
        return percent(get(info, QuoteData::getAmplitude));
    }

    public static String formatPb(QuoteInfo info) {
        return fixed(get(info, QuoteData::getPb), 2);
    }

    public static String formatTotalShare(QuoteInfo info) {
        return big(get(info, QuoteData::getTotalShare));
    }

    public static String formatCircShares(QuoteInfo info) {
        return big(get(info, QuoteData::getCircShare));
    }

    public static String formatEffectGear(QuoteInfo info) {
        return fixed(get(info, QuoteData::getEffectGear), 2);
    }

    public static String formatOutsQty(QuoteInfo info) {
        // A count through big, scaled to K, M or B like the volume.
        return big(get(info, QuoteData::getOutsQty));
    }

    public static String formatOs(QuoteInfo info) {
        return percent(get(info, QuoteData::getOutsRatio));
    }

    public static String formatIv(QuoteInfo info) {
        return percent(get(info, QuoteData::getIv));
    }

    public static String formatConvPrice(QuoteInfo info) {
        return price(get(info, QuoteData::getConvPrice));
    }

    public static String formatStrike(QuoteInfo info) {
        return price(get(info, QuoteData::getStrike));
    }

    public static String formatBreakeven(QuoteInfo info) {
        return price(get(info, QuoteData::getBreakeven));
    }

    public static String formatLastTrading(QuoteInfo info) {
        return text(get(info, QuoteData::getLastTrading));
    }

    public static String formatMaturity(QuoteInfo info) {
        return text(get(info, QuoteData::getMaturity));
    }

    public static String formatEntRatio(QuoteInfo info) {
        return fixed(get(info, QuoteData::getEntRatio), 2);
    }

    public static String formatGearing(QuoteInfo info) {
        return fixed(get(info, QuoteData::getGearing), 2);
    }

    public static String formatCall(QuoteInfo info) {
        return price(get(info, QuoteData::getCallPrice));
    }

    public static String formatUpperStrike(QuoteInfo info) {
        return price(get(info, QuoteData::getUpperStrike));
    }

    public static String formatLowerStrike(QuoteInfo info) {
        return price(get(info, QuoteData::getLowerStrike));
    }

    /**
     * How far the underlying has to move to reach the strike, in percent of its price.
     */
    private static String toStrike(QuoteInfo info, Function<QuoteData, Double> strike) {
        Double value = get(info, strike);
        Double underlying = get(info, QuoteData::getUnderlyingPrice);
        // Both the strike and the underlying price must be present. An upper strike of 110 with
        // the underlying at 100 gives (1.1 - 1) * 100 = 10, shown as "10.00%", and a lower strike
        // of 90 gives "-10.00%".
        return value == null || underlying == null ? NONE : percent((value / underlying - 1) * 100);
    }

    public static String formatToUpperStrike(QuoteInfo info) {
        return toStrike(info, QuoteData::getUpperStrike);
    }

    public static String formatToLowerStrike(QuoteInfo info) {
        return toStrike(info, QuoteData::getLowerStrike);
    }

    public static String formatOffVolume(QuoteInfo info) {
        return big(get(info, QuoteData::getOffVolume));
    }

    public static String formatPostAmount(QuoteInfo info) {
        return big(get(info, QuoteData::getPostAmount));
    }

    public static String formatPostVolume(QuoteInfo info) {
        return big(get(info, QuoteData::getPostVolume));
    }

    public static String formatUpperLimit(QuoteInfo info) {
        return price(get(info, QuoteData::getUpperLimit));
    }

    public static String formatLowerLimit(QuoteInfo info) {
        return price(get(info, QuoteData::getLowerLimit));
    }

    public static String formatDelta(QuoteInfo info) {
        // The same delta field as formatOptionDelta, at three decimals here against four there.
        return fixed(get(info, QuoteData::getDelta), 3);
    }

    public static String formatSpotVsCall(QuoteInfo info) {
        return percent(get(info, QuoteData::getSpotVsCall));
    }

    /**
     * How far in (positive) or out of the money, in percent.
     */
    public static String formatInOut(QuoteInfo info) {
        Double value = get(info, QuoteData::getInOut);
        // The sign picks the in or out word and the magnitude follows it, so -3.2 gives the out
        // word then "3.20%"; exactly 0 counts as in.
        return value == null ? NONE : ResourceUtils.getString(value >= 0 ? R.string.warrants_in : R.string.warrants_out)
                + " " + percent(Math.abs(value));
    }

    public static String formatIsProfit(QuoteInfo info) {
        return yesNo(get(info, QuoteData::getProfit));
    }

    public static String formatIsSameRights(QuoteInfo info) {
        return yesNo(get(info, QuoteData::getSameRights));
    }

    public static String formatVoteDifferent(QuoteInfo info) {
        return yesNo(get(info, QuoteData::getVoteDifferent));
    }

    public static String formatProtocolControl(QuoteInfo info) {
        return yesNo(get(info, QuoteData::getProtocolControl));
    }

    public static String formatIsRegisterSystem(QuoteInfo info) {
        return yesNo(get(info, QuoteData::getRegisterSystem));
    }

    public static String formatOptionOpenCount(QuoteInfo info) {
        return big(get(info, QuoteData::getOpenInterest));
    }

    public static String formatImpliedVolatility(QuoteInfo info) {
        return percent(get(info, QuoteData::getImpliedVolatility));
    }

    public static String formatContractSize(QuoteInfo info) {
        return text(get(info, QuoteData::getContractSize));
    }

    public static String formatNetPs(QuoteInfo info) {
        return price(get(info, QuoteData::getNetPs));
    }

    public static String formatAssetType(QuoteInfo info) {
        return text(get(info, QuoteData::getAssetType));
    }

    public static String formatAssetTotal(QuoteInfo info) {
        return big(get(info, QuoteData::getAssetTotal));
    }

    public static String formatTradeCurrency(QuoteInfo info) {
        return text(get(info, QuoteData::getTradeCurrency));
    }

    public static String formatOptionType(QuoteInfo info) {
        return text(get(info, QuoteData::getOptionType));
    }

    public static String formatInValue(QuoteInfo info) {
        return price(get(info, QuoteData::getInValue));
    }

    public static String formatTimeValue(QuoteInfo info) {
        return price(get(info, QuoteData::getTimeValue));
    }

    public static String formatMultiplier(QuoteInfo info) {
        return text(get(info, QuoteData::getMultiplier));
    }

    public static String formatOptionDelta(QuoteInfo info) {
        // The four-decimal reading of delta, matching gamma, vega, theta and rho below.
        return fixed(get(info, QuoteData::getDelta), 4);
    }

    public static String formatGamma(QuoteInfo info) {
        return fixed(get(info, QuoteData::getGamma), 4);
    }

    public static String formatVega(QuoteInfo info) {
        return fixed(get(info, QuoteData::getVega), 4);
    }

    public static String formatTheta(QuoteInfo info) {
        return fixed(get(info, QuoteData::getTheta), 4);
    }

    public static String formatRho(QuoteInfo info) {
        return fixed(get(info, QuoteData::getRho), 4);
    }

    /**
     * The quote's name, its price and change rate with their rise or fall colour (a market
     * page's ETF row).
     */
    public static String getName(QuoteInfo info) {
        // Needs only the stock, not the quote data, unlike the methods around it.
        return info == null || info.getStock() == null ? NONE : info.getStock().getName();
    }

    public static String getPrice(QuoteInfo info) {
        // Uses the price rule, so a price of 8.2 shows as "8.200".
        return info == null || info.getQuote_data() == null ? NONE : price(info.getQuote_data().getNow());
    }

    public static String getRoc(QuoteInfo info) {
        // Always signed, at two decimals: 1.5 gives "+1.50%" and -0.25 gives "-0.25%"; "%%" is the
        // literal percent sign.
        return info == null || info.getQuote_data() == null ? NONE
                : String.format(Locale.ROOT, "%+.2f%%", info.getQuote_data().getRoc());
    }

    public static int getPriceColor(QuoteInfo info) {
        // Colours by the quote's change field rather than by comparing price with previous close;
        // a missing info or quote data gives 0, the flat colour.
        return MarketUtils.getPriceColor(info == null || info.getQuote_data() == null ? 0 : info.getQuote_data().getChange());
    }

    public static int getRocColor(QuoteInfo info) {
        // The rate takes the same colour as the price, since both follow the change.
        return getPriceColor(info);
    }

    public static String formatChangeRate(QuoteInfo info) {
        // The same signed text as getRoc.
        return getRoc(info);
    }

    public static int getChangeColor(QuoteInfo info) {
        return getPriceColor(info);
    }

    /**
     * A plate's sector data, null for a stock.
     */
    public static SectorData getSectorData(QuoteInfo info) {
        // Also null for a missing info or quote data, and the sector methods below take null and
        // show "--".
        return info == null || info.getQuote_data() == null ? null : info.getQuote_data().getSectorData();
    }

    /**
     * The leading stock's change rate, its colour and its name.
     */
    public static String formatPercent(SectorData data) {
        // The same signed two-decimal format as getRoc, on the sector data's rate.
        return data == null ? NONE : String.format(Locale.ROOT, "%+.2f%%", data.getRoc());
    }

    public static int getSectorColor(SectorData data) {
        // Missing sector data colours as 0, the flat colour.
        return MarketUtils.getPriceColor(data == null ? 0 : data.getRoc());
    }

    public static String getSectorName(SectorData data) {
        return data == null ? NONE : data.getName();
    }

    /**
     * Rise colour above 0, fall colour below.
     */
    public static int getRiseFallColor(double value) {
        return MarketUtils.getPriceColor(value);
    }

    /**
     * A large amount with its unit, at the decimals given, signed if asked.
     */
    public static String formatAmount(double value, int decimals, boolean signed) {
        String text = big(Math.abs(value));
        // big scales the magnitude and the sign is put back in front, so -2,500,000 gives
        // "-2.50M"; signed adds "+" only above 0, and 0 gets no sign.
        return (value < 0 ? "-" : signed && value > 0 ? "+" : "") + text;
    }

    public static String getRocTextWithSign(QuoteInfo info) {
        return getRoc(info);
    }

    /**
     * The amount in its best unit: 123456789 is "1.23 100M".
     */
    public static String formatAmount(double value) {
        // The choice of unit and the rounding are left to FinanceIndicator.
        return FinanceIndicator.of(value).getFormattedValue();
    }

    /**
     * The number with thousands separators and at most 2 decimals: 1234567.5 is "1,234,567.5".
     */
    public static String formatNum(double value) {
        // A new DecimalFormat on each call, using the default locale's symbols and its default
        // HALF_EVEN rounding; a whole number shows no decimal point, so 1000 gives "1,000".
        return new DecimalFormat("#,##0.##").format(value);
    }

    /**
     * A quote's price, change and change-rate texts for a header.
     */
    public static String getPriceText(QuoteInfo info) {
        // These header texts do no null checks, unlike the methods above: the info and its quote
        // data must be present.
        return Utils.reBuildNum(3, info.getQuote_data().getNow());
    }

    public static String getRiseText(QuoteInfo info) {
        return Utils.reBuildNumWidthSign(3, info.getQuote_data().getChange());
    }

    public static String getChangeText(QuoteInfo info) {
        // The rate passes 2 where the price and change pass 3, then a literal "%" is appended.
        return Utils.reBuildNumWidthSign(2, info.getQuote_data().getRoc()) + "%";
    }

    public static int getRiseColor(QuoteInfo info) {
        // The rise colour is the same as the price colour, following the change field.
        return getPriceColor(info);
    }
}
