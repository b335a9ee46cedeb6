/*
 * Plain public fields with no checks; BannersFragment reads all three when it builds a banner's
 * image and its tap.
 */
package com.fentalor.stock.banner;

/**
 * A banner: its title, its picture and the link a tap opens (an app link or a web page).
 */
public class BannerBean {
    public String title;
    public String imageUrl;
    public String jumpUrl;
}
