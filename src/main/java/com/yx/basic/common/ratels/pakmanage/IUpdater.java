/*
 * Lays out the steps of the update cycle. checkUpdate starts it and shouldUpdate decides per
 * package. The downloader then reports through onDownloadFail or onDownloadSuccess, and checkMd5
 * and uncompressAndReplace handle the received file.
 */
package com.yx.basic.common.ratels.pakmanage;

import com.yx.basic.common.ratels.api.response.WebVersionResp;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the offline packages up to date; the downloader reports back to it.
 */
public interface IUpdater {

    boolean checkMd5(String md5Str, File compressFile);

    void checkUpdate();

    void onDownloadFail(Exception exception);

    void onDownloadSuccess(WebVersionResp webVersionBean, File versionFile);

    boolean shouldUpdate(WebVersionResp webVersionResp);

    void uncompressAndReplace(WebVersionResp webVersionBean, File versionFile) throws IOException;
}
