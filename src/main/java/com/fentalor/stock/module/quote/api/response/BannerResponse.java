/*
 * Holds a slot's banners. The getter returns the stored list, which stays null when nothing fills
 * it.
 */
package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.BannerData;

import java.util.List;

/**
 * The banners of one page slot.
 */
public class BannerResponse {
    private List<BannerData> bannerList;

    public List<BannerData> getBannerList() {
        return bannerList;
    }
}
