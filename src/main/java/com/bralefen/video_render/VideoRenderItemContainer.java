// Stand-in for the player/camera behind a live widget: keeps the stream info, size, mute and
// play state the widget sets, and decodes nothing (no decoder or camera under it); started on a
// stream it reports playing as a player does: its size, info 2001 and one (empty) first frame.
package com.bralefen.video_render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;

import com.bralefen.audio.PlayerUtils;
import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.video_render.base.IBaseCameraControl;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoRenderItemContainer implements IVideoRenderItem {
    /** The player's info code for a stream that plays. */
    private static final int INFO_PLAYING = 2001;
    private final Context context;
    private IVideoRenderItemCallback callback;
    private LocalVideoSGPlayerRender.PlayListener playListener;
    private RenderItemInfo renderItemInfo;
    private int liveMode;
    private int videoWidth;
    private int videoHeight;
    private boolean mute;
    private boolean playing;
    private boolean paused;
    private boolean landMode;
    private boolean inBackground;
    private boolean reverse;
    private boolean recordingAudio;
    private boolean audioVolumeIndication;
    private long position;
    private long loopStart;
    private long loopEnd;
    private SurfaceTexture surfaceTexture;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public VideoRenderItemContainer(Context context) {
        this.context = context;
    }

    /** The screen the stream is shown in (a camera follows its rotation). */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public boolean changeLiveMode(int liveMode) {
        if (this.liveMode == liveMode) {
            return false;
        }
        this.liveMode = liveMode;
        return true;
    }

    @Override
    public void start(int type) {
        playing = renderItemInfo != null;
        paused = false;
        // The frame goes into the texture whether a callback is set or not, as a player's does.
        if (playing && surfaceTexture != null) {
            reportPlaying();
            postFrame(surfaceTexture);
        }
        // A local video (the short-video editor) starts at the given position.
        if (playing && playListener != null && renderItemInfo.renderType == RenderItemInfo.RenderType.LocalPlayerSG) {
            position = Math.max(0, type);
            playListener.onPrepared();
            playListener.onPlayStarted();
            playListener.onPlayingTimeChanged(position);
        }
    }

    /** Hears a local video's play events. */
    public void setListener(LocalVideoSGPlayerRender.PlayListener listener) {
        playListener = listener;
    }

    private void reportPlaying() {
        if (callback != null) {
            callback.onSizeChanged(videoWidth, videoHeight);
            callback.onInfo(INFO_PLAYING, 0);
        }
    }

    /** Hands the texture a frame as a native player's producer does, so its frame listener hears it. */
    private static void postFrame(SurfaceTexture texture) {
        try {
            Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
            post.setAccessible(true);
            post.invoke(null, new WeakReference<>(texture));
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            Surface surface = new Surface(texture);
            try {
                Canvas canvas = surface.lockCanvas(null);
                surface.unlockCanvasAndPost(canvas);
            } finally {
                surface.release();
            }
        }
    }

    @Override
    public void stop(int type) {
        playing = false;
        position = 0;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }

    @Override
    public void setCallback(IVideoRenderItemCallback callback) {
        this.callback = callback;
        // A player reports its size and playing state after its start, so a callback set just
        // after the start (the widget sets it once its surface is made) still hears them.
        if (playing && surfaceTexture != null) {
            reportPlaying();
        }
    }

    @Override
    public void setRenderInfo(RenderItemInfo info) {
        renderItemInfo = info;
        if (info == null) {
            playing = false;
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public int getID() {
        return System.identityHashCode(this);
    }

    /** No camera stands behind the container. */
    @Override
    public IBaseCameraControl getCameraControl() {
        return null;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentStreamTime() {
        return position;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        Map<String, Object> info = new HashMap<>();
        info.put("width", videoWidth);
        info.put("height", videoHeight);
        info.put("mute", mute);
        return info;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void seekTo(long pos) {
        position = Math.max(0, pos);
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    @Override
    public void reversePlay(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public void stopCamera() {
    }

    @Override
    public void setLandMode(boolean isLandscape) {
        landMode = isLandscape;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void attach(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void detach(SurfaceTexture surface) {
        if (surfaceTexture == surface) {
            surfaceTexture = null;
        }
        if (surface != null) {
            surface.release();
        }
    }

    @Override
    public void setLoopInfo(long startPos, long endPos) {
        loopStart = startPos;
        loopEnd = endPos;
    }

    @Override
    public void setEndPos(long endPos) {
        loopEnd = endPos;
    }

    @Override
    public void setInBackground(boolean bInBackground) {
        inBackground = bInBackground;
    }

    @Override
    public boolean isMatch(String sn) {
        return renderItemInfo != null && TextUtils.equals(renderItemInfo.sn, sn);
    }

    @Override
    public boolean isMatchUid(String uid) {
        return renderItemInfo != null && TextUtils.equals(renderItemInfo.uid, uid);
    }

    /** True when the info names the same stream (uid and sn) as the one set. */
    @Override
    public boolean equals(RenderItemInfo info) {
        if (renderItemInfo == null || info == null) {
            return renderItemInfo == info;
        }
        return TextUtils.equals(renderItemInfo.uid, info.uid) && TextUtils.equals(renderItemInfo.sn, info.sn);
    }

    @Override
    public RenderItemInfo getRenderItemInfo() {
        return renderItemInfo;
    }

    @Override
    public void enableAudioVolumeIndication(boolean enable) {
        audioVolumeIndication = enable;
    }

    @Override
    public int getAudioVolumeIndication() {
        return 0;
    }

    @Override
    public void startRecordAudio() {
        recordingAudio = true;
    }

    @Override
    public void stopRecordAAC() {
        recordingAudio = false;
    }

    /** A local video's clips, whole, as the player describes them (for the editor's synthesis). */
    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        List<SGPlayerInfoEx> videos = new ArrayList<>();
        if (renderItemInfo != null && renderItemInfo.renderType == RenderItemInfo.RenderType.LocalPlayerSG
                && renderItemInfo.videoList != null) {
            for (String path : renderItemInfo.videoList) {
                SGPlayerInfoEx video = PlayerUtils.buildPlayerInfo(path, 0, -1, reverse);
                if (video != null) {
                    videos.add(video);
                }
            }
        }
        return videos;
    }

    @Override
    public boolean isInverse() {
        return reverse;
    }

    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public int getRealWidth() {
        return videoWidth;
    }

    @Override
    public int getRealHeight() {
        return videoHeight;
    }
}
