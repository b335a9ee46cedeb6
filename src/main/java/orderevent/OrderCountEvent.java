/*
 * An immutable event fixed at construction; selectCount is the pending share of total, and market
 * names the list that counted them.
 */
package orderevent;

/**
 * Today's orders of a market as counted by its list: all of them, and the selected (pending) ones.
 */
public class OrderCountEvent {

    public final int total;
    public final int selectCount;
    public final String market;

    public OrderCountEvent(int total, int selectCount, String market) {
        this.total = total;
        this.selectCount = selectCount;
        this.market = market;
    }
}
