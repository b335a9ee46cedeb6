/*
 * Serializable offer data for the subscribe flow. Most fields are only read, but subMoney and
 * avaiableUseMoney have setters, so the screen can keep the typed amount and the cash available on
 * the same object it received. The nested EcmLetter list is Serializable too, so the whole object
 * can go through Java serialization.
 */
package com.fentalor.stock.module.quote.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An international placement (ECM) of an offer: its fee, the name to sign with and its placing
 * letters; the amount typed and the cash available are kept on it by the subscribe screen.
 */
public class EcmInfo implements Serializable {
    private String ecmId;
    private String stockName;
    private String stockCode;
    private int moneyType;
    private double ecmFee;
    /**
     * An int here, unlike the String exchangeType of IpoInfo.
     */
    private int exchangeType;
    private String defineName;
    private double price;
    /**
     * The minimum amount as a double; any check of the typed amount against it is left to callers.
     */
    private double leastAmount;
    /**
     * Kept as text as typed, unlike the double figures around it.
     */
    private String subMoney;
    /**
     * Set from outside; 0 until setAvaiableUseMoney is called.
     */
    private double avaiableUseMoney;
    /**
     * The getter returns the stored list itself, which stays null when the offer has no letters.
     */
    private List<EcmLetter> ecmLetterList;

    public String getEcmId() {
        return ecmId;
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

    public double getEcmFee() {
        return ecmFee;
    }

    public int getExchangeType() {
        return exchangeType;
    }

    public String getDefineName() {
        return defineName;
    }

    public double getPrice() {
        return price;
    }

    public double getLeastAmount() {
        return leastAmount;
    }

    public String getSubMoney() {
        return subMoney;
    }

    public void setSubMoney(String subMoney) {
        this.subMoney = subMoney;
    }

    public double getAvaiableUseMoney() {
        return avaiableUseMoney;
    }

    public void setAvaiableUseMoney(double avaiableUseMoney) {
        this.avaiableUseMoney = avaiableUseMoney;
    }

    public List<EcmLetter> getEcmLetterList() {
        return ecmLetterList;
    }

    /**
     * A placing letter: its name and where it is read.
     */
    public static class EcmLetter implements Serializable {
        /**
         * The name has a setter but the URL does not, so only the shown name can be changed after
         * filling.
         */
        private String placeLetterName;
        private String placeLetterUrl;

        public String getPlaceLetterName() {
            return placeLetterName;
        }

        public void setPlaceLetterName(String placeLetterName) {
            this.placeLetterName = placeLetterName;
        }

        public String getPlaceLetterUrl() {
            return placeLetterUrl;
        }
    }
}
