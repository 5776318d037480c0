/*
 * Pre-schedules the live streams a list shows once its RecyclerView settles. A ScheduleHelper
 * supplies the LiveFeed list, each feed is converted by ScheduleUtils.toScheduleInfo, and the
 * batch is submitted under this listener's tag.
 */
package com.bralefen.main.schedule;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.utils.LivingLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveScheduleForRecyclerView extends RecyclerView.OnScrollListener {

    public interface ScheduleHelper {
        List<LiveFeed> getFeeds();
    }

    ScheduleHelper helper;
    String tag;

    public LiveScheduleForRecyclerView(ScheduleHelper helper, String tag) {
        this.helper = helper;
        this.tag = tag;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scheduleFocusLives();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // RecyclerView reports a zero-delta scroll after a layout pass changes the visible range,
        // so the first items get scheduled without any user scroll.
        if (dx == 0 && dy == 0) {
            scheduleFocusLives();
        }
    }

    public void scheduleFocusLives() {
        // Any exception from the helper or the conversion is logged and swallowed, so a scroll
        // callback never throws.
        try {
            List<LiveFeed> lives = helper.getFeeds();
            List<ScheduleUtils.ScheduleInfo> infos = new ArrayList<>();
            if (lives != null) {
                Iterator<LiveFeed> iterator = lives.iterator();
                while (iterator != null && iterator.hasNext()) {
                    LiveFeed l = iterator.next();
                    infos.add(ScheduleUtils.toScheduleInfo(l));
                }
            }
            ScheduleUtils.submitSchedule(infos, tag);
        } catch (Exception e) {
            LivingLog.logMessage("schedule on focus failed " + e.getMessage());
        }
    }

}
