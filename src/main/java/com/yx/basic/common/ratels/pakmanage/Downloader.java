/*
 * Fetches an offline package's zip on the io scheduler and reports the result to the IUpdater. On
 * success it calls onDownloadSuccess with the saved file; on an HTTP or IO failure it calls
 * onDownloadFail. The file is named after the package's key info and overwrites any earlier
 * download.
 */
package com.yx.basic.common.ratels.pakmanage;

import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.ratels.api.response.WebVersionResp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a package from its resourcePath (a path on the web host, or a whole URL) into the
 * download folder on an io thread, and reports the file to the updater there.
 */
public class Downloader implements IDownloader {

    /**
     * One client serves all downloads made by this instance, so connections can be reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public void download(WebVersionResp webVersionResp, IUpdater updater) {
        Completable.fromAction(() -> fetch(webVersionResp, updater)).subscribeOn(Schedulers.io()).subscribe();
    }

    private void fetch(WebVersionResp webVersionResp, IUpdater updater) {
        String path = webVersionResp.getResourcePath();
        // A path such as /pkg/a.zip is appended to the domain; one starting with http is used as
        // it is.
        String url = path.startsWith("http") ? path : HttpDomainPath.getJyDomainUrl() + path;
        File file = new File(Global.DOWNLOAD_DIR, webVersionResp.getKeyInfo() + ".zip");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // Files.copy fails when the folder is missing, so the folder is created first.
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            updater.onDownloadFail(e);
            return;
        }
        // This call sits outside the try, so an exception thrown by the updater is not reported
        // back as a download failure.
        updater.onDownloadSuccess(webVersionResp, file);
    }
}
