package com.bralefen.video.menu;

import android.app.Activity;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.home.view.VideoDeletePopupMenu;

/**
 * The "more" menu of a video page: it is set up with the page's activity, the video (its id, feed,
 * the list it was opened from and the live it was cut from) and who hears a delete of it.
 */
public class VideoDetailMoreMenu {
    private Activity activity;
    private String relateId;
    private BaseFocusFeed feed;
    private String fromName;
    private String liveId;
    private VideoDeletePopupMenu.DeleteVideoListener deleteVideoListener;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setData(String relateId, BaseFocusFeed feed, String fromName, String liveId) {
        this.relateId = relateId;
        this.feed = feed;
        this.fromName = fromName;
        this.liveId = liveId;
    }

    public void setDeleteVideoListener(VideoDeletePopupMenu.DeleteVideoListener deleteVideoListener) {
        this.deleteVideoListener = deleteVideoListener;
    }
}
