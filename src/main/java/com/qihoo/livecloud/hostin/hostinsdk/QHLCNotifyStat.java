/*
 * Sends common statistics events for the host-in business to Stats.notifyCommonStat, under the
 * session id and the fixed sub id "hostin". Callers pick an event code from the ST_ constants and
 * an error code (ERR_OK when there is no error), and pass extra values in a map. notifyStat adds
 * so_ver, and getKvList shortens each key through keyMaps and URL-encodes the values into k=v&k=v
 * form. Names missing from the table are sent as given.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.tools.Stats;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class QHLCNotifyStat {
    /**
     * Error code passed to notifyStat when there is no error.
     */
    public static final int ERR_OK = 0;

    /**
     * Event codes 301 to 315, passed as eventType to notifyStat.
     */
    public static final int ST_JOINCHANNEL = 301;
    public static final int ST_ON_JOINCHANNEL = 302;
    public static final int ST_HEARTBEAT = 303;
    public static final int ST_LEAVECHANNEL = 304;
    public static final int ST_ON_LEAVECHANNEL = 305;
    public static final int ST_ON_ERROR = 306;
    public static final int ST_ON_CONNECTIONLOST = 307;
    public static final int ST_ON_CONNECTION_INTERRUMPED = 308;
    public static final int ST_ON_MUTE = 309;
    public static final int ST_SHOW_REMOTE_VIDEO = 310;
    public static final int ST_ON_FIRST_REMOTE_VIDEO_FRAME = 311;
    public static final int ST_USER_OFFLINE = 312;
    public static final int ST_REMOTE_USER_MONITOR = 313;
    public static final int ST_MIX_STREAM_UPDATE = 314;
    public static final int ST_RTMP_STREAMING_STATE_CHANGED = 315;

    /**
     * sentFrameRate and videoFPS both map to r_fps, so a map holding both sends two r_fps pairs.
     */
    private static final String[][] OPTIONAL_KEY = {
            {"channel", "r_chl"}, //rtc通道名称
            {"optionalInfo", "r_opif"}, //扩展信息
            {"uid", "r_uid"},
            {"result", "r_rt"}, //错误（结果）
            {"rtmpAddress", "r_rtmp"}, //混流接口推送的流地址
            {"sn", "r_sn"}, //sn（rolesn）
            {"rtcIsp", "r_isp"}, //运营商
            {"appId", "r_apid"}, //appid
            {"elapsed", "r_elp"},
            {"rejoin", "r_rjn"},
            {"totalDuration", "r_tdn"},
            {"txBytes", "r_tb"},
            {"rxBytes", "r_rb"},
            {"txKBitRate", "r_tbr"},
            {"rxKBitRate", "r_rbr"},
            {"txAudioKBitRate", "r_tabr"},
            {"rxAudioKBitRate", "r_rabr"},
            {"txVideoKBitRate", "r_tvbr"},
            {"rxVideoKBitRate", "r_rvbr"},
            {"cpuTotalUsage", "r_ctu"},
            {"cpuAppUsage", "r_cau"},
            {"sentBitrate", "r_sbr"}, //主播码率
            {"sentFrameRate", "r_fps"}, //主播帧率
            {"txQuality", "r_tq"},
            {"rxQuality", "r_rq"},
            {"muted", "r_mt"},
            {"type", "r_ty"},
            {"renderMode", "r_rdmd"},
            {"width", "r_w"},
            {"height", "r_h"},
            {"streamId", "r_stid"},
            {"hostinSdkVersion", "r_ver"},
            {"delay", "r_dl"},
            {"receivedBitrate", "r_rat"},
            {"videoFPS", "r_fps"}, //回源帧率
            {"rxStreamType", "r_stp"}, //回源主播类型
            {"playError", "r_per"}, //拉流错误码
            {"event", "r_ev"}, //事件号
            {"mixstreamId", "r_mix"}//混流编号
    };

    /**
     * Built once from OPTIONAL_KEY in the static block below and only read after that.
     */
    private static HashMap<String, String> keyMaps = new HashMap<>();

    static {
        for (String[] key : OPTIONAL_KEY) {
            keyMaps.put(key[0], key[1]);
        }
    }

    private static final String BUSINESE_ID = "hostin";

    private String sid, mBusinessSubID;
    //基础数据
    private String nativeVersion = "0.0.0.0";

    /**
     * 获取key值
     *
     * @param key
     * @return
     */
    public static String getAKey(String key) {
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
    private String getKvList(java.util.Map<String, ?> map) {
        // Joins as in QHLCHostInFeedback: null values are dropped, values are encoded but keys are
        // not, the trailing "&" is removed, and order follows HashMap iteration. For example,
        // {"channel":"a b"} gives "r_chl=a+b", because URLEncoder turns a space into "+".
        if (map == null || map.size() <= 0) return "";
        StringBuffer kvList = new StringBuffer();

        for (String key : map.keySet()) {
            try {
                Object value = map.get(key);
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
            kvList.deleteCharAt(kvList.length() - 1);
        }

        return kvList.toString();
    }

    public QHLCNotifyStat(String sid) {
        this.sid = sid;
        // The sub id is fixed, so only sid differs between instances.
        mBusinessSubID = BUSINESE_ID;
    }

    /**
     * 通用打点上报参数之外的上报
     *
     * @param eventType
     * @param errcode
     * @param valueKV
     */
    public void notifyStat(int eventType, int errcode, java.util.Map<String, Object> valueKV) {
        // valueKV must be non-null because put is called on it directly; it is changed in place,
        // and any caller entry named so_ver is replaced.
        valueKV.put("so_ver", nativeVersion);
        String valueInfo = getKvList(valueKV);
        Stats.notifyCommonStat(sid, mBusinessSubID, eventType, errcode, valueInfo);
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }
}
