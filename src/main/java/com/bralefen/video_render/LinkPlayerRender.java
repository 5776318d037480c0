/*
 * Shows one remote host-in participant's video, identified by sn and uid in a RenderItemInfo, on a
 * Surface built from a SurfaceTexture, and forwards that engine's PCM audio frames to a callback.
 * Callers supply the stream with setRenderInfo and the target with setSurface. start then binds
 * the surface through setupRemoteVideo, and stop undoes it through removeRemoteVideo, with the
 * started flag guarding the removal. Replaced or destroyed surfaces and textures are released 2000
 * ms later on VideoRenderEngine.handler. Most other interface members are empty or return 0, -1,
 * false or null.
 */
package com.bralefen.video_render;

import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.List;
import java.util.Map;

/**
 * Also an audio frame callback: startRecordAudio registers this object with the engine, and frames
 * then arrive in onAudioFrame.
 */
public class LinkPlayerRender implements IVideoDoRenderItem ,
        QHHostinAudioFrameCallback {
    /**
     * Looked up on every call and not cached, so it can be null at any time. Each caller checks
     * for null and logs instead of throwing.
     */
    private QHLiveCloudHostInEngine getEngine() {
        return VideoRenderEngine.instance.getHostInEngine();
    }

    /**
     * Stream identity from setRenderInfo. It is null before the first call and after destroy, and
     * stop does nothing while it is null.
     */
    private RenderItemInfo renderInfo;
    private IVideoRenderItemCallback callback;
    /**
     * Set when setupRemoteVideo is attempted and reset if either engine call throws. It is cleared
     * by stop, so removeRemoteVideo runs at most once per setup.
     */
    private boolean started = false;

    /**
     * setSurface sets this field and surface together, with surface wrapping this texture. destroy
     * clears only surface.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    /**
     * The only setter for the callback that onAudioFrame forwards to. If it is null, frames are
     * logged and dropped.
     */
    public void setCallback(IVideoRenderItemCallback callback) {
        this.callback = callback;
    }

    /**
     * The reason is not used. start always calls startRemoteVideo(true), which first tears down
     * any running setup and then binds the current surface and renderInfo. Without both, it logs
     * and returns with started false.
     */
    @Override
    public void start(int reason) {
        LivingLog.logInfo("LinkPlayerRender", "start  sn=" + (renderInfo == null ? null : renderInfo.sn)
                + "  uid=" + (renderInfo == null ? null : renderInfo.uid) +"  Surface="+surface);
        startRemoteVideo(true);
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture,
                           int width, int height) {
        LivingLog.logInfo("LinkPlayerRender", "setSurface  mSurfaceTexture="
                + this.surfaceTexture + "  SurfaceTexture=" + surfaceTexture);
        // The same texture again returns early, so the current Surface is neither released nor
        // replaced.
        if (this.surfaceTexture == surfaceTexture) {
            return;
        }

        // The old Surface is released 2000 ms later on VideoRenderEngine.handler instead of now.
        // The one-slot array lets the Runnable drop its reference after releasing it, and any
        // error from release is printed and ignored.
        if (surface != null) {
            final Surface[] holder = new Surface[1];
            holder[0] = surface;
            VideoRenderEngine.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LivingLog.logInfo("LinkPlayerRender", "setSurface  delay destroy "
                            + " Surface=" + (holder));
                    try {
                        if (holder[0] != null) {
                            holder[0].release();
                            holder[0] = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }

        // For example, setSurface(A) then setSurface(B) schedules A's Surface for release 2000 ms
        // later and wraps B at once. A null texture leaves surface null, so a later
        // startRemoteVideo logs and returns. This method never rebinds on its own; start or
        // onSurfaceTextureSizeChanged must follow.
        if (surfaceTexture != null) {
            surface = new Surface(surfaceTexture);
        } else {
            surface = null;
        }

        this.surfaceTexture = surfaceTexture;
    }

    /**
     * With forceRestart, stop runs first and removes the previous setup only if started is set.
     * The engine, surface and renderInfo checks come after it, so a failed check after a forced
     * restart leaves nothing bound. Each check logs a new NullPointerException only to record a
     * stack trace, and then returns without throwing.
     */
    private void startRemoteVideo(boolean forceRestart) {
        if (forceRestart) {
            stop(STOP_TYPE_OTHER);
        }
        QHLiveCloudHostInEngine engine = getEngine();
        if (engine == null) {
            Log.e("LinkPlayerRender", "start getHostInEngine==null",
                    new NullPointerException("start"));
            return;
        }

        if (surface == null) {
            Log.e("LinkPlayerRender", "start mSurface==null",
                    new NullPointerException("start"));
            return;
        }

        if (renderInfo == null) {
            Log.e("LinkPlayerRender", "start mRenderInfo==null",
                    new NullPointerException("start"));
            return;
        }
        try {
            // started is set before the engine calls, so an exception from either call resets it
            // to false.
            started = true;
            // 设置输出函数
            engine.setupRemoteVideo(surface, 1, renderInfo.uid, renderInfo.sn);
            // 流模式
             engine.setRemoteVideoStreamType(renderInfo.uid, renderInfo.playVideoRemoteStreamType);
        } catch (Exception e) {
            Log.e("LinkPlayerRender", "START", e);
            started = false;
        }
    }

    /**
     * Returns unchanged when renderInfo is null, because removeRemoteVideo needs its sn and uid.
     * It also returns when nothing was started, so repeated stop calls are harmless. The reason
     * does not change the behavior.
     */
    @Override
    public void stop(int reason) {
        if(renderInfo==null){
            return;
        }
        LivingLog.logInfo("LinkPlayerRender", "stop  sn=" + renderInfo.sn
                + "  uid=" + renderInfo.uid+" stated="+started);
        if (!started) {
            return;
        }
        // Cleared before the engine call, so it stays false even if the engine is null or
        // removeRemoteVideo throws.
        started = false;
        try {
            QHLiveCloudHostInEngine engine = getEngine();
            if (engine == null) {
                Log.e("LinkPlayerRender", "stop getHostInEngine==null",
                        new NullPointerException("start"));
                return;
            }
            engine.removeRemoteVideo( renderInfo.sn, renderInfo.uid);
        } catch (Exception e) {
            Log.e("LinkPlayerRender", "removeRemoteVideo ", e);
        }
    }

    /**
     * Object's identity hash code, since this class does not override hashCode. It is fixed for
     * the object's lifetime but is not guaranteed unique among items.
     */
    @Override
    public int getID() {
        return hashCode();
    }

    /**
     * Only drops references: it neither removes the engine setup nor releases the Surface. Call
     * stop first, because once renderInfo is null, stop returns at once and removeRemoteVideo can
     * no longer run.
     */
    @Override
    public void destroy() {
        surface = null;
        renderInfo = null;
    }

    @Override
    public void changeLiveMode(int liveMode) {
    }

    @Override
    public void setLandMode(boolean isLandScape) {

    }

    /**
     * Rotation and real size are not tracked here, and all three queries return 0.
     */
    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public int getRealWidth() {
        return 0;
    }

    @Override
    public int getRealHeight() {
        return 0;
    }

    /**
     * Rebinds without a forced stop, so setupRemoteVideo is called again with the same surface
     * even while started is still true.
     */
    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        startRemoteVideo(false);
    }


    /**
     * Order of steps: schedule release of the given texture 2000 ms later, stop the remote video,
     * then call setSurface(null, 0, 0). That last call schedules release of the current Surface
     * and clears both fields. Nothing is released before returning true.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
        VideoRenderEngine.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LivingLog.logInfo("LinkPlayerRender",
                        "onSurfaceTextureDestroyed  delay destroy "
                                + " SurfaceTexture=" + (surfaceTexture));
                try {
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // setSurface(null) below has already cleared the field. So this block runs only if
                // the same texture was set again within the 2000 ms, and then it releases that new
                // Surface and the texture and clears both fields.
                if (surfaceTexture!=null&&surfaceTexture == LinkPlayerRender.this.surfaceTexture) {
                    try {
                        if (surface != null) {
                            surface.release();
                            surface = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        if (LinkPlayerRender.this.surfaceTexture != null) {
                            LinkPlayerRender.this.surfaceTexture.release();
                            LinkPlayerRender.this.surfaceTexture = null;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            }
        }, 2000);
        stop(-2);
        setSurface(null,0, 0);
        return true;
    }


    /**
     * A remote stream has no camera control, so this returns null. getMediaInformation and
     * getPlayingVideos also return null.
     */
    @Override
    public IBaseCameraControl getCameraControl() {
        return null;
    }

    /**
     * Duration and stream position are not known here and read as 0.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentStreamTime() {
        return 0;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return null;
    }

    /**
     * Pause, resume, seek, mute, loop range, end position, reverse, local video mute and
     * stopCamera all do nothing in this class.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void seekTo(long pos) {

    }

    @Override
    public void setMute(boolean mute) {

    }

    @Override
    public void setLoopInfo(long startPos, long endPos) {

    }

    @Override
    public void setEndPos(long endPos) {

    }

    @Override
    public void reversePlay(boolean inverse) {

    }

    @Override
    public void muteLocalVideoStream(boolean mute) {

    }

    @Override
    public void stopCamera() {

    }

    /**
     * Stops the running stream when the new info is null or differs in sn or uid, then stores the
     * new info without starting it, so start must follow. Example: current sn "a" and uid "1", new
     * sn "a" and uid "2". sn matches but uid differs, so stop runs. The first call, while
     * renderInfo is still null, never stops anything.
     */
    @Override
    public void setRenderInfo(RenderItemInfo info) {
        LivingLog.logInfo("LinkPlayerRender","setRenderInfo  info="+info);
        if(renderInfo!=null){
            if(info==null){
                stop(STOP_TYPE_OTHER);
            }else {
                if (!TextUtils.equals(renderInfo.sn, info.sn)) {
                    stop(STOP_TYPE_OTHER);
                }else if(!TextUtils.equals(renderInfo.uid,info.uid)){
                    stop(STOP_TYPE_OTHER);
                }
            }
        }

        renderInfo = info;
    }

    @Override
    public void setInBackground(boolean inBackground) {

    }

    @Override
    public boolean isInverse() {
        return false;
    }

    @Override
    public void enableAudioVolumeIndication(boolean enable) {

    }

    /**
     * Always -1, and enableAudioVolumeIndication does nothing.
     */
    @Override
    public int getAudioVolumeIndication() {
        return -1;
    }

    /**
     * Registers this object as the engine's audio frame callback, so frames reach onAudioFrame and
     * then the callback set through setCallback.
     */
    @Override
    public void startRecordAudio() {
        QHLiveCloudHostInEngine engine = getEngine();
        if (engine == null) {
            Log.e("LinkPlayerRender", "getHostInEngine==null",
                    new NullPointerException("startRecordAudio"));
            return;
        }
        engine.setAudioFrameCallback(this);
    }

    /**
     * Undoes startRecordAudio by clearing the engine's audio frame callback. An exception from the
     * engine is logged, not thrown.
     */
    @Override
    public void stopRecordAAC() {
        QHLiveCloudHostInEngine engine = getEngine();
        if (engine == null) {
            Log.e("LinkPlayerRender", "getHostIEngine==null",
                    new NullPointerException("stopRecordAAC"));
            return;
        }

        try {
            engine.setAudioFrameCallback(null);
        } catch (Exception e) {
            Log.e("LinkPlayerRender", "stopRecordAAC", e);
        }
    }

    /**
     * Called by the engine for each PCM frame after startRecordAudio. It logs the frame size and
     * format on every call, then passes data, sample rate, channel count and bit depth to the
     * byte-array onCapAudioPCM.
     */
    @Override
    public void onAudioFrame(byte[] audioFrameData, int sampleRate, int numOfChannels, int bitNumber) {
        LivingLog.logInfo("LinkPlayerRender", "onAudioFrame audioDatalen="+audioFrameData.length+" sampleRate="+sampleRate
                +" numOfChannels="+numOfChannels+" bitDepth="+bitNumber);
        if (callback != null) {
            callback.onCapAudioPCM(audioFrameData, sampleRate, numOfChannels, bitNumber);
        }
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }
}
