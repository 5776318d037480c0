/*
 * Turns live feeds into stream pre-scheduling calls on the QHVCPreSchedule library. scheduleFeeds
 * picks LiveFeed items out of a mixed list, scheduleLives converts them to ScheduleInfo records,
 * and submitSchedule makes the library calls on an IO job so the calling thread does not wait for
 * them.
 */
package com.bralefen.main.schedule;

import android.text.TextUtils;

import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.qihoo.videocloud.QHVCPreSchedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleUtils {

    /**
     * Holds only sn, channel and usign; channel and usign stay null when the feed has no relay.
     */
    public static class ScheduleInfo {

        public ScheduleInfo() {
        }

        public ScheduleInfo(String sn, String channel, String usign) {
            this.sn = sn;
            this.channel = channel;
            this.usign = usign;
        }

        String sn;
        String channel;
        String usign;
    }

    public static final void scheduleLives(List<LiveFeed> lives, String tag) {
        if (lives == null) {
            return;
        }
        List<ScheduleInfo> infos = new ArrayList<>();
        for (LiveFeed l : lives) {
            ScheduleInfo info = toScheduleInfo(l);
            if (info != null) {
                infos.add(info);
            }
        }
        ScheduleUtils.submitSchedule(infos, tag);
    }

    public static final void submitSchedule(final List<ScheduleInfo> infos, final String tag) {
        // Null or empty lists return before any job is queued.
        if (infos == null || infos.size() == 0) {
            return;
        }
        // The list is read on the worker after this method returns, so changes the caller makes to
        // it afterwards can reach the loop.
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                // An empty or null tag becomes "0", and an empty channel falls back to the default
                // name; a feed without relay is thus scheduled on that default channel with a null
                // usign.
                String ptsTag = !TextUtils.isEmpty(tag) ? tag : "0";
                for (int i = 0; i < infos.size(); i++) {
                    ScheduleInfo info = infos.get(i);
                    if (info != null) {
                        String channel = info.channel;
                        if (TextUtils.isEmpty(channel)) {
                            channel = "live_bralefen_v2";
                        }
                        LivingLog.logInfo("schedule-hj", "doSchedule: " + info.sn);
                        QHVCPreSchedule.schedulePreDoscheduling(0, info.sn, channel, ptsTag, info.usign);
                    }
                }
            }
        });
    }

    public static final void scheduleFeeds(List<BaseFeed> feeds, String tag) {
        if (feeds == null) {
            return;
        }
        List<LiveFeed> lives = new ArrayList<>();
        for (BaseFeed feed : feeds) {
            if (feed instanceof LiveFeed) {
                lives.add((LiveFeed) feed);
            }
        }
        scheduleLives(lives, tag);
    }


    /**
     * Returns null only for a null feed, which scheduleLives then drops.
     */
    public static final ScheduleInfo toScheduleInfo(LiveFeed live) {
        if (live == null) {
            return null;
        }
        ScheduleInfo info = new ScheduleInfo();
        info.sn = live.getSn();
        Relay relay = live.relay;
        if (relay != null) {
            info.channel = relay.channel;
            info.usign = relay.getUsign();
        }
        return info;
    }

}
