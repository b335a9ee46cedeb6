package binding;

import android.view.View;

import event.ClickEvent;
import io.reactivex.rxjava3.core.Observable;

/**
 * Clicks on a view as a stream, one ClickEvent.CLICK per click.
 */
public final class RxView {

    private RxView() {
    }

    public static Observable<ClickEvent> clicks(View view) {
        return com.jakewharton.rxbinding4.view.RxView.clicks(view).map(unit -> ClickEvent.CLICK);
    }
}
