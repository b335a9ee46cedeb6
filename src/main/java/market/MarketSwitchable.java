/*
 * Two calls a host makes on such a page: switchMarket with the new market's string, and
 * refreshData.
 */
package market;

/**
 * A page showing one market's data that its host can switch to another market.
 */
public interface MarketSwitchable {

    void switchMarket(String market);

    void refreshData();
}
