// Stand-in for the native stream publisher (encoder output to the live cloud), which is not available: sessions open, take data and never connect.
package com.qihoo.livecloud.recorder;

import android.content.Context;

import com.qihoo.livecloud.cloudcontrol.CloudControlPublisher;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One publishing session: encoded audio and video go in, and the publisher sends them to the
 * server it was scheduled to. The native publisher is not part of this build, so a session can
 * be created and fed but connect() fails with ERROR_NOT_CONNECTED and nothing is sent.
 */
public class Publish {
    public static final int ERROR_NOT_CONNECTED = -1;
    /** getLivePushStatus: the session is not connected. */
    public static final int STATUS_NOT_CONNECTED = 0;

    private static final AtomicInteger sNextSession = new AtomicInteger(1);
    private static Context sAppContext;

    private int mSessionId;
    private RecorderCallBack mCallBack;
    private boolean mPaused;
    private boolean mAutoAdjust;
    private boolean mWaterMark;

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
        mSessionId = sNextSession.getAndIncrement();
        return mSessionId;
    }

    public void freePublishSesion(int param, boolean switchToHostin) {
        mSessionId = 0;
        mCallBack = null;
    }

    public int getSessionID() {
        return mSessionId;
    }

    public void setPublishCallBack(RecorderCallBack callBack) {
        mCallBack = callBack;
    }

    public int connect() {
        return ERROR_NOT_CONNECTED;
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
        return STATUS_NOT_CONNECTED;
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

    /** Takes one frame (type 0 audio, 1 video); nothing is sent while not connected. */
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
