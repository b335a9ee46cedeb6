/*
 * Two unrelated holders share this class: the outer one keeps a message string set from outside,
 * and the nested Signal is the element type of MonitorLoader's monitor list.
 */
package com.fentalor.stock.module.quote.monitor.api.bean;

/**
 * What the monitor screen keeps for its pages: the note it was last told to show.
 */
public class MonitorElfBean {
    /**
     * Write-only here, since the class declares no getter for it.
     */
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A signal the monitor caught: the stock, the signal and its time, and the change it saw.
     */
    public static class Signal {
        private String market;
        private String code;
        private String name;
        private String signalName;
        private String time;
        /**
         * A primitive, so it reads 0 when the data leaves it out.
         */
        private double roc;

        public String getMarket() {
            return market;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getSignalName() {
            return signalName;
        }

        public String getTime() {
            return time;
        }

        public double getRoc() {
            return roc;
        }
    }
}
