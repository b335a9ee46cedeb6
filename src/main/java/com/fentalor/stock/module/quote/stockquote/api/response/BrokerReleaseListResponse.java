/*
 * Server response for the broker list: the list's version and each broker's code and name, read as
 * is through getters.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * The brokers (by code) that appear in the broker queue, under the version they were published
 * with.
 */
public class BrokerReleaseListResponse {

    private int version;
    private List<Broker> brokerList;

    public int getVersion() {
        return version;
    }

    public List<Broker> getBrokerList() {
        return brokerList;
    }

    /**
     * One broker: brokerCode is its key and brokerName its display name.
     */
    public static class Broker {

        private String brokerCode;
        private String brokerName;

        public String getBrokerCode() {
            return brokerCode;
        }

        public String getBrokerName() {
            return brokerName;
        }
    }
}
