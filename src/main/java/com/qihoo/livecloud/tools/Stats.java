package com.qihoo.livecloud.tools;

// Stand-in for the native statistics/transport core of the live-cloud SDK: sessions and events are kept in memory, nothing is sent to any host.

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stats {
    private static final String VERSION = "2.0.7.0";

    /** One statistics session (sid) with the events noted in it. */
    public static class Session {
        public final String sid;
        public final String uid;
        public final String cid;
        public final String net;
        public final List<String> events = new ArrayList<>();
        public boolean stopped;

        Session(String sid, String uid, String cid, String net) {
            this.sid = sid;
            this.uid = uid;
            this.cid = cid;
            this.net = net;
        }
    }

    private static final Map<String, Session> sessions = new HashMap<>();
    private static final List<String> originalUrlReports = new ArrayList<>();
    private static volatile Context context;
    private static volatile boolean statsEnabled = true;
    private static volatile boolean cloudControlEnabled;
    private static volatile String serviceArea;

    public static Context getContext() {
        return context;
    }

    public static boolean isSoLoaded() {
        return LocalSoLoadManager.getInstance().isLoaded();
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getNativeVersion() {
        return VERSION;
    }

    public static void coreOnAppStart(Context ctx, String businessId, String appVersion, String machineId,
                                      String controlUrl, String godSeesBsid, boolean enableCloudControl) {
        context = ctx == null ? null : ctx.getApplicationContext();
        cloudControlEnabled = enableCloudControl;
    }

    public static void coreOpenLuaLib(String path) {
    }

    public static void coreOpenUdxLib(String path) {
    }

    public static void setCloudControlToTranscore(boolean enable) {
        statsEnabled = enable;
    }

    public static void updateCloudControl(boolean enable, boolean force) {
        cloudControlEnabled = enable;
    }

    public static void notifySetServiceArea(String area, String godSeesBsid) {
        serviceArea = area;
    }

    /** Local package white list of the licence check: this stand-in has no list, so no package is on it. */
    public static boolean localAuchCheck(String packageName) {
        return false;
    }

    public static synchronized void sessionStart(String sid, String uid, String cid, String net, String sn,
                                                 Map<String, String> ext) {
        if (sid == null) {
            return;
        }
        sessions.put(sid, new Session(sid, uid, cid, net));
    }

    public static synchronized void sessionStop(String sid) {
        Session s = sid == null ? null : sessions.get(sid);
        if (s != null) {
            s.stopped = true;
        }
    }

    public static synchronized void sessionDestroy(String sid) {
        if (sid != null) {
            sessions.remove(sid);
        }
    }

    /** The open session for sid, or null. */
    public static synchronized Session getSession(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public static void notifyCommonStat(String sid, String type, int eventType, int errCode, Map<String, String> values) {
        note(sid, type + ":" + eventType + ":" + errCode + ":" + values);
    }

    public static void notifyCommonStat(String sid, String type, int eventType, int errCode, String values) {
        note(sid, type + ":" + eventType + ":" + errCode + ":" + values);
    }

    public static void pubOpen(String sid) {
        note(sid, "pub_open");
    }

    public static void pubDestroy(String sid) {
        note(sid, "pub_destroy");
    }

    public static void userStop(String sid) {
        note(sid, "user_stop");
    }

    public static void userBackground(String sid) {
        note(sid, "user_background");
    }

    public static void userForeground(String sid) {
        note(sid, "user_foreground");
    }

    /** Notes a link-mic merged-stream report; the answer code is 0 once it is kept. */
    public static void notifyRtcMergeStreamStatus(String sid, String kvList, StatsRtcCallback callback) {
        note(sid, "rtc_merge_stream:" + kvList);
        if (callback != null) {
            callback.rtcNotifyStatus(0);
        }
    }

    /** Notes a link-mic stream report; the answer code is 0 once it is kept. */
    public static void notifyRtcStreamStatus(String sid, String kvList, StatsRtcCallback callback) {
        note(sid, "rtc_stream:" + kvList);
        if (callback != null) {
            callback.rtcNotifyStatus(0);
        }
    }

    /** Notes whether the session's stream is transcoded to H.264 (1) or not (0). */
    public static void setTrans264(String sid, int trans264Switch) {
        note(sid, "trans264:" + trans264Switch);
    }

    /**
     * Reports which original url a played url came from. Nothing leaves the device: the report is
     * kept in memory only.
     */
    public static void notifyOriginalUrl(String serverAddress, String secretKey, java.util.TreeMap<String, String> params) {
        synchronized (Stats.class) {
            if (statsEnabled) {
                originalUrlReports.add(String.valueOf(params));
            }
        }
    }

    private static synchronized void note(String sid, String event) {
        if (!statsEnabled) {
            return;
        }
        Session s = sid == null ? null : sessions.get(sid);
        if (s != null && !s.stopped) {
            s.events.add(event);
        }
    }
}
