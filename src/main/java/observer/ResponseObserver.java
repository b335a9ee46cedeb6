/*
 * Callers override onNext only; onError keeps the parent's handling first, then shows a short
 * toast read from the application's resources, so it needs no screen context.
 */
package observer;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;

/**
 * Observes a server call: callers read the answer's code in onNext; a failed call (no network, a
 * timeout, an unreadable answer) tells the user to try again.
 */
public abstract class ResponseObserver<T> extends NextObserver<T> {

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        SingleManager.getTipTools().toastShort(BaseApplication.get().getString(R.string.network_error_try_again));
    }
}
