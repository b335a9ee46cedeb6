/*
 * Holds one quote as the quote host sends it, read through plain getters with no conversion or
 * computation of its own. The first fields are primitives that every quote has. The rest are
 * boxed, so a figure the security lacks stays null. Which group is filled depends on the kind of
 * security. The two plate fields, secu_data and sectorData, are kept apart, and nothing here
 * copies one into the other.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.model.quote.data.secu.SectorData;

/**
 * The prices of one quote: the last price, the previous close, and the change from it (roc is
 * the change rate in percent: 1.5 means +1.5%); then the day's trading and the figures of the
 * security's kind (a warrant's strike, an option's greeks...). Rates are in percent too.
 */
public class QuoteData {

    /**
     * These five are primitives, so an answer without them reads 0, which cannot be told apart
     * from a real 0.
     */
    private double now;
    private double last_close;
    private double change;
    /**
     * Both come as sent and are not derived from now here. With last_close 200 and now 203, change
     * is 3 and roc is 1.5, not 0.015.
     */
    private double roc;
    /**
     * No null case: status is 0 whenever the answer leaves it out.
     */
    private int status;
    /**
     * A warrant's or CBBC's underlying; null for other securities.
     */
    private StockData warrantData;
    /*
     * The day's trading and the security's figures; null where the quote host has none for it.
     */
    /**
     * A plate's figures (null for a stock): in secu_data as sent, in sectorData as a panel reads it.
     */
    private SectorData secu_data;
    /**
     * Read through getSectorData, separately from secu_data. Either one may be null while the
     * other is set.
     */
    private SectorData sectorData;
    /**
     * Boxed: null means the answer had no such figure. Unboxing a null, as in double o =
     * getOpen(), throws NullPointerException, so check for null before arithmetic or before
     * comparing with primitives.
     */
    private Double open;
    private Double high;
    private Double low;
    private Double volume;
    private Double amount;
    private Double avgPrice;
    private Double turnoverRate;
    private Double amplitude;
    private Double volRatio;
    private Double rateRatio;
    private Double peStatic;
    private Double peTtm;
    private Double pb;
    private Double totalShare;
    private Double circShare;
    private Double high52w;
    private Double low52w;
    private Double historyHigh;
    private Double historyLow;
    private Double divYield;
    private Double dividend;
    private Double upperLimit;
    private Double lowerLimit;
    private Double netPs;
    private Double assetTotal;
    private Double offVolume;
    private Double postAmount;
    private Double postVolume;
    /**
     * These four are Integer for the same reason. A null lotSize throws when it is unboxed, for
     * example in a division.
     */
    private Integer lotSize;
    private Integer upNum;
    private Integer downNum;
    private Integer drawNum;
    /**
     * Figures of warrants and options, as the class comment says. A stock's quote may leave all of
     * them null.
     */
    private Double strike;
    private Double entRatio;
    private Double premium;
    private Double gearing;
    private Double effectGear;
    private Double iv;
    private Double outsQty;
    private Double outsRatio;
    private Double callPrice;
    private Double convPrice;
    private Double breakeven;
    private Double spotVsCall;
    private Double inOut;
    private Double delta;
    private Double upperStrike;
    private Double underlyingPrice;
    private Double lowerStrike;
    /**
     * Kept as the strings sent and not parsed into dates or types here, so comparing them means
     * parsing them first.
     */
    private String maturity;
    private String lastTrading;
    private String optionType;
    private String tradeCurrency;
    private String assetType;
    private Double openInterest;
    /**
     * iv and impliedVolatility are separate fields with separate getters, and nothing here relates
     * one to the other.
     */
    private Double impliedVolatility;
    private Double inValue;
    private Double timeValue;
    private Double gamma;
    private Double vega;
    private Double theta;
    private Double rho;
    private Integer contractSize;
    private Integer multiplier;
    /**
     * Boolean, not boolean, so there are three states, with null for not sent. if (getProfit())
     * throws NullPointerException on null, while Boolean.TRUE.equals(getProfit()) reads null as
     * false.
     */
    private Boolean profit;
    private Boolean sameRights;
    private Boolean voteDifferent;
    private Boolean protocolControl;
    private Boolean registerSystem;

    public double getNow() {
        return now;
    }

    public double getLast_close() {
        return last_close;
    }

    public double getChange() {
        return change;
    }

    public double getRoc() {
        return roc;
    }

    /**
     * 0 trading, 1 suspended, 2 delisted.
     */
    public StockData getWarrantData() {
        return warrantData;
    }

    public int getStatus() {
        return status;
    }

    public Double getOpen() {
        return open;
    }

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }

    public Double getVolume() {
        return volume;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getAvgPrice() {
        return avgPrice;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public Double getAmplitude() {
        return amplitude;
    }

    public Double getVolRatio() {
        return volRatio;
    }

    public Double getRateRatio() {
        return rateRatio;
    }

    public Double getPeStatic() {
        return peStatic;
    }

    public Double getPeTtm() {
        return peTtm;
    }

    public Double getPb() {
        return pb;
    }

    public Double getTotalShare() {
        return totalShare;
    }

    public Double getCircShare() {
        return circShare;
    }

    public Double getHigh52w() {
        return high52w;
    }

    public Double getLow52w() {
        return low52w;
    }

    public Double getHistoryHigh() {
        return historyHigh;
    }

    public Double getHistoryLow() {
        return historyLow;
    }

    public Double getDivYield() {
        return divYield;
    }

    public Double getDividend() {
        return dividend;
    }

    public Double getUpperLimit() {
        return upperLimit;
    }

    public Double getLowerLimit() {
        return lowerLimit;
    }

    public Double getNetPs() {
        return netPs;
    }

    public Double getAssetTotal() {
        return assetTotal;
    }

    public Double getOffVolume() {
        return offVolume;
    }

    public Double getPostAmount() {
        return postAmount;
    }

    public Double getPostVolume() {
        return postVolume;
    }

    public Integer getLotSize() {
        return lotSize;
    }

    public Integer getUpNum() {
        return upNum;
    }

    public Integer getDownNum() {
        return downNum;
    }

    public Integer getDrawNum() {
        return drawNum;
    }

    public Double getStrike() {
        return strike;
    }

    public Double getEntRatio() {
        return entRatio;
    }

    public Double getPremium() {
        return premium;
    }

    public Double getGearing() {
        return gearing;
    }

    public Double getEffectGear() {
        return effectGear;
    }

    public Double getIv() {
        return iv;
    }

    public Double getOutsQty() {
        return outsQty;
    }

    public Double getOutsRatio() {
        return outsRatio;
    }

    public Double getCallPrice() {
        return callPrice;
    }

    public Double getConvPrice() {
        return convPrice;
    }

    public Double getBreakeven() {
        return breakeven;
    }

    public Double getSpotVsCall() {
        return spotVsCall;
    }

    public Double getInOut() {
        return inOut;
    }

    public Double getDelta() {
        return delta;
    }

    public Double getUpperStrike() {
        return upperStrike;
    }

    public Double getUnderlyingPrice() {
        return underlyingPrice;
    }

    public Double getLowerStrike() {
        return lowerStrike;
    }

    public String getMaturity() {
        return maturity;
    }

    public String getLastTrading() {
        return lastTrading;
    }

    public String getOptionType() {
        return optionType;
    }

    public String getTradeCurrency() {
        return tradeCurrency;
    }

    public String getAssetType() {
        return assetType;
    }

    public Double getOpenInterest() {
        return openInterest;
    }

    public Double getImpliedVolatility() {
        return impliedVolatility;
    }

    public Double getInValue() {
        return inValue;
    }

    public Double getTimeValue() {
        return timeValue;
    }

    public Double getGamma() {
        return gamma;
    }

    public Double getVega() {
        return vega;
    }

    public Double getTheta() {
        return theta;
    }

    public Double getRho() {
        return rho;
    }

    public Integer getContractSize() {
        return contractSize;
    }

    public Integer getMultiplier() {
        return multiplier;
    }

    public Boolean getProfit() {
        return profit;
    }

    public Boolean getSameRights() {
        return sameRights;
    }

    public Boolean getVoteDifferent() {
        return voteDifferent;
    }

    public Boolean getProtocolControl() {
        return protocolControl;
    }

    public Boolean getRegisterSystem() {
        return registerSystem;
    }

    public SectorData getSecu_data() {
        return secu_data;
    }

    /**
     * Independent of getSecu_data: a panel reading this gets null when only secu_data was filled.
     */
    public SectorData getSectorData() {
        return sectorData;
    }
}
