package com.bralefen.live;

import android.graphics.Bitmap;

import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.secretlive.SecretLiveBean;

/**
 * Control surface the live screen uses to drive the camera preview and stream, without depending
 * on a concrete fragment.
 */
public interface BaseCameraPreviewFragment {
    void stopPreview();

    void setFlashEnabled(boolean enabled);

    void setRelayInfo(LiveRelayInfo info);

    void dismissPanel();

    void setControlListener(LiveControlListener listener);

    void setStreamState(boolean streaming, boolean connected);

    long getDuration();

    void setFragmentControlListener(LiveFragment.OnControlListener listener);

    long getLiveId();

    int getCameraId();

    void switchCamera();

    void toggleBeauty();

    void close();

    void setSecretLiveInfo(SecretLiveBean bean);

    void setTitleAndTopic(String title, String topic);

    void resumeLive();

    void setPrivacy(boolean isPrivate, boolean b);

    void startLive(String liveId, String sn, boolean isPrivate);

    void onBlurStarted();

    void onBlurStoped();

    int getCameraFacing();

    void pauseLive();

    int getBeautyLevel();

    int getFlashMode();

    void setCoverBitmap(Bitmap bitmap);

    void setMicEnabled(boolean enabled);

    /** The microphone button follows the mute state; changed tells whether the user just switched it. */
    void updateMuteState(boolean micOn, boolean changed);

    /** Whether this phone's camera has a flash (the flash button shows only then). */
    void setFlashSupported(boolean supported);

    /** The camera is let go (the live went to the background); resumeLive opens it again. */
    void releaseCamera();

}
