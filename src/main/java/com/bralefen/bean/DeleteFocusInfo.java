/*
 * Wraps one feed item given at construction; with no setter, the reference stays the same
 * afterwards.
 */
package com.bralefen.bean;

import com.bralefen.bean.feed.BaseFocusFeed;

/**
 * 删除信息
 */

public class DeleteFocusInfo {

    private BaseFocusFeed feed;

    public DeleteFocusInfo(BaseFocusFeed feed) {
        this.feed = feed;
    }

    public BaseFocusFeed getFeed() {
        return feed;
    }
}
