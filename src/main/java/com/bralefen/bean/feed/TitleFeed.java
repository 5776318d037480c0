/*
 * Marks a title row of type -3, built only in code from a title string and optionally flagged
 * small; it has no JSON or Parcel support.
 */
package com.bralefen.bean.feed;

public class TitleFeed extends BaseFeed {
    public String title;
    public boolean added;
    public boolean small;
    public TitleFeed(String title) {
        type = -3;
        this.title = title;
    }

    public TitleFeed(String title, boolean small) {
        type = -3;
        this.title = title;
        this.small = small;
    }
}
