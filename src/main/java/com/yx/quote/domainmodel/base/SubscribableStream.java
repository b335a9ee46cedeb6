/*
 * Adds only the subscription flag to DomainModelStream. The flag starts false, and nothing shown
 * here reads it except its getter.
 */
package com.yx.quote.domainmodel.base;

/**
 * A stream the quote host could push updates of. Push has nothing to connect to here, so a watch
 * of it polls whether or not the subscription is enabled; the flag is kept for the callers.
 */
public abstract class SubscribableStream extends DomainModelStream {

    private boolean subscribeEnable;

    public boolean isSubscribeEnable() {
        return subscribeEnable;
    }

    public void setSubscribeEnable(boolean subscribeEnable) {
        this.subscribeEnable = subscribeEnable;
    }
}
