/*
 * Abstract source of one environment's host names. Each subclass supplies every domain, and the
 * static resolve lets one system property stand in for whichever domain is asked for. Subclasses
 * are expected to pass their domains through resolve.
 */
package com.yx.basic.model.http.env;

/**
 * The hosts of one server environment (production, SIT, UAT). Every lookup goes through
 * {@link #resolve(String)}, so the stock.server setting, when set, points all of them at one server.
 */
public abstract class Environment {

    /**
     * The system property holding the URL of the server that stands for every host.
     */
    public static final String SERVER_PROPERTY = "stock.server";

    /**
     * The environments here are singletons that pass no tag (null).
     */
    protected Environment(Object tag) {
    }

    public abstract String getBrokerWebCenterDomain();

    public abstract String getJyBrokerCenterDomain();

    public abstract String getWebCenterDomain();

    public abstract String getAiCenterDomain();

    public abstract String getJyCenterDomain();

    public abstract String getQuoteInfoCenterDomain();

    public abstract String getWjCenterDomain();

    /**
     * The stock.server URL (without a trailing slash), read on every call; the domain as written
     * when the property is unset.
     */
    public static String resolve(String domain) {
        // Read on every call, never cached, so setting or clearing the property takes effect at
        // the next lookup.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return domain;
        }
        // Only one trailing slash is dropped: a value ending in "//" comes back still ending in
        // "/". An empty property counts as unset.
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }
}
