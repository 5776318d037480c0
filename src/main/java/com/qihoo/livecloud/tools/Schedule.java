// Stand-in for the live cloud scheduler (native library and its server), which cannot be reached: every request fails with "not connected".
package com.qihoo.livecloud.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Asks the live cloud scheduler which servers a stream goes to. The request is made with the
 * session id, the scheduling url and the stream's parameters; the answer comes later through the
 * callback. No scheduler can be reached from this build, so each accepted request is answered
 * with event 5 (failed) and ERROR_NOT_CONNECTED.
 */
public class Schedule {
    public static final int EVENT_FAILED = 5;
    public static final int ERROR_NOT_CONNECTED = -1;

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts a scheduling request; returns false (and calls nothing back) when the session id or
     * the url is missing.
     */
    public static boolean scheduleDoscheduling(final String sid, String url, int mode, String rtc, String userData,
                                               int version, int proto, String ssn, String pksn, String sign,
                                               String encodeType, String rateType, String streamType,
                                               final ScheduleCallBack callBack) {
        if (sid == null || sid.isEmpty() || url == null || url.isEmpty()) {
            return false;
        }
        if (callBack != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.scheduleState(EVENT_FAILED, ERROR_NOT_CONNECTED, sid, null);
                }
            });
        }
        return true;
    }

    /** Ends the scheduling session of sid; there is nothing held for it. */
    public static void scheduleDestroy(String sid) {
    }
}
