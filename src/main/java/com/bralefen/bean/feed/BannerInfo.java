package com.bralefen.bean.feed;

/**
 * A banner of the hot page: the page it opens.
 */
public class BannerInfo {
    public String url;
}
