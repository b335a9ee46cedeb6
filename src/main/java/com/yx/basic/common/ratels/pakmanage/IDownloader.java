/*
 * Lets the updater start a download without knowing how it is fetched; results come back through
 * the given IUpdater.
 */
package com.yx.basic.common.ratels.pakmanage;

import com.yx.basic.common.ratels.api.response.WebVersionResp;

/**
 * Fetches an offline package and hands the file to the updater.
 */
public interface IDownloader {

    void download(WebVersionResp webVersionResp, IUpdater updater);
}
