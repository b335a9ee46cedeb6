/*
 * Holds an activity and a completion callback. On show it hands a single stock to
 * AddToGroupHelper, whose finish callback passes that same stock to the consumer.
 */
package dialog;

import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

import java.util.Collections;
import java.util.function.Consumer;

import group.AddToGroupHelper;

/**
 * The more-operations dialog of a watchlist stock: puts it in one of the user's groups; the
 * consumer gets the stock once it is done.
 */
public class StockOperationDialog {

    private final RxAppCompatActivity activity;
    private final Consumer<Stock> onDone;

    public StockOperationDialog(RxAppCompatActivity activity, Consumer<Stock> onDone) {
        this.activity = activity;
        this.onDone = onDone;
    }

    public void show(Stock stock) {
        // The activity must be a BaseActivity or the cast throws ClassCastException; the stock
        // goes in as a one-element list.
        new AddToGroupHelper((BaseActivity) activity, () -> onDone.accept(stock))
                .addToGroup(Collections.singletonList(stock), -1);
    }
}
