// Stand-in for the live cloud scheduler (native library and its server), which cannot be had: each request asks the app's server stand-in (the kuaiya.server setting) for the stream's push session and answers event 4 with its addresses, or event 5 when the server refuses or is unreachable.
package com.qihoo.livecloud.tools;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.network.HttpConstant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Asks the live cloud scheduler which servers a stream goes to. The request is made with the
 * session id, the scheduling url and the stream's parameters; the answer comes later through the
 * callback, on the main thread. The scheduler's place is taken by the app's server (the base URL
 * of the {@link HttpConstant#SERVER_PROPERTY} setting, path /livecloud/schedule), which opens the
 * push session and gives its sn, proto and main push address: event 4 with those ServerAddrs, or
 * event 5 (failed) with the server's errno, or ERROR_NOT_CONNECTED when it cannot be reached.
 */
public class Schedule {
    public static final int EVENT_OK = 4;
    public static final int EVENT_FAILED = 5;
    public static final int ERROR_NOT_CONNECTED = -1;
    static final String PATH = "/livecloud/schedule";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /** Sessions asked for and not yet answered or destroyed. */
    private static final Set<String> sPending = Collections.synchronizedSet(new HashSet<String>());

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
        final Uri.Builder form = new Uri.Builder()
                .appendQueryParameter("sid", sid).appendQueryParameter("mode", String.valueOf(mode))
                .appendQueryParameter("rtc", nonNull(rtc)).appendQueryParameter("userData", nonNull(userData))
                .appendQueryParameter("version", String.valueOf(version)).appendQueryParameter("proto", String.valueOf(proto))
                .appendQueryParameter("ssn", nonNull(ssn)).appendQueryParameter("pksn", nonNull(pksn))
                .appendQueryParameter("sign", nonNull(sign)).appendQueryParameter("encodeType", nonNull(encodeType))
                .appendQueryParameter("rateType", nonNull(rateType)).appendQueryParameter("streamType", nonNull(streamType));
        sPending.add(sid);
        final String server = System.getProperty(HttpConstant.SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            // no server set: nothing to ask, the request fails at once
            answer(sid, null, ERROR_NOT_CONNECTED, callBack);
            return true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerAddrs addrs = null;
                int errCode = ERROR_NOT_CONNECTED;
                try {
                    JSONObject answer = post(server, form.build().getEncodedQuery());
                    errCode = answer.optInt("errno", ERROR_NOT_CONNECTED);
                    JSONObject data = answer.optJSONObject("data");
                    if (errCode == 0 && data != null) {
                        addrs = new ServerAddrs();
                        addrs.sn = data.optString("sn");
                        addrs.proto = data.optInt("proto");
                        addrs.mainAddr = data.optString("mainAddr");
                        addrs.appKey = data.optString("appKey");
                        addrs.encodeType = data.optString("encodeType");
                        addrs.isp = data.optString("isp");
                    }
                } catch (Exception e) {
                    Logger.e("Schedule", "schedule server not reached: " + e);
                }
                answer(sid, addrs, errCode, callBack);
            }
        }, "schedule-" + sid).start();
        return true;
    }

    /** Calls back on the main thread: event 4 with the addresses, else event 5 with errCode. */
    private static void answer(final String sid, final ServerAddrs addrs, final int errCode, final ScheduleCallBack callBack) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sPending.remove(sid) && callBack != null) {
                    callBack.scheduleState(addrs != null ? EVENT_OK : EVENT_FAILED, addrs != null ? 0 : errCode, sid, addrs);
                }
            }
        });
    }

    /** Ends the scheduling session of sid: an answer still under way is dropped. */
    public static void scheduleDestroy(String sid) {
        sPending.remove(sid);
    }

    private static JSONObject post(String server, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.replaceAll("/+$", "") + PATH).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
