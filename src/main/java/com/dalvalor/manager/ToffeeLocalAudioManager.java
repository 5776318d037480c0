/*
 * Captures microphone audio through a UIControl with voice effects applied, and passes the encoded
 * frames to an IToffeeAudioListener. prepareEffect creates the control, replays the saved scale,
 * tone, effect and headset flags into it, opens an "audioeffect" source and starts it.
 * startCapture then opens capture, and AAC frames, the start signal and extra data come back
 * through captureListener. Info codes 66 and 67 from controlListener call stopKtv and notify the
 * listener. Headset changes update headsetFlags, which is forwarded to a live control. release
 * drops the control and unregisters the headset receiver.
 */
package com.dalvalor.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.interf.audio_cap_interf;
import com.dalvalor.listener.IToffeeAudioListener;
import com.dalvalor.utils.ToffeeHeadSetReceiver;
import com.seldavel.UIControl;
import com.utils.base.UrlAttr;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ToffeeLocalAudioManager implements ToffeeHeadSetReceiver.HeadSetListener {

    private UIControl uiControl = null;
    /**
     * Passed both to create_ex and as the UrlAttr media style in prepareEffect, so the two always
     * match.
     */
    private int mediaStyle = 6;
    private int createFlag = 0;
    /**
     * Passed to open_audio_cap as its capture source argument.
     */
    private int captureSource = 1;

    /**
     * Static and rewritten by every startCapture: 44100 unless useSystemRate, in which case the
     * device output rate is used.
     */
    private static int sampleRate = 44100;
    // Effect parameters for modes 2 to 5, one row per mode
    private static final float[][] effectPresets = new float[4][5];
    /**
     * These statics are shared by all instances, so a new UIControl built by prepareEffect gets
     * the last values set through any instance.
     */
    private static int effectMode;
    private static float tone = 0;
    private static float scaleX = 0.6f;
    private static float scaleY = 0.6f;

    static {
        // Row 0 serves mode 2. applyEffect sends a row's five values to effect ids 6, 7, 5, 8 and
        // 9, in that order.
        effectPresets[0][0] = 0.2294f;
        effectPresets[0][1] = 0.7121f;
        effectPresets[0][2] = 0.1255f;
        effectPresets[0][3] = 0.7186f;
        effectPresets[0][4] = 0.4286f;

        effectPresets[1][0] = 0.8528f;
        effectPresets[1][1] = 0.842f;
        effectPresets[1][2] = 0.8528f;
        effectPresets[1][3] = 0.8571f;
        effectPresets[1][4] = 0.5f;

        effectPresets[2][0] = 0.842f;
        effectPresets[2][1] = 0.29f;
        effectPresets[2][2] = 0.6537f;
        effectPresets[2][3] = 0.6688f;
        effectPresets[2][4] = 0.4784f;

        effectPresets[3][0] = 0.2727f;
        effectPresets[3][1] = 0.5823f;
        effectPresets[3][2] = 0.5931f;
        effectPresets[3][3] = 0.5801f;
        effectPresets[3][4] = 0.5823f;
    }

    private IToffeeAudioListener listener = null;
    /**
     * Guards stopKtv, so a call while it is false does nothing.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Guards startCapture and stopCapture against opening or closing capture twice.
     */
    private AtomicBoolean capturing = new AtomicBoolean(false);
    private String currentUrl = null;
    /**
     * When true, capture uses the device's output rate and frames per buffer, and headset flag bit
     * 1 is set along with bit 0.
     */
    private boolean useSystemRate = false;
    /**
     * Set from the capture callback in onExtraReady and returned as-is by getExtraBuffer and
     * getExtraSize. Both stay null and 0 until that callback fires.
     */
    ByteBuffer extraBuffer;
    int extraSize = 0;

    private Context context = null;

    /**
     * Keeps the application context, which is used for the headset receiver singleton and for
     * AudioManager lookups. The registration made here is undone only by release.
     */
    public ToffeeLocalAudioManager(Context context) {
        new AtomicInteger(0);
        this.context = context.getApplicationContext();
        ToffeeHeadSetReceiver.getInstance(this.context).register();
        ToffeeHeadSetReceiver.getInstance(this.context).setListener(this);
        // Reads the current headset state once at construction; onHeadSetChanged keeps it in
        // headsetFlags, which prepareEffect applies to a new uiControl.
        ToffeeHeadSetReceiver.getInstance(this.context).updateHeadsetState();
    }

    /**
     * Only onCtrlInfo acts. The other callbacks are empty or return true.
     */
    private ControlInterf controlListener = new ControlInterf() {
        public void onCtrlPlayerOpen(SurfaceHolder holder) {

        }

        public void onCtrlPrepared() {
        }

        public void onCtrlVideoSizeChanged(int width, int height) {
        }

        public boolean onCtrlIsCanStart() {
            return true;
        }

        public void onCtrlSeekComplete() {
        }

        public void onCtrlSubtileInfo(int i, int j, int k, int type) {
        }

        public void onCtrlEditInfo(int i, int arg0, long arg1, long arg2) {
        }
        public void onCtrlBufferingUpdate(int percent) {
        }
        public void onCtrlCompletion() {
        }
        public boolean onCtrlError(int arg0, int arg1) {
            return true;
        }
        // For code 66 the listener hears onAudioPathChanged before stopKtv runs. For 67 stopKtv
        // runs first and then onFileReady. Every code returns true.
        public boolean onCtrlInfo(int what, int arg1) {
            switch (what) {
                case 66:
                    String error = " ktv ";
                    if (null != ToffeeLocalAudioManager.this.listener) {
                        ToffeeLocalAudioManager.this.listener.onAudioPathChanged(ToffeeLocalAudioManager.this.currentUrl);
                    }
                    ToffeeLocalAudioManager.this.stopKtv();
                    switch (arg1) {
                        case -1:
                            error += "io err";
                            break;
                        case -2:
                            error += "load err";
                            break;
                        case -3:
                            error += "decode err";
                            break;
                        case -4:
                            error += "render err";
                            break;
                        case -5:
                            error += "other err";
                            break;
                    }
                    break;
                case 67:
                    ToffeeLocalAudioManager.this.stopKtv();
                    if (null != ToffeeLocalAudioManager.this.listener) {
                        ToffeeLocalAudioManager.this.listener.onFileReady(ToffeeLocalAudioManager.this.currentUrl);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Reads the device property on API 17 and later. It falls back to 512 when the API is older,
     * the context is null, or the property is missing. Integer.parseInt throws
     * NumberFormatException on a non-numeric value.
     */
    private int getOutputFramesPerBuffer() {
        int SDKVersion = Build.VERSION.SDK_INT;
        String framesString = null;
        if (SDKVersion >= 17 && null != this.context) {
            AudioManager myAudioMgr = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            framesString = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }
        if (null == framesString) {
            framesString = "512";
        }
        return Integer.parseInt(framesString);
    }

    /**
     * Same fallback logic as getOutputFramesPerBuffer, with 44100 as the default.
     */
    private int getOutputSampleRate() {
        int SDKVersion = Build.VERSION.SDK_INT;
        String samplerateString = null;
        if (SDKVersion >= 17 && null != this.context) {
            AudioManager myAudioMgr = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            samplerateString = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        }
        if (null == samplerateString) {
            samplerateString = "44100";
        }
        return Integer.parseInt(samplerateString);
    }

    /**
     * Modes 0, 1 and 6 each send a single effect id with 0.0f. Modes 2 to 5 send row mode-2 of
     * effectPresets. For example, mode 3 sends 6→0.8528, 7→0.842, 5→0.8528, 8→0.8571 and 9→0.5.
     * Any other mode, or a null control, sends nothing.
     */
    private synchronized void applyEffect(int mode) {
        effectMode = 0;
        if (null != uiControl) {
            switch (mode) {
                case 0:
                    uiControl.audSetEffect(4, 0.0f);
                    break;
                case 1:
                    uiControl.audSetEffect(1, 0.0f);
                    break;
                case 2:
                    uiControl.audSetEffect(6, effectPresets[0][0]);
                    uiControl.audSetEffect(7, effectPresets[0][1]);
                    uiControl.audSetEffect(5, effectPresets[0][2]);
                    uiControl.audSetEffect(8, effectPresets[0][3]);
                    uiControl.audSetEffect(9, effectPresets[0][4]);
                    break;
                case 3:
                    uiControl.audSetEffect(6, effectPresets[1][0]);
                    uiControl.audSetEffect(7, effectPresets[1][1]);
                    uiControl.audSetEffect(5, effectPresets[1][2]);
                    uiControl.audSetEffect(8, effectPresets[1][3]);
                    uiControl.audSetEffect(9, effectPresets[1][4]);
                    break;
                case 4:
                    uiControl.audSetEffect(6, effectPresets[2][0]);
                    uiControl.audSetEffect(7, effectPresets[2][1]);
                    uiControl.audSetEffect(5, effectPresets[2][2]);
                    uiControl.audSetEffect(8, effectPresets[2][3]);
                    uiControl.audSetEffect(9, effectPresets[2][4]);
                    break;
                case 5:
                    uiControl.audSetEffect(6, effectPresets[3][0]);
                    uiControl.audSetEffect(7, effectPresets[3][1]);
                    uiControl.audSetEffect(5, effectPresets[3][2]);
                    uiControl.audSetEffect(8, effectPresets[3][3]);
                    uiControl.audSetEffect(9, effectPresets[3][4]);
                    break;
                case 6:
                    uiControl.audSetEffect(0, 0.0f);
                    break;
            }
        }
    }

    /**
     * Records scaleX and scaleY only when a control exists. Calls made with no control are lost
     * rather than saved for the next prepareEffect.
     */
    private void applyScale(float scalex, float scaley) {
        if (null != uiControl) {
            scaleX = scalex;
            scaleY = scaley;
            uiControl.audSetScale(scalex, scaley);
        }
    }

    /**
     * Stores the tone even with no control, so the next prepareEffect replays it.
     */
    private synchronized void applyTone(float value) {
        tone = value;
        if (null != uiControl) {
            uiControl.audSetTone(value);
        }
    }

    /**
     * Forwards AAC frames with their length, pts and end flag unchanged. An onErr with -1 becomes
     * onAudioStart, and other error numbers are dropped. Every callback returns 0.
     */
    private audio_cap_interf captureListener = new audio_cap_interf() {
        @Override
        public int onCapAAC(ByteBuffer byteBuffer, int length, long pts, int end_flag) {
            if (null != listener) {
                listener.onAudioData(byteBuffer, length, pts, end_flag);
            }
            return 0;
        }

        @Override
        public int onErr(int errorNo) {
            if (errorNo == -1) {
                if (null != listener) {
                    listener.onAudioStart();
                }
            }
            return 0;
        }

        @Override
        public int onExtraReady(ByteBuffer buffer, int size) {
            extraBuffer = buffer;
            extraSize = size;
            return 0;
        }
    };

    public ByteBuffer getExtraBuffer(){
        return extraBuffer;
    }

    public int getExtraSize(){
        return extraSize;
    }

    /**
     * Bit 0 marks a headset as on. Bit 1 is added only when useSystemRate is set. Unplugging
     * clears both bits with mask 3, so plugging in with useSystemRate gives 3 and unplugging gives
     * 0. The flags are kept even with no control, so prepareEffect can apply them later.
     */
    @Override
    public void onHeadSetChanged(boolean isHeadsetOn) {
        if (isHeadsetOn) {
            headsetFlags |= 1;
            if(this.useSystemRate){
                headsetFlags |= 1<<1;
            }
        }
        else {
            headsetFlags &=~(3);
        }
        if (null != uiControl) {
            uiControl.audSetFlag(headsetFlags);
        }
    }

    private Timer timer = null;
    private TimerTask timerTask = null;
    int headsetFlags = 0;

    /**
     * Only the first successful call does any work. The saved scale, tone and effect are applied
     * before create_ex, and playback starts only after capture_sync_wait returns 0 or more.
     * Returns -1 if create fails and -2 if the wait fails.
     */
    public int prepareEffect(float speed) {
        if (null == uiControl) {
            uiControl = new UIControl();
            uiControl.set_listen(controlListener);
            applyScale(scaleX, scaleY);
            applyTone(tone);
            applyEffect(effectMode);
            uiControl.audSetFlag(headsetFlags);
            // On failure the control is released and nulled, so the next prepareEffect or
            // startCapture builds a fresh one.
            if (0 != uiControl.create_ex(null, mediaStyle, createFlag)) {
                capturing.set(false);
                uiControl.release();
                uiControl = null;
                return -1;
            }
            UrlAttr urlAttr = new UrlAttr();
            UrlAttr.Url_Attr_Info urlAttrInfo = urlAttr.query_info();
            urlAttrInfo.m_nMediaStyle = mediaStyle;
            urlAttrInfo.m_pUrl = "audioeffect";
            urlAttrInfo.m_nSpeedTempo = 1000;
            // 1000 / speed is computed in float and truncated. Speed 1.0 gives 1000, 2.0 gives
            // 500, 0.5 gives 2000, and 0 gives Infinity, which casts to Integer.MAX_VALUE.
            urlAttrInfo.m_nSpeedDenominator = (int) (1000 / speed);
            urlAttr.Invalid();
            uiControl.setDataSource(urlAttr.getUrl(), urlAttr.getAttr(), urlAttr.getStartTime());
            uiControl.prepareAsync();
            if (uiControl.capture_sync_wait() >= 0) {
                uiControl.start();
            } else {
                // If the wait fails, the listener gets onAudioEnd and the control is released,
                // leaving the instance ready to retry.
                capturing.set(false);
                if (null != this.listener) {
                    this.listener.onAudioEnd();
                }
                uiControl.release();
                uiControl = null;
                return -2;
            }
        }
        return 0;
    }

    /**
     * With no control, it calls prepareEffect and returns that call's -1 or -2. With a control
     * that is already capturing, it returns 0 without reopening. A control that exists but is not
     * capturing is reopened. Returns -3 if open_audio_cap is negative.
     */
    public int startCapture(float speed) {
        int ret = 0;
        if (null == uiControl) {
            ret = prepareEffect(speed);
            if (0 != ret) {
                return ret;
            }
        } else {
            if (this.capturing.get()) {
                return 0;
            }
        }
        this.capturing.set(true);
        // Used as frames per buffer unless useSystemRate replaces it with the device value.
        int frame_per_buffer = 960;
        if (useSystemRate) {
            sampleRate = this.getOutputSampleRate();
            frame_per_buffer = this.getOutputFramesPerBuffer();
        } else {
            sampleRate = 44100;
        }
        if (this.uiControl.open_audio_cap(useSystemRate?false:true, this.captureListener, captureSource, 1, sampleRate, 1, 44100, frame_per_buffer) < 0) {
            this.capturing.set(false);
            return -3;
        }
        return 0;
    }

    /**
     * Returns 0 either way. It clears capturing even when there is no control, so a later
     * startCapture opens capture again.
     */
    public int stopCapture() {
        if (!this.capturing.get()) {
            return 0;
        }
        this.capturing.set(false);
        if (null != uiControl) {
            uiControl.close_audio_cap();
        }
        return 0;
    }

    private void stopTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Returns 0 at once unless running is set. Otherwise it cancels timers, clears running and
     * ends the session on the control.
     */
    public int stopKtv() {
        if (this.running.get() == false) {
            return 0;
        }
        stopTimers();
        this.running.set(false);
        if (null != uiControl) {
            uiControl.endKTV();
        }
        return 0;
    }

    /**
     * After this, headset changes no longer reach headsetFlags. A later startCapture would still
     * build a new control through prepareEffect.
     */
    public int release() {
        if (null != uiControl) {
            uiControl.release();
            uiControl = null;
        }
        ToffeeHeadSetReceiver.getInstance(this.context).setListener(null);
        ToffeeHeadSetReceiver.getInstance(this.context).unregister();
        return 0;
    }

    /**
     * May be null, since every callback checks it before use.
     */
    public void setListener(IToffeeAudioListener listener) {
        this.listener = listener;
    }

}
