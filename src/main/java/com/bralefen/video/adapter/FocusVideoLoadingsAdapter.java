package com.bralefen.video.adapter;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;

/** Pages of video feeds: the feed's relate id, its image as the cover. */
public class FocusVideoLoadingsAdapter extends BaseLoadingsAdapter {

    @Override
    protected String getFeedId(Object item) {
        return item instanceof BaseFeed ? ((BaseFeed) item).relateid : null;
    }

    @Override
    protected String getCoverUrl(Object item) {
        return item instanceof BaseFocusFeed ? ((BaseFocusFeed) item).image : null;
    }
}
