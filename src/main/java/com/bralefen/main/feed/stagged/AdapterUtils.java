package com.bralefen.main.feed.stagged;

import com.bralefen.bean.feed.BaseFeed;

/** Feed helpers of the staggered (grid) lists. */
public class AdapterUtils {

    /** The cell type of a feed with no grid cell. */
    public static final int TYPE_NONE = 7;

    /**
     * The grid cell type of a feed, numbered as the linear feed's view types: live 0, replay 1,
     * image 2, video 3; anything else TYPE_NONE.
     */
    public static int getFeedType(BaseFeed feed) {
        if (feed == null) {
            return TYPE_NONE;
        }
        switch (feed.type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return TYPE_NONE;
        }
    }
}
