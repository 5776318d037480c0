package com.qihoo.livecloud.hostin.hostinsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.hostin.sdk.livecloudrtc.GPWebRtcRendererView;
import com.qihoo.livecloud.hostin.sdk.recorder.beauty.QHHostinSurfaceView;

import io.agora.rtc.video.ViEAndroidGLES20;

/**
 * View factories that pick a renderer type matching the isp stored after scheduling.
 */
public class QHLiveCloudHostInUtils {

    /**
     * A convenient method to create the right Video Renderer View for you.
     *
     * @param activity the activity the view is created for
     * @return the renderer view, or null if activity is null
     */
    public static View CreateRendererView(Activity activity) {
        if (activity == null) {
            return null;
        }


        String isp = QHLiveCloudConfig.getInstance().getIsp();
        if (TextUtils.isEmpty(isp)) {
            throw new NullPointerException("isp is null, please first to schedule!");
        }

        View view = null;
        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            if (ViEAndroidGLES20.IsSupported(activity)) {
                view = new ViEAndroidGLES20(activity);
            } else {
                view = new SurfaceView(activity);
            }
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            view = new TextureView(activity);
        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            view = new GPWebRtcRendererView(activity);
        }

        // An isp other than the three known ones leaves view null, and this line then throws
        // NullPointerException.
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * 0x20000 is OpenGL ES 2.0 encoded as major version in the high 16 bits and minor version in
     * the low 16 bits.
     */
    private static boolean IsSupportedGLSurface(Context context) {

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info.reqGlEsVersion >= 0x20000;
    }

    /**
     * A convenient method to create the right Video Renderer View for you.
     *
     * @param activity the activity the view is created for
     * @param brandlessMode 是否使用自己的QHHostinSurfaceView, 目前只有Agora 可以使用自己的 Surface
     * @return the renderer view, or null if activity is null
     */
    public static View CreateRendererView(Activity activity, boolean brandlessMode) {
        if (activity == null) {
            return null;
        }

        String isp = QHLiveCloudConfig.getInstance().getIsp();
        if (TextUtils.isEmpty(isp)) {
            throw new NullPointerException("isp is null, please first to schedule!");
        }
        View view = null;
        if (isp.equals(QHLiveCloudConstant.ISP_AGORA)) {
            // brandlessMode takes precedence over the GLES support check, so a QHHostinSurfaceView
            // is returned even on devices where ViEAndroidGLES20 is not supported.
            if (brandlessMode) {
                view = new QHHostinSurfaceView(activity);
            } else if (ViEAndroidGLES20.IsSupported(activity)) {
                view = new ViEAndroidGLES20(activity);
            } else {
                view = new SurfaceView(activity);
            }
        } else if (isp.equals(QHLiveCloudConstant.ISP_ZEGO)) {
            view = new TextureView(activity);
        } else if (isp.equalsIgnoreCase(QHLiveCloudConstant.ISP_360LIVECLOUD)) {
            view = new GPWebRtcRendererView(activity);
        }

        view.setVisibility(View.VISIBLE);
        return view;
    }

}
