/*
 * One shared instance, set up through init with a notifier and a downloader. Without init, checks
 * still run, but no dialog shows and the download calls do nothing. start subscribes to the
 * loader's check, onChecked handles the answer, and the download methods only forward to the
 * downloader.
 */
package update;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;
import com.fentalor.stock.module.update.api.UpdateLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The app update: asks the server whether a newer version exists, has the notifier tell the user,
 * and drives the downloader for the update dialog.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    private static final UpdateManager INSTANCE = new UpdateManager();

    private UpdateNotifier notifier;
    private UpdateListener downloader;
    private Disposable checkDisposable;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public UpdateManager init(UpdateNotifier notifier, UpdateListener downloader) {
        this.notifier = notifier;
        this.downloader = downloader;
        return this;
    }

    /**
     * Checks for a newer version, unless a check is under way.
     */
    public void start() {
        // The first call finds no disposable and always subscribes; later calls depend on the last
        // subscription's state.
        if (checkDisposable != null && !checkDisposable.isDisposed()) {
            return;
        }
        // A thrown error is only logged and leaves the flag unset, so onNetworkChanged may try
        // again.
        checkDisposable = new UpdateLoader().checkUpdate()
                .subscribe(this::onChecked, e -> YXLog.e(TAG, e));
    }

    /**
     * The answer's data is the newer version, null when this one is the latest.
     */
    private void onChecked(BaseResponse<CheckUpdateResponse> response) {
        if (!response.isSuccess()) {
            YXLog.w(TAG, "check failed: " + response.getMsg());
            return;
        }
        // Set on any successful answer, with or without a newer version, and never on a failed
        // one.
        UpdateState.setFlag(true);
        // No data means this version is current; a missing notifier also skips the dialog.
        if (response.getData() != null && notifier != null) {
            notifier.show(response.getData());
        }
    }

    public void download(CheckUpdateResponse update, DownloadCallback callback) {
        if (downloader != null) {
            downloader.checkUpdate(update, callback);
        }
    }

    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * The dialog closes while the download goes on.
     */
    public void dismiss() {
        if (downloader != null) {
            downloader.detach();
        }
    }

    /**
     * A check that got no answer is tried again when the network comes back.
     */
    public void onNetworkChanged(boolean available) {
        // Only a regained network with the flag unset starts a check, and start still drops it
        // while one is running.
        if (available && !UpdateState.isFlag()) {
            start();
        }
    }
}
