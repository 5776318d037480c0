package com.bralefen.gift.notice.announcement;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.notice.SlideNoticeView;

/**
 * Bar of the room's announcement (Notice.TYPE_LIVE_ANNOUNCE); the manager is told which
 * announcement is on screen, so it can take it down.
 */
public class LiveAnnouncementView extends SlideNoticeView {

    private LiveAnnouncementManager announcementManager;

    public LiveAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnnouncementManager(LiveAnnouncementManager manager) {
        this.announcementManager = manager;
        manager.setView(this);
    }

    @Override
    public boolean canPlay(Notice item) {
        return item.type == Notice.TYPE_LIVE_ANNOUNCE;
    }

    @Override
    protected void bind(Notice notice) {
        setNoticeText(notice.text);
        if (announcementManager != null) {
            announcementManager.onShown(notice);
        }
    }
}
