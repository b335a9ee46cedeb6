package binding;

import android.view.View;

import kotlin.Unit;
import io.reactivex.rxjava3.core.Observable;

/**
 * Clicks on a view as a stream, one Unit.INSTANCE per click.
 */
public final class RxView {

    private RxView() {
    }

    public static Observable<Unit> clicks(View view) {
        return com.jakewharton.rxbinding4.view.RxView.clicks(view).map(unit -> Unit.INSTANCE);
    }
}
