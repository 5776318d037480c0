// Stand-in for the native stream publisher (encoder output to the live cloud), which is not available: connect() asks the app's server stand-in (the kuaiya.server setting) whether the session's sid has a push session the scheduler opened and answers event 7 (connected) or 6 (not connected); frames are taken, nothing is encoded or sent.
package com.qihoo.livecloud.recorder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.network.HttpConstant;

import com.qihoo.livecloud.cloudcontrol.CloudControlPublisher;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One publishing session: encoded audio and video go in, and the publisher sends them to the
 * server it was scheduled to. The native publisher is not part of this build: connect() asks the
 * app's server (the base URL of the {@link HttpConstant#SERVER_PROPERTY} setting, path
 * /livecloud/connect) for the push session the scheduler opened for the session's sid (and its
 * rtmp address, when one is set) and reports event 7 (connected) or event 6 with the server's
 * errno; without a sid or a server it fails at once with ERROR_NOT_CONNECTED. Frames are taken;
 * nothing is encoded or sent.
 */
public class Publish {
    public static final int ERROR_NOT_CONNECTED = -1;
    /** getLivePushStatus: the session is not connected. */
    public static final int STATUS_NOT_CONNECTED = 0;
    /** getLivePushStatus: the session is connected to its push address. */
    public static final int STATUS_CONNECTED = 1;
    static final String PATH = "/livecloud/connect";
    private static final int EVENT_CONNECTED = 7;
    private static final int EVENT_NOT_CONNECTED = 6;

    private static final AtomicInteger sNextSession = new AtomicInteger(1);
    private static Context sAppContext;

    private int mSessionId;
    private RecorderCallBack mCallBack;
    private boolean mPaused;
    private boolean mAutoAdjust;
    private boolean mWaterMark;
    private PublishSettings mSettings;
    private volatile boolean mConnected;

    public static int initPublish() {
        return 0;
    }

    public static int unInitPublish() {
        return 0;
    }

    public static void setAppContextToPublish(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    public static void setCloudontrol(CloudControlPublisher publisher) {
    }

    /** 0 when the settings were taken for a session that exists. */
    public static int setMediaSetting(int sessionId, MediaSettings settings) {
        return sessionId > 0 && settings != null ? 0 : -1;
    }

    public static boolean mp4Optimize(String srcPath, String dstPath) {
        return false;
    }

    public static String getNativeVersion() {
        return "0";
    }

    /** Opens a session and returns its id (positive). */
    public int createPublishSesion(PublishSettings settings) {
        if (settings == null) {
            return -1;
        }
        mSettings = settings;
        mSessionId = sNextSession.getAndIncrement();
        return mSessionId;
    }

    public void freePublishSesion(int param, boolean switchToHostin) {
        mSessionId = 0;
        mCallBack = null;
        mConnected = false;
    }

    public int getSessionID() {
        return mSessionId;
    }

    public void setPublishCallBack(RecorderCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Starts connecting the session to its scheduled push address; 0 when under way (the answer
     * comes through the callback), ERROR_NOT_CONNECTED without a session sid or a server to ask.
     */
    public int connect() {
        final PublishSettings settings = mSettings;
        final String server = System.getProperty(HttpConstant.SERVER_PROPERTY);
        if (mSessionId <= 0 || settings == null || TextUtils.isEmpty(settings.getSid()) || TextUtils.isEmpty(server)) {
            return ERROR_NOT_CONNECTED;
        }
        final int sessionId = mSessionId;
        final String form = new Uri.Builder().appendQueryParameter("sid", settings.getSid())
                .appendQueryParameter("addr", settings.getRtmpPushAddr() == null ? "" : settings.getRtmpPushAddr())
                .build().getEncodedQuery();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int errCode = ERROR_NOT_CONNECTED;
                String ctx = "not connected";
                try {
                    JSONObject answer = post(server, form);
                    errCode = answer.optInt("errno", ERROR_NOT_CONNECTED);
                    ctx = errCode == 0 ? answer.getJSONObject("data").optString("mainAddr") : answer.optString("errmsg");
                } catch (Exception e) {
                    ctx = "push server not reached: " + e;
                }
                if (sessionId != mSessionId) {
                    return;
                }
                mConnected = errCode == 0;
                RecorderCallBack cb = mCallBack;
                if (cb != null) {
                    cb.recorderState(sessionId, mConnected ? EVENT_CONNECTED : EVENT_NOT_CONNECTED, mConnected ? 0 : errCode, ctx);
                }
            }
        }, "publish-" + sessionId).start();
        return 0;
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

    public void respawn(String info, int len) {
        RecorderCallBack cb = mCallBack;
        if (cb != null) {
            cb.recorderState(mSessionId, 6, ERROR_NOT_CONNECTED, "not connected");
        }
    }

    public void forceReconnect(String domain, String ip, short proto) {
    }

    public int getLivePushStatus() {
        return mConnected ? STATUS_CONNECTED : STATUS_NOT_CONNECTED;
    }

    public int getMediaTransportInfo(MediaTransportInfo info) {
        return -1;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void setAutoAdjust(boolean autoAdjust) {
        mAutoAdjust = autoAdjust;
    }

    /** Bitrate chosen by the adjustment; 0 while nothing is sent. */
    public int getAdjustBitrate() {
        return 0;
    }

    public void setWaterMarkState(boolean state) {
        mWaterMark = state;
    }

    public void addWaterMark(byte[] nv21, byte[] alpha, int x, int y, int width, int height) {
    }

    public void removeAllWaterMark() {
    }

    public void updateAvccExtraData(byte[] buffer, int len) {
    }

    public void updateResolutionRatio(int width, int height) {
    }

    /** Takes one frame (type 0 audio, 1 video); nothing is encoded or sent. */
    public int encode(byte[] data, int len, int type, long timeMs) {
        return mSessionId > 0 ? 0 : -1;
    }

    public int encode2(byte[] data, int len, byte[] extraData, int extraLen, byte[] psData, int psLen, int type, long timeMs) {
        return encode(data, len, type, timeMs);
    }

    public int encodeWithExtenddata(byte[] data, int len, String extendData, int type, long timeMs) {
        return encode(data, len, type, timeMs);
    }

    public int encodeWithExtenddata2(byte[] data, int len, byte[] extendData, int extendLen, int type, long timeMs) {
        return encode(data, len, type, timeMs);
    }

    public int sendUserData(byte[] data, int len, boolean flag) {
        return mSessionId > 0 ? 0 : -1;
    }

    public void startRecordAAC(ByteBuffer buffer, int size, long timeMs) {
    }

    public void stopRecordAAC() {
    }
}
