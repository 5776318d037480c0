package com.dalvalor.network;

import com.bralefen.network.HttpConstant;

/** Server endpoints of the short-video tools' materials. */
public class ToffeeNetworkUrls {
    /** Face effects of one category. */
    public static final String FACEU_LIST_GET = "https://" + HttpConstant.HOST + "/camera/material/list";
    /** Categories (tabs) of the materials. */
    public static final String FACEU_TAB_GET = "https://" + HttpConstant.HOST + "/camera/material/category";
}
