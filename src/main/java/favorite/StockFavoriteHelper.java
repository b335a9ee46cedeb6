/*
 * Reports a watchlist change made elsewhere: addFavorite shows a success toast naming the group,
 * then syncFavorites posts a StockChangeEvent on the app's bus and runs the optional callback.
 * addFavorite stores nothing itself, so the caller must already have put the stock in the group.
 * Changes that need no toast can call syncFavorites alone.
 */
package favorite;

import android.app.Activity;

import com.fentalor.stock.R;
import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;

import events.StockChangeEvent;

/**
 * Tells the user and the watchlist's pages that a screen changed the watchlist (the star of a
 * search result).
 */
public class StockFavoriteHelper {

    private final Activity activity;
    private final Runnable onSynced;

    /**
     * onSynced (may be null) runs after each change is passed on.
     */
    public StockFavoriteHelper(Activity activity, Runnable onSynced) {
        this.activity = activity;
        this.onSynced = onSynced;
    }

    /**
     * The stock was added to the group named label.
     */
    public void addFavorite(String label, Stock stock) {
        SingleManager.getTipTools().toastShort(activity.getString(R.string.add_stock_success, label));
        syncFavorites();
    }

    /**
     * The watchlist pages showing reload their stocks.
     */
    public void syncFavorites() {
        // The event is posted before onSynced runs, so the callback always comes after the bus has
        // been handed the change.
        SingleManager.getRxBus().post(new StockChangeEvent(activity.getClass().getName()));
        if (onSynced != null) {
            onSynced.run();
        }
    }
}
