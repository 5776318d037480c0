/*
 * Re-encodes a local video file into a new file with a bitmap logo composited over the picture,
 * either from the start or, in doAddLocalVideoWaterMarkV2, from a chosen fraction of playback
 * onward. A public call builds an STEntry player, a BaseRecord writer aimed at the destination
 * path, and a BaseGLRenderer whose GL thread opens a local encoder and a SurfaceTexture layer;
 * decoding of the source only starts once that texture exists. Each decoded frame arrives in
 * VidDraw, which renders the video and logo layers into the encoder; encoded video reaches the
 * recorder through a video_cap_interf and mixed AAC through mixer_cb. At end of input the encoder
 * is closed and cap_eof is signalled; the recorder's completion or error then runs release() and
 * notifies the listener once, and GL thread exit frees the layers and logo. One job's state lives
 * in instance fields, so each new call replaces the listener, logo and source path.
 */
package com.bralefen.localvideo.edit;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.bralefen.audio.MediaInfoQuery;
import com.bralefen.localvideo.edit.callback.OnLocalVideoWaterMarkStateListener;
import com.bralefen.localvideo.edit.tools.MagicIdxGen;
import com.bralefen.utils.LivingLog;
import com.interf.video_cap_interf;
import com.multiseg.entry.STEntry;
import com.multiseg.synth.STSynthInfo;
import com.multiseg.synth.STSynthListen;
import com.multiseg.synth.STSynthObj;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLThread;
import com.bribenor.BaseRender;
import com.bribenor.BitmapBaseSurface;
import com.bribenor.SurfaceTextureBaseSurface;
import com.utils.base.BaseAudMixer;
import com.utils.base.BaseRecord;
import com.utils.base.UrlAttr;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalVideoWaterMarkAdd {

    private static final boolean DEBUG = true;
    static final String TAG = "LocalVideoWaterMarkAdd";

    /**
     * Kept for SurfaceTextureCallback, which starts playback only after the GL texture is created,
     * so it must be stored before the GL event is queued.
     */
    private String srcPath;
    /**
     * Private return code of pri_begin_player; every path that returns it has already reported its
     * specific failure code to the listener.
     */
    private static final int FAIL_TYPE_NOT_DEAL_WITH = -111111;
    /**
     * These codes go out as the first argument of onFailed, with the underlying library return
     * value as the second; FAIL_TYPE_QUERY_ERROR reaches the listener the same way despite being
     * private.
     */
    public static final int FAIL_TYPE_CREATE_MANAGER = -1;
    public static final int FAIL_TYPE_FILE_NOT_EXISTS = -2;
    public static final int FAIL_TYPE_BEGIN_ERROR = -3;
    private static final int FAIL_TYPE_QUERY_ERROR = -4;
    public static final int FAIL_TYPE_CREATE_RECORD = -5;
    public static final int FAIL_TYPE_INIT_RENDER = -6;

    BaseGLRenderer mBaseGLRenderer;

    SurfaceTextureBaseSurface mSurfaceTextureBaseSurface;
    Bitmap mLogoBitmap;
    /**
     * Encoder type handed to openLocalEncode; it starts as s_codec_style, which is 0.
     */
    int mEncoderType = s_codec_style;
    OnLocalVideoWaterMarkStateListener mOnStateListener = null;
    /**
     * Index generated once per instance; it tags the synth object, the entry's begin call and the
     * surface binding, and SurfaceTextureCallback compares against it to decide which surface to
     * keep.
     */
    int m_main_magic_idx = MagicIdxGen.gen_magic();
    BaseRecord m_record = null;
    /**
     * Surface wrapping the main SurfaceTexture, kept so onQuerySurface can hand it to the entry
     * again and release() can free it.
     */
    private Surface m_surface = null;
    /**
     * Logo layer; the null check before creating it keeps each renderer from getting a second logo
     * layer.
     */
    BitmapBaseSurface mLogoBitmapBaseSurface = null;

    // 是否停止
    AtomicBoolean isStop = new AtomicBoolean(false);
    /**
     * Mono at 44100 Hz; the rate is used both for the AAC mixer in createManager and as the
     * recorder's capture rate in begin_record, so the two agree.
     */
    private static final int s_nChannels = 1;

    private static final int s_nAudSampleRt = 44100;
    private static final int s_aac_style = 1;
    private static final int s_codec_style = 0;

    /**
     * Runs as the GL thread exits: frees the video and logo layers through the renderer, then
     * recycles the logo bitmap. release() may already have recycled and nulled mLogoBitmap, so the
     * null and isRecycled checks stop a second recycle.
     */
    private BaseGLThread.BaseGLThreadListener mBaseGLThreadListener = new BaseGLThread.BaseGLThreadListener() {
        @Override
        public void onGLThreadExiting() {
            Log.d(TAG, "onGLThreadExiting: ");
            if (mSurfaceTextureBaseSurface != null) {
                mBaseGLRenderer.releaseBaseSurface(mSurfaceTextureBaseSurface);
                mSurfaceTextureBaseSurface = null;
            }
            if (mLogoBitmapBaseSurface != null) {
                mBaseGLRenderer.releaseBaseSurface(mLogoBitmapBaseSurface);
                mLogoBitmapBaseSurface = null;
            }

            if (mLogoBitmap != null) {
                if (!mLogoBitmap.isRecycled()) mLogoBitmap.recycle();
                mLogoBitmap = null;
            }
            Log.d(TAG, "onGLThreadExiting: end");
        }
    };

    STEntry m_entry = null;

    /**
     * Probes the file with MediaInfoQuery and builds its synth description, clamping the requested
     * range to the real duration; a failed probe reports FAIL_TYPE_QUERY_ERROR and returns null.
     */
    private STSynthInfo CreateMedia(String i_pUrl, int i_nRangeStart, int i_nRangeEnd) {
        MediaInfoQuery info = new MediaInfoQuery();
        int query_status = info.parse(i_pUrl);
        if (query_status < 0) {
            Log.d(TAG, "CreateMedia: mediainfo query fail " + i_pUrl);
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_QUERY_ERROR, query_status);
            }
            return null;
        }

        STSynthInfo media_info = new STSynthInfo();
        media_info.setUrl(i_pUrl);
        int nTmpMeidaDura = info.getDurationMs();
        // The end is capped at the file length: duration 10000 with a requested end of 20000 gives
        // an end of 10000.
        int nEndPt = i_nRangeEnd > nTmpMeidaDura ? nTmpMeidaDura : i_nRangeEnd;
        media_info.setRangeStart(i_nRangeStart);
        media_info.setRangeEnd(nEndPt);
        // A non-empty range sets its own length, e.g. start 1000, end 5000 gives 4000; an empty
        // range, such as the 0 to 0 pri_begin_player passes, falls back to the whole file length.
        if (nEndPt > i_nRangeStart) {
            media_info.setPresetDuration((nEndPt - i_nRangeStart));
        } else {
            media_info.setPresetDuration(nTmpMeidaDura);
        }
        return media_info;
    }

    /**
     * Creates the recorder with m_record_listen, fills its attribute block and starts it; a
     * negative result means init or begin failed.
     */
    private int begin_record(String i_pTrsDstUrl, int i_nCapWidth, int i_nCapHeight) {
        m_record = new BaseRecord();
        if (m_record != null) {
            if (m_record.init(m_record_listen) < 0) return -1;
            UrlAttr rec_att = new UrlAttr();
            UrlAttr.Url_Attr_Info att_info = rec_att.query_info();
            // The style and format codes below are fixed values passed through to BaseRecord
            // unchanged; only the output path, capture size and sample rate vary per call.
            att_info.m_pUrl = "capvideo";
            att_info.m_nMediaStyle = 5;
            att_info.m_nCapStyle = 4;
            att_info.m_rec_av_format = 9;
            att_info.m_nColorStyle = 3;
            att_info.m_nChannelsStyle = 0;
            att_info.m_nCapWidth = i_nCapWidth;
            att_info.m_nCapHeight = i_nCapHeight;
            att_info.m_nCapSampleRate = s_nAudSampleRt;
            att_info.m_pTrsDstUrl = i_pTrsDstUrl;
            return m_record.begin(1, rec_att);
        }
        return -1;
    }

    /**
     * Builds a fresh STEntry that reports frames and completion to m_ui_listen and mixed AAC to
     * mixer_cb; returns the negative init_aac_info status on failure.
     */
    private int createManager() {
        int nRet = 0;
        m_entry = new STEntry(0);
        m_entry.set_ui_synth_listen(m_ui_listen);
        // 15 frames per second, the same rate later passed to openLocalEncode.
        m_entry.setFrameRate(15);
        nRet = m_entry.init_aac_info(s_aac_style, s_nChannels, s_nAudSampleRt, mixer_cb);
        return nRet;
    }

    /**
     * Frees only the entry, leaving renderer, surface and recorder alone, unlike release().
     */
    private void end_player() {
        if (m_entry != null) {
            m_entry.release();
            m_entry = null;
        }
    }

    /**
     * Wraps the source file as the main, audio-mixed synth object under m_main_magic_idx and
     * starts the entry on it. Every failure path reports to the listener itself before returning
     * FAIL_TYPE_NOT_DEAL_WITH.
     */
    private int pri_begin_player(String i_pSynthUrl) {
        STSynthObj synth_obj = new STSynthObj();
        synth_obj.setMagicIdx(m_main_magic_idx);
        synth_obj.set_time_offset(0L);
        synth_obj.set_mainref(true);
        synth_obj.set_aud_mix(true);
        File file = new File(i_pSynthUrl);
        if (file.exists()) {
            // A 0 to 0 range makes CreateMedia use the whole file.
            STSynthInfo media_info = CreateMedia(i_pSynthUrl, 0, 0);
            if (media_info == null) {
                return FAIL_TYPE_NOT_DEAL_WITH;
            }
            media_info.setSynthStyle(1);
            media_info.setReverse(false);
            synth_obj.addMedia(media_info);

            // The synth object has to be added before begin, which selects it by the same magic
            // index.
            m_entry.addSynth(synth_obj);
            int nRet = m_entry.begin(m_main_magic_idx, 0);
            if (nRet < 0) {
                if (mOnStateListener != null) {
                    mOnStateListener.onFailed(FAIL_TYPE_BEGIN_ERROR, nRet);
                }
                return FAIL_TYPE_NOT_DEAL_WITH;
            }
            return nRet;
        }
        if (mOnStateListener != null) {
            mOnStateListener.onFailed(FAIL_TYPE_FILE_NOT_EXISTS, 0);
        }
        return FAIL_TYPE_NOT_DEAL_WITH;
    }

    /**
     * Frees every resource this job holds, in order: entry, renderer, surface, recorder, logo
     * bitmap; each field is nulled, so a second call does nothing.
     */
    private void release() {
        Log.d(TAG, "release: ");
        if (m_entry != null) {
            // The surface binding is cleared before the entry is released so the entry drops its
            // reference while the surface is still valid.
            m_entry.setSurface(m_main_magic_idx, null);
            m_entry.release();
            m_entry = null;
        }
        if (mBaseGLRenderer != null) {
            mBaseGLRenderer.release();
            mBaseGLRenderer = null;
        }
        if (m_surface != null) {
            m_surface.release();
            m_surface = null;
        }

        if (m_record != null) {
            m_record.release();
            m_record = null;
        }
        if (mLogoBitmap != null) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
    }

    /**
     * Final outcome of a job: both callbacks free everything through release() first, then notify
     * the listener and null it so no later callback can report the job again.
     */
    private BaseRecord.record_listen m_record_listen = new BaseRecord.record_listen() {
        @Override
        public void onRecordComplete() {
            Log.d(TAG, "onRecordComplete: ");

            release();
            if (mOnStateListener != null) {
                mOnStateListener.onSuccess();
                mOnStateListener = null;
            }
        }

        @Override
        public void onRecordErr(int i_nErrCode, int i_nErrSub) {
            Log.d(TAG, "onRecordErr: what = " + i_nErrCode + ",extra = " + i_nErrSub);
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_RECORD, i_nErrCode);
                mOnStateListener = null;
            }
        }
    };

    /**
     * Player callbacks; VidDraw drives rendering of each frame, and onQuerySurface and
     * onTotalComplete tie playback to the GL renderer.
     */
    public STSynthListen m_ui_listen = new STSynthListen() {
        @Override
        public int VidDraw(long time) {
            Log.d(TAG, "20170915 vodraw hash " + hashCode() + " pts " + time);
            // The frame time is scaled by 1,000,000 before rendering, so 40 becomes 40,000,000.
            mBaseGLRenderer.drawLocalBaseSurface(time * 1000 * 1000, true);
            return 0;
        }

        @Override
        public void VidRenderTime(long time) {
            Log.d(TAG, "VidPrerenderTime  prerendtime " + time);
        }

        @Override
        public void onPrepared(int i_nMagicIdx, int i_nSegIdx, int i_nChannel, int i_nAudSampRate) {
        }

        @Override
        public void onSegComplete(int i_nMagicIdx, int i_nSegIdx) {

        }

        // When all segments have played, the encoder close request runs as a renderer event rather
        // than on this callback's thread.
        @Override
        public void onTotalComplete(int i_nMagicIdx, int i_nSegIdx) {
            Log.d(TAG, "onTotalComplete: i_nMagicIdx = " + i_nMagicIdx);
            if (mBaseGLRenderer != null) {
                mBaseGLRenderer.AsyncQueueEvent(0, new Runnable() {
                    @Override
                    public void run() {
                        mBaseGLRenderer.requestCloseLocalEncode();
                    }
                });
            }
        }

        @Override
        public void onErr(int i_nMagicIdx, int i_nSegIdx, int i_nErrCode, int i_nErrSub) {
            Log.d(TAG, "onErr: i_nMagicIdx = " + i_nMagicIdx + ",i_nSegIdx = " + i_nSegIdx + ",what = " + i_nErrCode + ",extra = " + i_nErrSub);
        }

        @Override
        public void onInfo(int i_nMagicIdx, int i_nSegIdx, int i_nInfoCode, int i_nInfoSub) {
            // 68: reverse support info
            if (i_nInfoCode == 68) {
                String str_support_time = " MagicIdx " + i_nMagicIdx + " is support reverse " + i_nInfoSub;
                Log.d(TAG, "onInfo: " + str_support_time);
            }
        }

        // The entry asks for an output surface; it gets the surface saved from the main
        // SurfaceTexture, or null if none exists yet.
        @Override
        public void onQuerySurface(int i_nMagicIdx, int i_nSegIdx) {
            Log.d(TAG, "onQuerySurface: i_nMagicIdx = " + i_nMagicIdx + ",i_nSegIdx = " + i_nSegIdx);
            if (m_entry != null) {
                m_entry.setSurface(i_nMagicIdx, m_surface);
            }

        }

        @Override
        public void onRendVideoData(int i_nIdx, ByteBuffer i_pYUVData, int i_nWidth, int i_nHeight, int i_nPixFmt) {
            Log.d(TAG, "onRendVideoData: i_nIdx = " + i_nIdx + ",width = " + i_nWidth + ",height=" + i_nHeight + ",pixFmt = " + i_nPixFmt);

        }
    };
    /**
     * Receives encoded video from the local encoder in doAddLocalVideoWaterMark and its bitrate
     * overload, forwards it to the recorder, and reports progress.
     */
    private video_cap_interf mVideoCapInterf = new video_cap_interf() {
        @Override
        public int onCapEs(ByteBuffer i_pEs, int i_nSize, long i_pts, long i_dts, int i_nFlag) {
            Log.d(TAG, "onCapEs: i_nSize = " + i_nSize + ",i_pts=" + i_pts + ",i_dts=" + i_dts + ",i_nFlag=" + i_nFlag);
            if (m_record != null)
                m_record.onCapEs(i_pEs, i_nSize, i_pts, i_dts, i_nFlag);

            long lNow = System.currentTimeMillis();
            // Progress goes out at most once per 500 ms, and not after onEof sets isStop.
            // lastCallProgressTime starts at 0, so the first packet always reports; e.g. packets
            // at 1000, 1300 and 1600 ms report at 1000 and 1600.
            if (mOnStateListener != null && m_entry != null && !isStop.get() && (lNow - lastCallProgressTime) > 500) {
                int nCurPos = m_entry.getCurrentPosition();
                int duration = m_entry.getDuration();
                mOnStateListener.onProgress(duration, nCurPos);
                lastCallProgressTime = lNow;
            }
            return 0;
        }

        @Override
        public int onErr(int i_nSubErrCode) {
            Log.e(TAG, "capture video err  err " + i_nSubErrCode);
            return 0;
        }

        // End of encoded video: stops progress and AAC forwarding, closes the encoder on the GL
        // thread and tells the recorder its capture input has ended, which leads to
        // onRecordComplete or onRecordErr.
        @Override
        public int onEof() {
            isStop.set(true);
            Log.d(TAG, "onEof: ");
            if (mBaseGLRenderer != null) {
                mBaseGLRenderer.AsyncQueueEvent(0, new Runnable() {
                    @Override
                    public void run() {
                        mBaseGLRenderer.closeLocalEncode();
                    }
                });
            }
            if (m_record != null)
                m_record.cap_eof();
            return 0;
        }

        @Override
        public int onFlag(int i_nFlag) {
            return 0;
        }
    };

    /**
     * Wall-clock time of the last progress report, shared by both video callbacks.
     */
    long lastCallProgressTime = 0;
    /**
     * Receives mixed AAC from the entry and forwards the frames and the extra data buffer to the
     * recorder.
     */
    private BaseAudMixer.aud_mix_listen mixer_cb = new BaseAudMixer.aud_mix_listen() {
        @Override
        public int onCapAAC(ByteBuffer i_pBuf, int i_nLen, long i_pts, int i_nFlag) {
            // After onEof no more audio is written, so the recorder sees no AAC after cap_eof.
            if (isStop.get()) {
                Log.d(TAG, "onCapAAC: isStop");
                return 0;
            }
            if (m_record != null) {
                m_record.onCapAAC(i_pBuf, 0, i_nLen, i_pts, i_nFlag);
            }
            Log.d(TAG, "20170821 sync onCapAAC size " + i_nLen + " time " + i_pts + " i_nFlag " + i_nFlag);
            return 0;
        }

        @Override
        public int onErr(int i_nErrCode, int i_nErrSub) {
            Log.e(TAG, "err proc");
            return 0;
        }

        @Override
        public int onExtraReady(ByteBuffer i_pBuf, int i_nLen) {
            if (m_record != null) {
                m_record.set_extra(i_pBuf, i_nLen);
            }
            return 0;
        }

        @Override
        public int onComplete() {
            return 0;
        }
    };

    /**
     * Ties a SurfaceTexture layer to the entry: once the GL texture exists, it wraps it in a
     * Surface, binds it to the entry under mIndex and starts playback of srcPath.
     */
    class SurfaceTextureCallback implements SurfaceTextureBaseSurface.SurfaceTextureListener {
        private Surface mSurface;

        private int mIndex;

        SurfaceTextureCallback(int index) {
            mIndex = index;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            Log.d(TAG, "onFrameAvailable: ");
        }

        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            mSurface = new Surface(surfaceTexture);
            if (m_entry != null) {
                m_entry.setSurface(mIndex, mSurface);
            }
            // Only the main index's surface is kept in m_surface, where onQuerySurface and
            // release() use it.
            if (mIndex == m_main_magic_idx) {
                m_surface = mSurface;
            }
            // Playback starts here rather than in the public call, so the entry has a surface
            // before decoding begins.
            pri_begin_player(srcPath);
        }

        @Override
        public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {

        }

        /**
         * Unbinds the surface from the entry before releasing it; returning true is passed back to
         * SurfaceTextureBaseSurface as this method's result.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (m_entry != null) {
                m_entry.setSurface(mIndex, null);
            }
            mSurface.release();
            mSurface = null;
            return true;
        }
    }

    /**
     * Starts a job with the logo shown from the first frame at a fixed 2,000,000 bitrate. Steps
     * run in order and stop at the first failure: player, recorder, renderer; then the GL thread
     * opens the encoder and layers. Results arrive only through the listener.
     */
    public void doAddLocalVideoWaterMark(String srcPath, final String dstPath, final int dstWidth, final int dstHeight, Bitmap logoBitmap, final int bitmapX, final int bitmapY, OnLocalVideoWaterMarkStateListener onStateListener) {
        this.mOnStateListener = onStateListener;
        Log.d(TAG, "doAddLocalVideoWaterMark: ");
        isStop.set(false);
        Log.d(TAG, "doAddLocalVideoWaterMark: 1");
        // The instance owns the logo bitmap: a previous job's bitmap is recycled here, and the new
        // one is recycled by release() or on GL thread exit, so callers must not reuse it.
        if (mLogoBitmap != null) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
        this.mLogoBitmap = logoBitmap;
        this.srcPath = srcPath;
        int iRet = createManager();
        Log.d(TAG, "doAddLocalVideoWaterMark: 2");
        if (iRet < 0) {
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_MANAGER, iRet);
            }
            return;
        }
        // Failures from here on call release() before reporting, which also frees the entry
        // created above.
        iRet = begin_record(dstPath, dstWidth, dstHeight);
        Log.d(TAG, "doAddLocalVideoWaterMark: 3");
        if (iRet < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_RECORD, iRet);
            }
            return;
        }
        Log.d(TAG, "doAddLocalVideoWaterMark: 4");
        mBaseGLRenderer = new BaseGLRenderer();
        iRet = mBaseGLRenderer.init(true, mBaseGLThreadListener, null);
        if (iRet < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_INIT_RENDER, iRet);
            }
            return;
        }
        Log.d(TAG, "doAddLocalVideoWaterMark: 5");
        // Encoder and layers are set up as a GL thread event because they need that thread; the
        // player starts only later, once the SurfaceTexture callback fires.
        mBaseGLRenderer.AsyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                // 2,000,000 bits per second at 15 frames per second, matching the entry's frame
                // rate.
                mBaseGLRenderer.openLocalEncode(false, mVideoCapInterf, dstWidth, dstHeight, 2000000, 15, 1, mEncoderType);
                mSurfaceTextureBaseSurface = new SurfaceTextureBaseSurface();
                // The no-argument Handler binds to the looper of the thread running this event.
                mSurfaceTextureBaseSurface.init(new Handler(), new SurfaceTextureCallback(m_main_magic_idx));
                mBaseGLRenderer.addBaseRender(mSurfaceTextureBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), false);
                // The video layer covers the whole output frame, from (0, 0) to dstWidth by
                // dstHeight.
                mSurfaceTextureBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, 0, 0, dstWidth, dstHeight);
                if (mLogoBitmapBaseSurface == null && mLogoBitmap != null) {
                    mLogoBitmapBaseSurface = new BitmapBaseSurface();
                    mLogoBitmapBaseSurface.init(mLogoBitmap, false);
                    mBaseGLRenderer.addBaseRender(mLogoBitmapBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), true);
                    // The logo is drawn at its own pixel size: a 120 by 40 bitmap at (20, 20)
                    // covers x 20 to 140 and y 20 to 60.
                    mLogoBitmapBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, bitmapX, bitmapY, mLogoBitmap.getWidth(), mLogoBitmap.getHeight());
                }
            }
        });
        Log.d(TAG, "doAddLocalVideoWaterMark: end");
    }

    /**
     * Same job with a caller-given bitrate and a logo that appears only once playback reaches
     * bitmapStartProgress, a fraction of the duration. It uses its own video callback, which
     * checks progress and adds the logo layer once.
     */
    public void doAddLocalVideoWaterMarkV2(String srcPath, final String dstPath, final int dstWidth, final int dstHeight, final int bitrate, Bitmap logoBitmap, final int bitmapX, final int bitmapY, final float bitmapStartProgress, OnLocalVideoWaterMarkStateListener onStateListener) {
        this.mOnStateListener = onStateListener;
        Log.d(TAG, "doAddLocalVideoWaterMarkV2: ");
        isStop.set(false);
        Log.d(TAG, "doAddLocalVideoWaterMarkV2: 1");
        if (mLogoBitmap != null) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
        this.mLogoBitmap = logoBitmap;
        this.srcPath = srcPath;
        int iRet = createManager();
        Log.d(TAG, "doAddLocalVideoWaterMarkV2: 2");
        if (iRet < 0) {
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_MANAGER, iRet);
            }
            return;
        }
        iRet = begin_record(dstPath, dstWidth, dstHeight);
        Log.d(TAG, "doAddLocalVideoWaterMarkV2: 3");
        if (iRet < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_RECORD, iRet);
            }
            return;
        }
        Log.d(TAG, "doAddLocalVideoWaterMarkV2: 4");
        mBaseGLRenderer = new BaseGLRenderer();
        iRet = mBaseGLRenderer.init(true, mBaseGLThreadListener, null);
        if (iRet < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_INIT_RENDER, iRet);
            }
            return;
        }
        Log.d(TAG, "doAddLocalVideoWaterMarkV2: 5");
        mBaseGLRenderer.AsyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                // Per-job callback; waterAdd makes the logo request happen once even though
                // progress keeps passing the threshold.
                video_cap_interf mVideoCapInterf1 = new video_cap_interf() {
                    boolean waterAdd = false;

                    @Override
                    public int onCapEs(ByteBuffer i_pEs, int i_nSize, long i_pts, long i_dts, int i_nFlag) {
                        Log.d(TAG, "onCapEs: i_nSize = " + i_nSize + ",i_pts=" + i_pts + ",i_dts=" + i_dts + ",i_nFlag=" + i_nFlag);
                        if (m_record != null)
                            m_record.onCapEs(i_pEs, i_nSize, i_pts, i_dts, i_nFlag);
                        long lNow = System.currentTimeMillis();
                        // Progress here is checked every 100 ms so the logo appears close to the
                        // requested point.
                        if (mOnStateListener != null && m_entry != null && !isStop.get() && (lNow - lastCallProgressTime) > 100) {
                            int nCurPos = m_entry.getCurrentPosition();
                            int duration = m_entry.getDuration();
                            // Float division: position 5200 of 10000 gives 0.52. A zero duration
                            // yields NaN or Infinity instead of an exception; NaN fails the
                            // comparison below.
                            float progress = nCurPos * 1.0f / (duration * 1.0f);
                            LivingLog.debug(TAG, "nCurPos:" + nCurPos + ",duration:" + duration + ",progress:" + progress);
                            // A start value of 0 adds the logo at the first progress check;
                            // otherwise e.g. 0.5 triggers at 0.52.
                            if (!waterAdd && (bitmapStartProgress == 0 || progress >= bitmapStartProgress)) {
                                waterAdd = true;
                                //开启水印
                                if (mBaseGLRenderer != null) {
                                    // The layer is created as a GL thread event, since this
                                    // callback comes from the encoder.
                                    mBaseGLRenderer.AsyncQueueEvent(0, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLogoBitmapBaseSurface == null && mLogoBitmap != null) {
                                                LivingLog.debug(TAG, "开始添加水印啦-----------------------------------------");
                                                mLogoBitmapBaseSurface = new BitmapBaseSurface();
                                                mLogoBitmapBaseSurface.init(mLogoBitmap, false);
                                                mBaseGLRenderer.addBaseRender(mLogoBitmapBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), true);
                                                mLogoBitmapBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, bitmapX, bitmapY, mLogoBitmap.getWidth(), mLogoBitmap.getHeight());
                                            }
                                        }
                                    });
                                }
                            }
                            // Progress is still reported on every check whether or not the logo
                            // was just added.
                            mOnStateListener.onProgress(duration, nCurPos);
                            lastCallProgressTime = lNow;
                        }
                        return 0;
                    }

                    @Override
                    public int onErr(int i_nSubErrCode) {
                        Log.e(TAG, "capture video err  err " + i_nSubErrCode);
                        return 0;
                    }

                    @Override
                    public int onEof() {
                        isStop.set(true);
                        Log.d(TAG, "onEof: ");
                        if (mBaseGLRenderer != null) {
                            mBaseGLRenderer.AsyncQueueEvent(0, new Runnable() {
                                @Override
                                public void run() {
                                    mBaseGLRenderer.closeLocalEncode();
                                }
                            });
                        }
                        if (m_record != null)
                            m_record.cap_eof();
                        return 0;
                    }

                    @Override
                    public int onFlag(int i_nFlag) {
                        return 0;
                    }
                };
                // Unlike the other entry points, no logo layer is added here; the callback above
                // adds it later.
                mBaseGLRenderer.openLocalEncode(false, mVideoCapInterf1, dstWidth, dstHeight, bitrate, 15, 1, mEncoderType);
                mSurfaceTextureBaseSurface = new SurfaceTextureBaseSurface();
                mSurfaceTextureBaseSurface.init(new Handler(), new SurfaceTextureCallback(m_main_magic_idx));
                mBaseGLRenderer.addBaseRender(mSurfaceTextureBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), false);
                mSurfaceTextureBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, 0, 0, dstWidth, dstHeight);
            }
        });
        Log.d(TAG, "doAddLocalVideoWaterMarkV2: end");
    }

    /**
     * Replaces the listener; the doAdd calls also overwrite it, so set it after starting a job to
     * take effect.
     */
    public void setOnStateListener(OnLocalVideoWaterMarkStateListener listener) {
        this.mOnStateListener = listener;
    }

    /**
     * Same as the first doAddLocalVideoWaterMark except the encoder bitrate comes from the caller.
     */
    public void doAddLocalVideoWaterMark(String srcPath, final String dstPath, final int dstWidth, final int dstHeight, int bitrate, Bitmap logoBitmap, final int bitmapX, final int bitmapY, OnLocalVideoWaterMarkStateListener onStateListener) {
        this.mOnStateListener = onStateListener;
        Log.d(TAG, "doAddLocalVideoWaterMark: ");
        isStop.set(false);
        Log.d(TAG, "doAddLocalVideoWaterMark: 1");
        if (mLogoBitmap != null) {
            mLogoBitmap.recycle();
            mLogoBitmap = null;
        }
        this.mLogoBitmap = logoBitmap;
        this.srcPath = srcPath;
        int iRet = createManager();
        Log.d(TAG, "doAddLocalVideoWaterMark: 2");
        if (iRet < 0) {
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_MANAGER, iRet);
            }
            return;
        }
        iRet = begin_record(dstPath, dstWidth, dstHeight);
        Log.d(TAG, "doAddLocalVideoWaterMark: 3");
        if (iRet < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_CREATE_RECORD, iRet);
            }
            return;
        }
        Log.d(TAG, "doAddLocalVideoWaterMark: 4");
        mBaseGLRenderer = new BaseGLRenderer();
        iRet = mBaseGLRenderer.init(true, mBaseGLThreadListener, null);
        if (iRet < 0) {
            release();
            if (mOnStateListener != null) {
                mOnStateListener.onFailed(FAIL_TYPE_INIT_RENDER, iRet);
            }
            return;
        }
        Log.d(TAG, "doAddLocalVideoWaterMark: 5");
        mBaseGLRenderer.AsyncQueueEvent(0, new Runnable() {
            @Override
            public void run() {
                mBaseGLRenderer.openLocalEncode(false, mVideoCapInterf, dstWidth, dstHeight, bitrate, 15, 1, mEncoderType);
                mSurfaceTextureBaseSurface = new SurfaceTextureBaseSurface();
                mSurfaceTextureBaseSurface.init(new Handler(), new SurfaceTextureCallback(m_main_magic_idx));
                mBaseGLRenderer.addBaseRender(mSurfaceTextureBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), false);
                mSurfaceTextureBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, 0, 0, dstWidth, dstHeight);
                if (mLogoBitmapBaseSurface == null && mLogoBitmap != null) {
                    mLogoBitmapBaseSurface = new BitmapBaseSurface();
                    mLogoBitmapBaseSurface.init(mLogoBitmap, false);
                    mBaseGLRenderer.addBaseRender(mLogoBitmapBaseSurface, mBaseGLRenderer.getLocalBaseSurface(), true);
                    mLogoBitmapBaseSurface.setViewportOnTarget(mBaseGLRenderer.getLocalBaseSurface(), BaseRender.DisplayMode.FULL, bitmapX, bitmapY, mLogoBitmap.getWidth(), mLogoBitmap.getHeight());
                }
            }
        });
        Log.d(TAG, "doAddLocalVideoWaterMark: end");
    }
}
