/*
 * Serializable, read-only record of one application: no field has a setter, so once filled the
 * object does not change. It carries int codes together with their ready-made texts, money figures
 * as doubles, financing terms, and times as strings. Missing ints and doubles read 0, flags read
 * false and strings read null.
 */
package com.fentalor.stock.module.quote.api.bean;

import java.io.Serializable;

/**
 * A public-offer application of the user: what was applied for, how it is paid, its status and
 * times, and what the account may still do with it.
 */
public class IpoRecordInfo implements Serializable {
    private String ipoId;
    private String applyId;
    private String stockName;
    private String stockCode;
    private int moneyType;
    /**
     * A code and its label, so a screen can show applyTypeName without mapping applyType.
     */
    private int applyType;
    private String applyTypeName;
    private int labelCode;
    /**
     * Two separate status ints. statusName is text supplied alongside them and is not derived from
     * either in this class.
     */
    private int status;
    private int ipoStatus;
    private String statusName;
    /**
     * Text that stays null when no reason was filled in.
     */
    private String failReason;
    private int channel;
    /**
     * Account-level permissions and a guide flag; all three read false when absent.
     */
    private boolean accountCanCancel;
    private boolean accountCanModify;
    private boolean proCancelGuide;
    /**
     * The amount and the fee are separate doubles; no total is computed here.
     */
    private double applyAmount;
    private double handlingFee;
    private int applyQuantity;
    private int allottedQuantity;
    private int refundFlag;
    private double refundAmount;
    /**
     * The financing split, with the rate and the day count stored next to it. This class does not
     * check applyAmount against cash plus financingAmount.
     */
    private double cash;
    private double financingBalance;
    private double financingAmount;
    private double interestRate;
    private int interestDay;
    /**
     * An int rather than a boolean, so compare it by value.
     */
    private int cancelDeductInterest;
    private String deductStatusName;
    /**
     * Times are strings and are not parsed here.
     */
    private String createTime;
    private String endTime;
    private String publishTime;

    public String getIpoId() {
        return ipoId;
    }

    public String getApplyId() {
        return applyId;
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

    public int getApplyType() {
        return applyType;
    }

    public String getApplyTypeName() {
        return applyTypeName;
    }

    public int getLabelCode() {
        return labelCode;
    }

    public int getStatus() {
        return status;
    }

    public int getIpoStatus() {
        return ipoStatus;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getFailReason() {
        return failReason;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isAccountCanCancel() {
        return accountCanCancel;
    }

    public boolean isAccountCanModify() {
        return accountCanModify;
    }

    public boolean isProCancelGuide() {
        return proCancelGuide;
    }

    public double getApplyAmount() {
        return applyAmount;
    }

    public double getHandlingFee() {
        return handlingFee;
    }

    public int getApplyQuantity() {
        return applyQuantity;
    }

    public int getAllottedQuantity() {
        return allottedQuantity;
    }

    public int getRefundFlag() {
        return refundFlag;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public double getCash() {
        return cash;
    }

    public double getFinancingBalance() {
        return financingBalance;
    }

    public double getFinancingAmount() {
        return financingAmount;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public int getInterestDay() {
        return interestDay;
    }

    public int getCancelDeductInterest() {
        return cancelDeductInterest;
    }

    public String getDeductStatusName() {
        return deductStatusName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

}
