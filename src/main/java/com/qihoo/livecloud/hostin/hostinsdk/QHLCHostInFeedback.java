/*
 * Builds query-string reports about the host-in stream and about cloud stream mixing, and hands
 * them to Stats together with the session id. Long parameter names are shortened through the
 * static keyMaps table, then hashMapToKvList joins the non-null values, URL-encoded, into k=v&k=v
 * form. notifyFeedback sends single-stream status. sendCombineStreamFeedback packs the mix config
 * and the per-stream regions into a JSON rtc_ctx value and passes it through
 * notifyCombineStreamFeedback, which adds the eof and br flags. Mix reports go out only after
 * setUseLiveCloudCombineStream(true), and a per-stream layout counter persists across calls on the
 * same object.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.StatsRtcCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QHLCHostInFeedback {

    /**
     * Pairs of long name and reported key; several entries map to themselves, so lookups on them
     * return the same name. width and height serve both the mix canvas and each region, giving
     * rtc_w and rtc_h in either place.
     */
    private static final String[][] OPTIONAL_KEY = {
            // 通用
            {"rtc_role", "rtc_role"} //角色
            , {"rtc_roomsn", "rtc_roomsn"} //房间
            , {"rtc_rolesn", "rtc_rolesn"}//角色
            , {"rtc_qliveid", "rtc_qliveid"} //直播ID
            , {"eof", "eof"} //推流状态
            , {"br", "br"} //最大码率 结束时上报
            , {"rtc_ctx", "rtc_ctx"}//公共参数
            , {"totalTime", "tt"}//总时长
            , {"timeDuration", "td"}//时间增量
            // 单流
            , {"sendBitrate", "rtc_sbr"}//发送码率
            , {"sendFps", "rtc_fps"}//发送帧率
            , {"sendQuality", "rtc_tq"}//发送质量
            , {"sendAudioBitRate", "rtc_tabr"}//发送音频码率
            // 混流
            , {"mergeStreamAddress", "rtc_mix"}//混流地址
            , {"width", "rtc_w"}//混流宽
            , {"height", "rtc_h"}//混流高
            , {"bgColor", "rtc_bg"}//混流背景颜色
            , {"iframeInterval", "rtc_gop"}//I帧间隔 s
            , {"audioFormat", "rtc_afmt"}//音频格式
            , {"audioSampleRate", "rtc_afps"}//音频采样率
            , {"audioBitrate", "rtc_arate"}//音频码率
            , {"audioChannels", "rtc_achl"}//音频声道
                    //混合后画面区域
            , {"mergeStreamRegin", "rtc_regin"}
            , {"rtc_x", "rtc_x"}//区域-x
            , {"rtc_y", "rtc_y"}//区域-y
            , {"zOrder", "rtc_z"}//区域-z
                    //width, height 被公用 => rtc_w 、rtc_h
            , {"alpha", "rtc_a"}//区域-a
            , {"renderMode", "rtc_mode"}//区域-mode
            //内部维护
            , {"layoutChange", "rtc_ver"}//区域变更版本
            // 特有
            , {"taskId", "rid"}
            , {"ty", "ty"}
            , {"rtc_cid", "rtc_cid"}
    };
    /**
     * Filled once in the static block from OPTIONAL_KEY; a later pair with the same long name
     * would overwrite an earlier one.
     */
    private static HashMap<String, String> keyMaps = new HashMap<>();

    static {
        for (String[] key : OPTIONAL_KEY) {
            keyMaps.put(key[0], key[1]);
        }
    }

    //基础数据
    private String nativeVersion = "0.0.0.0";
    private String sid;
    private String cid;
    private boolean mUseLiveCloudCombineStream = false;//是否开启云端混流
    //特有数据
    private HashMap<String, MixStreamRegion> mMixStreamRegionPosition = new HashMap<>();//记录每路流的混流位置

    /**
     * 获取key值
     *
     * @param key
     * @return
     */
    public static String getAKey(String key) {
        // Names not in the table pass through unchanged, e.g. "so_ver" stays "so_ver" while
        // "sendFps" becomes "rtc_fps".
        if (keyMaps.containsKey(key)) {
            return keyMaps.get(key);
        }
        return key;
    }

    /**
     * map 数据拼接成 k1=v1&k2=v2
     *
     * @param map
     * @return
     */
    private String hashMapToKvList(java.util.Map<String, ?> map) {
        // A null or empty map yields "" instead of failing.
        if (map == null || map.size() <= 0) return "";
        StringBuffer kvList = new StringBuffer();

        // Output order follows HashMap iteration, so parameter order is not fixed. Keys are
        // shortened but not encoded; only values go through URLEncoder.
        for (String key : map.keySet()) {
            try {
                Object value = map.get(key);
                // A null value drops its key as well, so no bare "k=" entry is written for it.
                if (value != null) {
                    kvList.append(getAKey(key));
                    kvList.append("=");
                    kvList.append(URLEncoder.encode(value.toString(), "utf-8"));
                    kvList.append("&");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        //去掉末尾
        if (kvList.length() > 0) {
            // Removes the trailing "&", so "eof=0&ty=merge&" becomes "eof=0&ty=merge".
            kvList.deleteCharAt(kvList.length() - 1);
        }

        return kvList.toString();
    }

    public QHLCHostInFeedback(String sid, String cid) {
        this.sid = sid;
        this.cid = cid;
    }

    /**
     * 混流状态上报
     *
     * @param param
     * @param eof
     * @param maxBitrate eof 时上报
     */
    private void notifyCombineStreamFeedback(HashMap<String, Object> param, boolean eof, int maxBitrate) {
        // The caller's map is modified in place, and a null map is replaced by a new one. br
        // carries maxBitrate only when eof is true; otherwise it is left out. The joined string
        // goes to Stats.notifyRtcMergeStreamStatus.
        if (param == null) {
            param = new HashMap<>();
        }
        if (eof) {
            param.put("eof", 1);
            param.put("br", maxBitrate);
        } else {
            param.put("eof", 0);
        }
        final String kvList = hashMapToKvList(param);

        // The callback only logs the returned code, and only when Logger.LOG_ENABLE is set;
        // nothing is retried.
        Stats.notifyRtcMergeStreamStatus(sid, kvList, new StatsRtcCallback() {
            @Override
            public void rtcNotifyStatus(int nCode) {
                if (Logger.LOG_ENABLE)
                    Logger.d("LiveCloudHostIn", "LiveCloudHostIn,notifyCombineStreamFeedback: " + nCode);
            }
        });
    }

    /**
     * 状态上报
     * rtc_role=%s&rtc_roomsn=%s&rtc_rolesn=%s&rtc_qliveid=%s&so_ver=%s&ty=pub_status&eof=%d&br=%d
     *
     * @param param
     * @param viewRole
     * @param roomSN
     * @param role
     * @param eof
     * @param maxBitrate eof 时上报
     * @param liveId
     */
    public void notifyFeedback(java.util.Map<String, Object> param, String viewRole, String roomSN, String role, boolean eof, int maxBitrate, String liveId) {
        // The identity fields below are written into the caller's map in place and overwrite any
        // entries of the same name that the caller supplied.
        if (param == null) {
            param = new HashMap<>();
        }
        param.put("rtc_role", viewRole);

        param.put("rtc_roomsn", roomSN);
        param.put("rtc_rolesn", role);
        param.put("rtc_qliveid", liveId);
        param.put("so_ver", nativeVersion);
        param.put("ty", "pub_status");
        // As in the mix report, br is sent only together with eof=1.
        if (eof) {
            param.put("eof", 1);
            param.put("br", maxBitrate);
        } else {
            param.put("eof", 0);
        }
        final String kvList = hashMapToKvList(param);

        Stats.notifyRtcStreamStatus(sid, kvList, new StatsRtcCallback() {
            @Override
            public void rtcNotifyStatus(int nCode) {
                if (Logger.LOG_ENABLE)
                    Logger.d("LiveCloudHostIn", "LiveCloudHostIn,rtcNotifyStatus: " + nCode);
            }
        });
    }
    //-----------------------------------混流----------------------------------------------------------
    /**
     * 混流feedback
     *
     * @param streamConfig
     * @param mixStreamRegions
     * @param stopMixStream
     * @param eof
     * @param maxBitrate
     */
    public void sendCombineStreamFeedback(QHLiveCloudHostInEngine.QHMixStreamConfig streamConfig,
                                          QHLiveCloudHostInEngine.QHMixStreamRegion[] mixStreamRegions,
                                          boolean stopMixStream,
                                          boolean eof, int maxBitrate) {
        //只有开启云端混流才上报
        if (!mUseLiveCloudCombineStream || streamConfig == null) return;

        //创建feedback数据
        HashMap<String, Object> hashMap = new HashMap<>();
        //开始混流 公共参数rtc_ctx
        JSONObject rtc_ctx = new JSONObject();
        // This point is reached only when cloud mixing has been enabled and streamConfig is
        // non-null. Every rtc_ctx key goes through getAKey, so mergeStreamAddress becomes rtc_mix.
        // rtc_rolesn comes from the QHLiveCloudConfig singleton, so it carries a value only after
        // setSN has run.
        try {
            rtc_ctx.put(getAKey("rtc_rolesn"), QHLiveCloudConfig.getInstance().getSN());
            rtc_ctx.put(getAKey("mergeStreamAddress"), streamConfig.getMixStreamAddr());
            rtc_ctx.put(getAKey("sendFps"), streamConfig.getVideoFps());
            rtc_ctx.put(getAKey("sendBitrate"), streamConfig.getVideoBitrate());
            rtc_ctx.put(getAKey("iframeInterval"), streamConfig.getIframeInterval());
            rtc_ctx.put(getAKey("width"), streamConfig.getCanvasWidth());
            rtc_ctx.put(getAKey("height"), streamConfig.getCanvasHeight());
            rtc_ctx.put(getAKey("bgColor"), streamConfig.getBackgroundColor());
            rtc_ctx.put(getAKey("audioFormat"), streamConfig.getAudioFormat());
            rtc_ctx.put(getAKey("audioSampleRate"), streamConfig.getAudioSampleRate());
            rtc_ctx.put(getAKey("audioBitrate"), streamConfig.getAudioBitrate());
            rtc_ctx.put(getAKey("audioChannels"), streamConfig.getAudioNumsChannel());
            rtc_ctx.put(getAKey("rtc_cid"), cid);


            // A stop sends mergeStreamRegin as an empty string even when regions are given, and
            // the stored layout counters are left untouched.
            if (stopMixStream) {//停止混流，这一个key传空字符串
                rtc_ctx.put(getAKey("mergeStreamRegin"), "");//拼接上报参数
            } else if (mixStreamRegions != null && mixStreamRegions.length > 0) {//开始混流
                //区域信息
                JSONArray regins = new JSONArray();
                JSONObject streamRegin = null;
                for (int index = 0; index < mixStreamRegions.length; index++) {
                    QHLiveCloudHostInEngine.QHMixStreamRegion region = mixStreamRegions[index];
                    streamRegin = new JSONObject();
                    // Counter objects are keyed by streamID and kept for the life of this object;
                    // nothing here removes them.
                    MixStreamRegion lastRegion = mMixStreamRegionPosition.get(region.streamID);
                    if (lastRegion == null) {//之前没有混流
                        lastRegion = new MixStreamRegion();
                        mMixStreamRegionPosition.put(region.streamID, lastRegion);
                    }
                    // setValue raises the counter whenever position or size differ from the stored
                    // values. A new entry starts at all zeros, so a first region at 0,0,360,640
                    // gives rtc_ver 1, resending it keeps 1, and moving it to x=360 gives 2.
                    // Changes to zOrder, alpha or renderMode do not count.
                    lastRegion.setValue(region.x, region.y, region.width, region.height);
                    streamRegin.put(getAKey("rtc_rolesn"), region.streamID);
                    streamRegin.put(getAKey("rtc_x"), region.x);
                    streamRegin.put(getAKey("rtc_y"), region.y);
                    streamRegin.put(getAKey("zOrder"), region.zOrder);
                    streamRegin.put(getAKey("width"), region.width);
                    streamRegin.put(getAKey("height"), region.height);
                    streamRegin.put(getAKey("alpha"), region.alpha);
                    streamRegin.put(getAKey("renderMode"), region.renderMode);
                    // Read after setValue, so the version reflects this call's layout.
                    streamRegin.put(getAKey("layoutChange"), lastRegion.getLayoutChange());
                    //加入混流区域
                    regins.put(streamRegin);
                }

                rtc_ctx.put(getAKey("mergeStreamRegin"), regins);//拼接上报参数
            } else {
                // Null or empty regions without the stop flag are reported the same way as a stop.
                rtc_ctx.put(getAKey("mergeStreamRegin"), "");//用户错传 按结束处理
            }

        } catch (JSONException e) {
            // On a JSONException the rtc_ctx built up to that point is still sent.
            e.printStackTrace();
        }
        //公共参数
        hashMap.put(getAKey("ty"), "merge");
        try {
            // The JSON text is URL-encoded here and again by hashMapToKvList, so rtc_ctx reaches
            // Stats encoded twice.
            hashMap.put(getAKey("rtc_ctx"), URLEncoder.encode(rtc_ctx.toString(), "utf-8"));
            if (Logger.LOG_ENABLE)
                Logger.d("LiveCloudHostIn", "LiveCloudHostIn, rtc_ctx: " + rtc_ctx.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Hands over a map holding only ty and rtc_ctx; eof and br are added in
        // notifyCombineStreamFeedback.
        notifyCombineStreamFeedback(hashMap, eof, maxBitrate);
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }

    /**
     * Gate checked first in sendCombineStreamFeedback; it starts as false.
     */
    public void setUseLiveCloudCombineStream(boolean useLiveCloudCombineStream) {
        mUseLiveCloudCombineStream = useLiveCloudCombineStream;
    }

    //--------------------------------------工具------------------------------------------------------
    /**
     * 混流数值记录
     */
    private static class MixStreamRegion {
        //混流数据 坐标、宽高
        private int x;
        /**
         * Last reported x, y, w and h for one stream, compared on each setValue; all start at 0.
         */
        private int y;
        private int w;
        private int h;

        //动态属性 变更属性
        public int layoutChange = 0;

        /**
         * 仅用在 混流拼接 rtc_ctx=>rtc_regin中
         *
         * @return
         */
        public int getLayoutChange() {
            // Only ever increases, by one for each changed layout.
            return layoutChange;
        }

        /**
         * 设置新的坐标、宽高
         *
         * @param x
         * @param y
         * @param w
         * @param h
         */
        public void setValue(int x, int y, int w, int h) {
            // Compares before storing, so an unchanged region leaves the counter as it is.
            if (this.x != x || this.y != y || this.w != w || this.h != h) {
                layoutChange += 1;
            }
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }
    }
}
