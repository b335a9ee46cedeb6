/*
 * Read-only list of signal entries, each an underlying with its signal code and roc.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * Bull and bear signals: an underlying whose bullish derivatives of the type (bulls, calls) trade
 * more than its bearish ones (bears, puts) gives a bull signal (1), else a bear signal (2).
 */
public class PbSignalResponse {

    private List<SignalBean> list;

    public List<SignalBean> getList() {
        return list;
    }

    public static class SignalBean {
        private String market;
        private String symbol;
        private String name;
        /**
         * 1 is a bull and 2 a bear; an unset value reads 0, which is neither.
         */
        private int signal;
        /**
         * A double as received; formatting is left to the caller.
         */
        private double roc;

        public String getMarket() {
            return market;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public int getSignal() {
            return signal;
        }

        public double getRoc() {
            return roc;
        }
    }
}
