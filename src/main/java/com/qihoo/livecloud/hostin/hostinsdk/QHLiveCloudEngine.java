/*
 * Acts as a process-wide factory that picks the RTC backend named by the provider string that
 * scheduling stored in QHLiveCloudConfig. createHostInEngine can only succeed after the schedule
 * callback has filled in the provider and app id. getCurrVideoSource then returns the video source
 * for the same provider and depends on the engine that createHostInEngine kept in mHostInEngine.
 * The version string is recorded in ModuleVersion when an engine is created, and
 * QHLiveCloudHostInPrepare also reports it.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudUseAgora;
import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudVideoSourceForAgora;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudUse360;
import com.qihoo.livecloud.hostin.sdk.livecloudrtc.QHLiveCloudVideoSourceForWebrtc;
import com.qihoo.livecloud.hostin.sdk.zego.QHLiveCloudUseZego;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Version;

import java.util.Objects;

public class QHLiveCloudEngine {

    private static final String VERSION = "2.9.0.21062102";

    /**
     * mAgoraVideoSource is set only when createHostInEngine gets useVideoCapture true and is
     * otherwise null. mZegoVideoSource is refreshed from the engine on every getCurrVideoSource
     * call.
     */
    private QHLiveCloudVideoSourceEvent mAgoraVideoSource;
    private QHLiveCloudVideoSourceEvent mZegoVideoSource;

    /**
     * This holds the engine most recently created. getCurrVideoSource casts it to the backend
     * class, so the stored provider must still match the engine's type.
     */
    private QHLiveCloudHostInEngine mHostInEngine;
    private boolean mUserVideoCapture;
    private boolean mUseExternalRender = false;

    /**
     * The holder idiom defers construction until the first getInstance call, and JVM class
     * initialisation runs it exactly once, even under concurrent callers.
     */
    private static class QHLiveCloudEngineHolder {
        private static QHLiveCloudEngine instance = new QHLiveCloudEngine();
    }

    private QHLiveCloudEngine() {
    }

    public static QHLiveCloudEngine getInstance() {
        return QHLiveCloudEngineHolder.instance;
    }

    public QHLiveCloudHostInEngine createHostInEngine(Context context, boolean useVideoCapture, boolean useExternalRender, QHLiveCloudEngineEventHandler handler) {
        // Both flags are stored before any validation, so they keep the new values even when the
        // method returns null.
        mUserVideoCapture = useVideoCapture;
        mUseExternalRender = useExternalRender;
        Version.check("2.0.1.0");
        ModuleVersion.setHostinVersion(getVersion());
        String isp = QHLiveCloudConfig.getInstance().getIsp();
        String appid = QHLiveCloudConfig.getInstance().getAppid();
        // The provider and app id come from the schedule success callback; if either is empty, no
        // engine is built and null is returned.
        if (TextUtils.isEmpty(isp)) {
            HostinLogger.e(QHLiveCloudConstant.TAG, "Error! isp is null, maybe you invoke schedule first!");
            return null;
        }
        if (TextUtils.isEmpty(appid)) {
            HostinLogger.e(QHLiveCloudConstant.TAG, "Error! appId is null when create HostInEngine, maybe you invoke schedule first!");
            return null;
        }
        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            mHostInEngine = new QHLiveCloudUseAgora(context, appid, mUseExternalRender, handler);
            // This is cleared first so that a source from an earlier capture-enabled engine is not
            // handed out when capture is now off.
            mAgoraVideoSource = null;
            if (useVideoCapture) {
                mAgoraVideoSource = new QHLiveCloudVideoSourceForAgora((QHLiveCloudUseAgora) mHostInEngine);
            }
            HostinLogger.i(QHLiveCloudConstant.TAG, "Used agora isp!!");
        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            HostinLogger.i(QHLiveCloudConstant.TAG, "Used 360LiveCloud isp!!");
            // This backend receives useVideoCapture directly, and its video source is built later,
            // on each getCurrVideoSource call.
            mHostInEngine = new QHLiveCloudUse360(context, useVideoCapture, handler);
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            // The token is also stored by the schedule success callback.
            String token = QHLiveCloudConfig.getInstance().getToken();
            mHostInEngine = new QHLiveCloudUseZego(context, appid, token, useVideoCapture, mUseExternalRender, handler);
            HostinLogger.i(QHLiveCloudConstant.TAG, "Used zego isp!!");
        }
        // If the provider matches none of the three branches, mHostInEngine is not reassigned, and
        // whatever it held before is returned.
        return mHostInEngine;
    }

    /**
     * get videoSource of current ISP
     *
     * @return QHLiveCloudVideoSourceEvent
     */
    public QHLiveCloudVideoSourceEvent getCurrVideoSource() {
        String isp = QHLiveCloudConfig.getInstance().getIsp();
        if (TextUtils.isEmpty(isp)) {
            HostinLogger.e(QHLiveCloudConstant.TAG, "Error! createVideoSource fail, isp is null, maybe you invoke schedule first!");
            return null;
        }
        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            return mAgoraVideoSource;
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            // This throws a NullPointerException with this message if createHostInEngine was never
            // called or returned before assigning an engine.
            Objects.requireNonNull(mHostInEngine, "Error! createVideoSource failed, QHLiveCloudHostInEngine is null, please createHostInEngine first!");
            mZegoVideoSource = ((QHLiveCloudUseZego) mHostInEngine).getVideoSource();
            return mZegoVideoSource;
        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            // Unlike the other branches, this builds a new source object on every call instead of
            // returning a stored field.
            return new QHLiveCloudVideoSourceForWebrtc((QHLiveCloudUse360) mHostInEngine);
        }
        // A provider string that matches no branch falls back to the first provider's source
        // field.
        return mAgoraVideoSource;
    }

    public static String getVersion() {
        return VERSION;
    }

}
