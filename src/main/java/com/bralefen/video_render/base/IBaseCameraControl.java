/*
 * Declares how render items drive a live camera and its effects: opening, closing and switching
 * between front and back cameras, preview size, touch focus, zoom and flash, beauty, filter,
 * liquify and lighting settings, face and gesture detection, face effects, and where the effect
 * picture is laid out. A camera switch reports its end through ISwitchCamemaListener instead of a
 * return value, so callers that need the new camera wait for onSwitched.
 */
package com.bralefen.video_render.base;

import android.app.Activity;
import android.view.MotionEvent;

import com.bralefen.video_render.plugin.UseFaceUListener;
import com.bribenor.BaseRender;
import com.bribenor.FaceUBaseSurface;
import com.rendering.utils.EffectParams;

import java.util.Map;

/** The camera of the live and its effects, as the render items drive them. */
public interface IBaseCameraControl {
    /** Told when the camera switch has finished. */
    interface ISwitchCamemaListener {
        void onSwitched();
    }

    void openCamera(boolean isFront);

    void closeCamera();

    void switchCamera(ISwitchCamemaListener listener);

    boolean isFrontCamera();

    int getCameraPreviewWidth();

    int getCameraPreviewHeight();

    void setActivity(Activity activity);

    void setActivityRotation(int rotation);

    void onTouchEvent(MotionEvent motionEvent);

    void setFocusTouch(int x, int y, int width, int height);

    boolean isZoomSupported();

    int getMaxZoom();

    int getZoom();

    boolean setZoom(int zoom);

    boolean isSupportFlash();

    boolean isFlashOn();

    void turnOnFlash();

    void turnOffFlash();

    void enableEcoMode(boolean enabled);

    /**
     * Beauty comes in two forms: separate strengths with a map of extra named values and an effect
     * type, or the same settings bundled in one EffectParams.
     */
    void setBeauty(float smooth, float whiten, float reshape, float eye, float sharpen, Map<String, Float> params, int effectType);

    void setBeauty(EffectParams effectParams);

    void setBeautyProtect(boolean isBeautyProtect);

    void setFilter(int type, String path, float intensity);

    void setLiquifyShader(String liquifyShaderPath);

    void useRefine(boolean use);

    void setAwLighting(boolean enabled);

    void setAwLightingLevel(float value);

    void openEffect(String folder);

    void open3DFaceU(String modelPath, String licensePath);

    void setUseFaceUListener(UseFaceUListener listener);

    String getFuface();

    void setFaceFind(int detectorType, boolean join);

    void setGestureFind(boolean gestureFind);

    String getGesture(boolean join);

    /**
     * The caller passes the array in and the method fills it; the boolean result is the only other
     * outcome it gives back.
     */
    boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfo, boolean fakeAllowed);

    void showPelnotec(String path);

    void dismissPelnotec();

    void setPluginsDownloadFinished(boolean finished);

    void setEffectViewLayout(int left, int top, int width, int height);

    void setEffectSurfaceViewport(BaseRender.DisplayMode mode, int vpx, int vpy, int vpw, int vph);

    void updataBlurCallback();

    void destroy();
}
