/*
 * Pairs a fixed stock with a mutable selected flag, which is false until set.
 */
package compare;

import com.yx.quote.domainmodel.model.Stock;

/**
 * A stock offered for a K-line comparison, and whether it is picked.
 */
public class CompareStockItem {
    public final Stock stock;
    public boolean selected;

    public CompareStockItem(Stock stock) {
        this.stock = stock;
    }
}
