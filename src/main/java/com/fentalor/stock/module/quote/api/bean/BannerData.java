package com.fentalor.stock.module.quote.api.bean;

/**
 * A banner of the IPO pages: its picture and where a tap goes.
 */
public class BannerData {
    private String pictureUrl;
    private int newsJumpType;
    private String stepUrl;
    private String newsId;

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
