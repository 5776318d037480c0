/*
 * Requests a publishing server address for a recorder session. It restarts the stats session for
 * the config's sid and picks the scheduling URL, then narrows the codec to h264 or h265 and starts
 * a scheduling request. The chosen address reaches the RecorderCallBack through that request's
 * callback, not through the return value. The URL is kept in one static field shared by all calls.
 */
package com.qihoo.livecloud;

import android.text.TextUtils;

import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

public class LiveCloudSchedule {

    private static final String TAG = "LiveCloudSchedule";

    /**
     * This is static and is overwritten by each call with the address chosen for that call.
     */
    private static String mUrl = "http://g2.schedule.example/";

    /**
     * Convenience overload that always requests h264.
     */
    public static int newSchedulePrepare(final String url, final String sk, final String publishType, final LiveCloudConfig config, final RecorderCallBack b) {
        return newSchedulePrepare(url, sk, "h264", publishType, config, b);
    }
    /**
     * 获取推流集群地址
     */
    public static int newSchedulePrepare(final String url, final String sk, final String streamCodec, final String publishType, final LiveCloudConfig config
            , final RecorderCallBack b) {
        final Map<String, String> ext = new HashMap<String, String>();
        ext.put("module", "recorder");
        ext.put("sdk_ver", LiveCloudRecorder.getVersion());
        ext.put("so_ver", LiveCloudRecorder.getNativeVersion());
        // Destroying before starting gives a repeated call with the same sid a fresh stats
        // session.
        Stats.sessionDestroy(config.getSid());
        RecorderLogger.i(TAG, "Schedule sessionDestroy*** ");
        Stats.sessionStart(config.getSid(), config.getUid(), config.getCid(), config.getNet(), config.getSn(), ext);
        RecorderLogger.i(TAG, "cid=" + config.getCid());
        if (TextUtils.isEmpty(url)) {// 未自定义链接
            // With no URL supplied, a cid containing "bralefen" selects the second default
            // address, and any other cid selects the first.
            if (!config.getCid().contains("bralefen")) {
                mUrl = "http://g.schedule.example/";
            } else {
                mUrl = "http://g2.schedule.example/";
            }
        } else {
            mUrl = url;
        }
        RecorderLogger.i(TAG, "Schedule url is " + mUrl);
        String codec;
        // Null, empty or unknown codecs fall back to h264, so "vp8" becomes "h264".
        if (TextUtils.isEmpty(streamCodec)) {
            codec = "h264";
        } else if (streamCodec.equals("h264") || streamCodec.equals("h265")) {
            codec = streamCodec;
        } else {
            codec = "h264";
        }
        boolean isSchedule = Schedule.scheduleDoscheduling(config.getSid(), mUrl, 0, "0", publishType, 1, 1, null, null,
                sk, codec, "sd", "all", new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int enent, int errCode, String sid, ServerAddrs serverAddrs) {
                        RecorderLogger.i(TAG, "scheduleState enent=" + enent + " sid=" + sid + "----errCode:" + errCode);
                        if (serverAddrs != null && Logger.LOG_ENABLE) {
                            Logger.e(TAG, serverAddrs.toString());
                        }
                        // Event 4 forwards the address with status 0 only when proto is 2 or 3,
                        // and other protos produce no callback. Event 5 reports -1 with empty
                        // fields, and all other events are only logged.
                        if (enent == 4) {
                            if (b != null && serverAddrs != null) {
                                if (serverAddrs.getProto() == 2 || serverAddrs.getProto() == 3) {
                                    b.scheduleCallback(0,
                                            serverAddrs.getProto(),
                                            serverAddrs.getSn(),
                                            serverAddrs.getAppKey(),
                                            serverAddrs.getMainAddr());
                                }
                            }
                        } else if (enent == 5) {
                            if (b != null) {
                                b.scheduleCallback(-1, 0, null, null, null);
                            }
                        }
                    }
                });
        // A started request returns -1 and a refused one -2; neither is 0, and the address arrives
        // only through b.
        int ret = -1;
        if (isSchedule) {
            ret = -1;
        } else {
            ret = -2;
        }
        RecorderLogger.i(TAG, "*******i " + isSchedule + ",****ret=" + ret);
        return ret;
    }
}
