/*
 * Defines a video item that draws into a SurfaceTexture. It takes stream details through
 * setRenderInfo and a drawing target through setSurface, and start and stop, each given an int
 * code, begin and end playback. It also declares playback control (pause, resume, seek, loop
 * range, reverse, mute), size and rotation queries, audio level and audio capture hooks, and
 * background state. LinkPlayerRender implements it for a remote host-in stream and leaves most of
 * these members empty.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;

import java.util.List;
import java.util.Map;

public interface IVideoDoRenderItem {
    void start(int type);
    void stop(int type);

    void destroy();

    // set video info
    void setRenderInfo(RenderItemInfo info);

    // set video surface
    void setSurface(SurfaceTexture surface, int width, int height);

    void onSurfaceTextureSizeChanged(int width, int height);

    // on surface destroyed
    boolean onSurfaceTextureDestroyed(SurfaceTexture surface);

    IBaseCameraControl getCameraControl();

    int getID();

    long getDuration();

    long getCurrentStreamTime();

    Map<String, Object> getMediaInformation();

    // player pause
    void pause();

    // resume play
    void resume();

    // seek to timestamp
    void seekTo(long pos);

    void setMute(boolean mute);

    boolean isInverse();

    void enableAudioVolumeIndication(boolean enable);

    int getAudioVolumeIndication();

    void startRecordAudio();

    void stopRecordAAC();

    void setInBackground(boolean bInBackground);

    List<SGPlayerInfoEx> getPlayingVideos();


    void setLoopInfo(long startPos, long endPos);

    void setEndPos(long endPos);

    void reversePlay(boolean reverse);

    void muteLocalVideoStream(boolean mute);

    void stopCamera();

    void changeLiveMode(int liveMode);

    void setLandMode(boolean isLandscape);

    int getRotate();

    int getRealWidth();

    int getRealHeight();


    /**
     * Reason codes named for why an item stops. Nothing in this interface checks them, and
     * LinkPlayerRender passes -2, which is outside this set, from its onSurfaceTextureDestroyed.
     */
    int STOP_TYPE_USER = 0;
    int STOP_TYPE_FINISH = 1;
    int STOP_TYPE_ERROR = 2;
    int STOP_TYPE_CALL = 3;
    int STOP_TYPE_SECRET = 4;
    int STOP_TYPE_OTHER = 5;
    int STOP_TYPE_CHANGED = 6;
}
