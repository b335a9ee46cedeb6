/*
 * Writes one debug log line for each shown news item, with its id and algorithm tag separated by
 * spaces. No state is kept between calls.
 */
package com.fentalor.stock.utils;

import com.yx.basic.utils.log.YXLog;

/**
 * Reports the news a list has shown, with the recommender's algorithm tag. The lists report only
 * when an instance is registered with SingleManager.
 */
public class NewsTrackManager {

    private static final String TAG = "NewsTrackManager";

    public void track(String newsId, String algorithm) {
        YXLog.d(TAG, "shown " + newsId + " " + algorithm);
    }
}
