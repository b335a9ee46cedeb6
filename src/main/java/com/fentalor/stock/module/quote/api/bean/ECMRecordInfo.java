/*
 * Serializable record of one of the user's placements, used as a snapshot: every field has only a
 * getter except subMoney, which only has a setter. Amounts are doubles, quantities are ints and
 * times are strings, so callers format and parse them. Ready-made texts (statusName,
 * capitalStatusName) come alongside the int codes, so a screen can show them without mapping the
 * codes.
 */
package com.fentalor.stock.module.quote.api.bean;

import java.io.Serializable;

/**
 * An international placement (ECM) of the user: amounts, status and times.
 */
public class ECMRecordInfo implements Serializable {
    private String ipoId;
    private String applyId;
    private String stockName;
    private String stockCode;
    private String listExchanges;
    private int moneyType;
    /**
     * Two separate int status codes; neither is derived from the other here, and both read 0 when
     * absent.
     */
    private int status;
    private int ecmStatus;
    private String statusName;
    private String capitalStatusName;
    private int channel;
    /**
     * Account-level permissions for this record; both read false when not set.
     */
    private boolean accountCanCancel;
    private boolean accountCanModify;
    /**
     * applyAmount, totalAmount and ecmFee are stored separately; totalAmount is not computed from
     * the other two in this class.
     */
    private double applyAmount;
    private double totalAmount;
    private double ecmFee;
    private int applyQuantity;
    /**
     * Allotted quantity as an int; 0 until filled.
     */
    private int allocatQty;
    private int refundFlag;
    private double refundAmount;
    /**
     * The only field with a setter, so an amount can be attached after the record is built.
     */
    private String subMoney;
    /**
     * Times are kept as text and are not parsed here.
     */
    private String orderTime;
    private String ecmEndTime;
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

    public String getListExchanges() {
        return listExchanges;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public int getStatus() {
        return status;
    }

    public int getEcmStatus() {
        return ecmStatus;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCapitalStatusName() {
        return capitalStatusName;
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

    public double getApplyAmount() {
        return applyAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getEcmFee() {
        return ecmFee;
    }

    public int getApplyQuantity() {
        return applyQuantity;
    }

    public int getAllocatQty() {
        return allocatQty;
    }

    public int getRefundFlag() {
        return refundFlag;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public void setSubMoney(String subMoney) {
        this.subMoney = subMoney;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getEcmEndTime() {
        return ecmEndTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

}
