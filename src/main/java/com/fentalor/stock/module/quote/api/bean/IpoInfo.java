/*
 * Serializable, mostly read-only description of an offer that the subscribe screen reads to offer
 * cash or financed applications. The only mutable state is the selectable flag on each
 * QtyAndCharge. It starts true and can be switched off, so the screen can disable single lots in
 * the list it was given. The nested tier and lot types are Serializable as well, so the whole
 * object survives Java serialization.
 */
package com.fentalor.stock.module.quote.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An IPO offer as the subscribe screen shows it: the stock, cash and financing terms, fees, tips and
 * the lots one may apply for (shares and the amount they cost).
 */
public class IpoInfo implements Serializable {
    private String ipoId;
    /**
     * A String here, unlike the int exchangeType of EcmInfo.
     */
    private String exchangeType;
    private String market;
    private String stockName;
    private String stockCode;
    private int moneyType;
    /**
     * Independent flags, so an offer may allow cash, financing, both or neither; each reads false
     * when absent.
     */
    private boolean supportCash;
    private boolean supportFinance;
    private long ipoRemainingTime;
    /**
     * Read through getApplied rather than an is-getter.
     */
    private boolean applied;
    /**
     * Times arrive as text and are not parsed here; serverTime is kept next to them.
     */
    private String financingEndTime;
    private String serverTime;
    private int financingAccountDiff;
    private int financingMultiple;
    private double interestRate;
    private int interestDay;
    /**
     * Amount tiers, each with its own rate. Nothing here checks that they are sorted or that the
     * ranges don't overlap.
     */
    private List<IpoFinancingRatio> ipoFinancingRatios;
    private boolean enableEnough;
    /**
     * Fees come in pairs, a double and an original text form: bookingFee with bookFeeOriginal for
     * cash, financingFee with bookFeeOriginalFinancing for financing.
     */
    private double bookingFee;
    private String bookFeeOriginal;
    private double financingFee;
    private String bookFeeOriginalFinancing;
    private String tips;
    private String financingTips;
    private String endTime;
    /**
     * The lots on offer. Each entry is mutable through setSelectable, so this list is state shared
     * by whoever filled it and the screen.
     */
    private List<QtyAndCharge> qtyAndCharges;

    public String getIpoId() {
        return ipoId;
    }

    public String getExchangeType() {
        return exchangeType;
    }

    public String getMarket() {
        return market;
    }

    public String getStockName() {
        return stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public boolean isSupportCash() {
        return supportCash;
    }

    public boolean isSupportFinance() {
        return supportFinance;
    }

    public long getIpoRemainingTime() {
        return ipoRemainingTime;
    }

    public boolean getApplied() {
        return applied;
    }

    public String getFinancingEndTime() {
        return financingEndTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public int getFinancingAccountDiff() {
        return financingAccountDiff;
    }

    public int getFinancingMultiple() {
        return financingMultiple;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public int getInterestDay() {
        return interestDay;
    }

    public List<IpoFinancingRatio> getIpoFinancingRatios() {
        return ipoFinancingRatios;
    }

    public boolean isEnableEnough() {
        return enableEnough;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public String getBookFeeOriginal() {
        return bookFeeOriginal;
    }

    public double getFinancingFee() {
        return financingFee;
    }

    public String getBookFeeOriginalFinancing() {
        return bookFeeOriginalFinancing;
    }

    public String getTips() {
        return tips;
    }

    public String getFinancingTips() {
        return financingTips;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<QtyAndCharge> getQtyAndCharges() {
        return qtyAndCharges;
    }

    /**
     * A financing tier: the interest rate for amounts in [begin, end).
     */
    public static class IpoFinancingRatio implements Serializable {
        /**
         * With begin 0 and end 100000, an amount of 50000 falls in this tier and takes its
         * interest_rate, while 100000 itself belongs to the next tier.
         */
        private double financing_amount_begin;
        private double financing_amount_end;
        private double interest_rate;

        public double getFinancing_amount_begin() {
            return financing_amount_begin;
        }

        public double getFinancing_amount_end() {
            return financing_amount_end;
        }

        public double getInterest_rate() {
            return interest_rate;
        }
    }

    /**
     * A lot one may apply for: its shares, their amount and the least cash a financed application
     * puts in.
     */
    public static class QtyAndCharge implements Serializable {
        private int shared_applied;
        private double applied_amount;
        private double leastCash;
        /**
         * Defaults to true on construction, so every lot is selectable until setSelectable(false)
         * is called.
         */
        private boolean selectable = true;

        public int getShared_applied() {
            return shared_applied;
        }

        public double getApplied_amount() {
            return applied_amount;
        }

        public double getLeastCash() {
            return leastCash;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }
    }
}
