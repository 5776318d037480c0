/*
 * Defines a render item that is attached to and detached from a SurfaceTexture and reports events
 * to an IVideoRenderItemCallback set through setCallback. It repeats most of IVideoDoRenderItem's
 * playback, size and audio members. It adds isMatch, isMatchUid and equals(RenderItemInfo) to test
 * whether the item belongs to a given sn, uid or info, and getRenderItemInfo to read that info
 * back.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;

import java.util.List;
import java.util.Map;

public interface IVideoRenderItem {
    boolean changeLiveMode(int liveMode);
    void start(int type);
    void stop(int type);

    void setCallback(IVideoRenderItemCallback callback);

    void setRenderInfo(RenderItemInfo info);

    void setVideoSize(int width, int height);
    void onSurfaceTextureSizeChanged(int width, int height);

    int getID();

    IBaseCameraControl getCameraControl();

    long getDuration();

    long getCurrentStreamTime();

    Map<String, Object> getMediaInformation();

    void pause();

    void resume();

    void seekTo(long pos);

    void setMute(boolean mute);

    void reversePlay(boolean reverse);

    void stopCamera();

    void setLandMode(boolean isLandscape);

    int getVideoWidth();
    int getVideoHeight();

    /**
     * attach and detach fill the roles that setSurface and onSurfaceTextureDestroyed have in
     * IVideoDoRenderItem.
     */
    void attach(SurfaceTexture surface, int width, int height);
    void detach(SurfaceTexture surface);

    void setLoopInfo(long startPos, long endPos);

    void setEndPos(long endPos);

    void setInBackground(boolean bInBackground);

    boolean isMatch(String sn);
    boolean isMatchUid(String uid);

    /**
     * This overloads equals for RenderItemInfo and does not override Object.equals. A call whose
     * argument is typed as Object resolves to Object.equals instead.
     */
    boolean equals(RenderItemInfo info);
    RenderItemInfo getRenderItemInfo();

    void enableAudioVolumeIndication(boolean enable);
    int getAudioVolumeIndication();

    void startRecordAudio();
    void stopRecordAAC();

    List<SGPlayerInfoEx> getPlayingVideos();

    boolean isInverse();

    int getRotate();

    int getRealWidth();
    int getRealHeight();
}
