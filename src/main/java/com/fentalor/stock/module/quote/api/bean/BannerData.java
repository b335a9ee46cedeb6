/*
 * Read-only holder for one banner whose getters return the raw fields. Choosing between stepUrl
 * and newsId from newsJumpType is left to the caller.
 */
package com.fentalor.stock.module.quote.api.bean;

/**
 * A banner of a page slot: its picture, title and tag, and where a tap goes (newsJumpType with
 * stepUrl, or the news newsId).
 */
public class BannerData {
    private String tag;
    private String bannerTitle;
    private String pictureUrl;
    /**
     * An int code that reads 0 when no value was filled in.
     */
    private int newsJumpType;
    private String stepUrl;
    private String newsId;

    public String getTag() {
        return tag;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getNewsJumpType() {
        return newsJumpType;
    }

    public String getStepUrl() {
        return stepUrl;
    }

    public String getNewsId() {
        return newsId;
    }
}
