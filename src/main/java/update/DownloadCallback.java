/*
 * Four callbacks with no defaults, so an implementer writes all of them. onError carries the
 * failed url with the cause and a message.
 */
package update;

import java.io.File;

/**
 * What a screen hears of an update download. The calls may come off the main thread.
 */
public interface DownloadCallback {

    void onStart();

    /**
     * progress of max bytes; max is 0 while the size is unknown.
     */
    void onProgress(long progress, long max);

    /**
     * The APK is complete at file.
     */
    void onSuccess(File file);

    void onError(String url, Throwable e, String msg);
}
