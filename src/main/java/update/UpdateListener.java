package update;

import com.fentalor.stock.module.update.api.CheckUpdateResponse;

/**
 * The downloader of an update's APK, as UpdateManager drives it.
 */
public interface UpdateListener {

    /**
     * Downloads the update (or hands over the APK already downloaded for its version), reporting
     * to callback; a null callback lets it run in the background with a notification.
     */
    void checkUpdate(CheckUpdateResponse update, DownloadCallback callback);

    /**
     * Stops the download and deletes what it wrote.
     */
    void cancel();

    /**
     * Lets the download go on in the background, without the screen's callback.
     */
    void detach();
}
