package com.qihoo.videocloud;

// Stand-in for the player's pre-scheduling: no schedule server is asked; the streams asked for are only remembered.

import java.util.LinkedHashSet;
import java.util.Set;

public class QHVCPreSchedule {
    private static final Set<String> scheduled = new LinkedHashSet<>();

    /** Asks the schedule service ahead of playback for stream sn on channel (here: remembers sn). */
    public static synchronized void schedulePreDoscheduling(int type, String sn, String channel, String tag, String usign) {
        if (sn == null || sn.isEmpty()) {
            return;
        }
        scheduled.add(sn);
    }
}
