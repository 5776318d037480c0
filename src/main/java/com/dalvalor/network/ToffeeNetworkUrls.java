package com.dalvalor.network;

import com.bralefen.network.HttpConstant;

/** Server endpoints of the short-video tools' materials. */
public class ToffeeNetworkUrls {
    /** Face effects of one category. */
    public static final String FACEU_LIST_GET = "https://" + HttpConstant.HOST + "/camera/material/list";
    /** Categories (tabs) of the materials. */
    public static final String FACEU_TAB_GET = "https://" + HttpConstant.HOST + "/camera/material/category";
    /** Music categories of the picker. */
    public static final String MUSIC_CATE_GET = "https://" + HttpConstant.HOST + "/camera/music/category";
    /** Hot music (its top list too), a page from start. */
    public static final String MUSIC_HOT_GET = "https://" + HttpConstant.HOST + "/camera/music/hot";
    /** Music of one category, a page from start. */
    public static final String MUSIC_CATE_LIST_GET = "https://" + HttpConstant.HOST + "/camera/music/list";
    /** Music whose title or author holds the keyword, a page from start. */
    public static final String MUSIC_SEARCH_GET = "https://" + HttpConstant.HOST + "/camera/music/search";
}
