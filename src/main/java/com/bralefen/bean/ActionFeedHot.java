package com.bralefen.bean;

import com.bralefen.bean.feed.BaseFeed;

import java.util.List;

/**
 * The row of shortcut icons of the hot page.
 */
public class ActionFeedHot extends BaseFeed {
    public List<ActionIcon> icons;
}
