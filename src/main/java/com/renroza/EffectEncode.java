/*
 * Connects an EGL window surface to a hardware-style encoder's input Surface, so frames rendered
 * with GL become encoder input, and runs a background thread that keeps calling the encoder's
 * encode() and reports errors through the video_cap_interf callback. init must come first: it
 * obtains or creates an EglCore, configures and starts the encoder, starts the thread, waits until
 * it runs, then builds the window surface and makes it current. Each frame is then presented with
 * swap_enc, using a timestamp from enc_time and set_time; set_eof ends the stream and release
 * stops the thread before freeing the surface and encoder. The encoder instance is shared between
 * the caller's thread and the encode thread.
 */
package com.renroza;

import android.view.Surface;

import com.didiglobal.booster.instrument.ShadowThread;
import com.hw.filter.BaseEncoder;
import com.hw.filter.CreateFactory;
import com.hw.gles.EglCore;
import com.hw.gles.WindowSurface;
import com.interf.video_cap_interf;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;

public class EffectEncode {
    private static final String TAG = "EffectEncode";

    private WindowSurface m_eglSurface = null;   // EGLSurface for render
    private BaseEncoder m_encode = null;         // encoder
    private Surface m_surface = null;
    private video_cap_interf m_inter = null;
    private EncEsThread m_thread = null;         // encode thread (include drain encoder); return data by callback
    private int m_nWidth = 0;
    private int m_nHeight = 0;
    private EglCore mEglCore = null;

    /**
     * Step added to a timestamp that does not exceed the previous one; see enc_time.
     */
    private static final long m_time_offset = 5000000;
    private long m_pri_time = -1;                // previous time
    private long m_enc_time = -1;                // current time

    /**
     * Returns -1 when the encoder gives no input surface; otherwise it returns makeCurrent's
     * result, so a negative value from init can come from this step.
     */
    private int createWindow(EglCore eglCore) {
        this.m_surface = m_encode.getInputSurface();
        if (this.m_surface != null) {
            m_eglSurface = new WindowSurface(eglCore, this.m_surface, false);
            if (this.m_eglSurface != null) {
                return this.m_eglSurface.makeCurrent();
            }
        }
        return -1;
    }

    /**
     * Encode loop that runs until join_enc sets the quit flag, the encoder reports end of stream,
     * or an interrupt arrives during its back-off sleep.
     */
    public class EncEsThread extends Thread {
        private volatile boolean m_bStart = false;
        private volatile boolean m_bIsQuit = false;
        BaseEncoder m_encode = null;
        video_cap_interf m_interf = null;
        private volatile boolean m_bIsEof = false;

        public EncEsThread(BaseEncoder encode, video_cap_interf inter) {
            super("\u200bcom.shader.EffectEncode$EncEsThread");
            this.m_encode = encode;
            this.m_interf = inter;
        }

        public boolean is_eof() {
            return m_bIsEof;
        }

        public boolean is_start() {
            return m_bStart;
        }

        public void join_enc() {
            m_bIsQuit = true;
        }

        @Override
        public void run() {
            int status = 0;

            m_bStart = true;
            while (!m_bIsQuit) {
                status = m_encode.encode();
                // A negative status is reported but does not stop the loop, so the same error may
                // be reported repeatedly.
                if (status < 0) {//error
                    if (m_interf != null) {
                        m_interf.onErr(status);
                    }
                } else if (status == 1) { // end of stream
                    m_bIsEof = true;
                    break;
                } else if (status == 3) { // encoder busy, retry later
                    try {
                        sleep(5);  // sleep for reduce CPU Occupy
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt here is how release wakes a sleeping thread, so leaving the
                        // loop is the intended way to stop.
                        break;
                    }
                }
            }
        }
    }

    public int adjust_bitrate(int br) {
        if (m_encode != null) {
            return m_encode.adjust_bitrate(br);
        }
        return -1;
    }

    public int enc_height() {
        return this.m_nHeight;
    }

    /**
     * Without set_time, the wall clock in milliseconds times 1,000,000 is returned with no
     * ordering check and m_pri_time is not updated. After set_time, m_enc_time never changes here,
     * so repeated calls keep returning the previous value plus the offset.
     */
    public long enc_time() {
        long encTime = m_enc_time;
        if (encTime == -1) {
            encTime = System.currentTimeMillis() * 1000 * 1000;
        } else {
            // Timestamps must strictly increase: a value not above the previous one is moved to
            // 5,000,000 past it (5 ms if units are ns). E.g. set_time(3) then enc_time twice
            // gives 3,000,000,000 then 3,005,000,000. Only the else branch updates m_pri_time.
            if (encTime <= m_pri_time) {
                encTime = m_pri_time + m_time_offset;
            }
            m_pri_time = encTime;
        }
        return encTime;
    }

    public int enc_width() {
        return this.m_nWidth;
    }

    public EglCore getEglCore() {
        return mEglCore;
    }

    /**
     * Asks the encoder again on each call and overwrites the cached m_surface.
     */
    public Surface getSurface() {
        if (m_encode == null) {
            return null;
        }
        m_surface = m_encode.getInputSurface();
        return m_surface;
    }

    public ByteBuffer get_vid_extra() {
        return (m_encode != null) ? m_encode.get_vid_extra() : null;
    }

    public int init(EglCore eglCore, video_cap_interf inter, int width, int height, int type, int profile, int iLevel) {
        this.mEglCore = eglCore;
        if (this.mEglCore == null) {
            this.mEglCore = new EglCore(null, 1);
            if (this.mEglCore == null) {
                return -1;
            }
        }

        this.m_nWidth = width;
        this.m_nHeight = height;

        int iRet = -1;
        // If the factory returns null, init returns -1 without starting a thread.
        this.m_encode = CreateFactory.get_encode(0, 0, 0);
        if (this.m_encode != null) {
            this.m_encode.tras_enc_param(width, height, type, profile, iLevel);
            this.m_encode.set_listen(inter);
            this.m_encode.start_record();
            iRet = m_encode.init();
            if (iRet >= 0) {
                m_thread = this.new EncEsThread(this.m_encode, inter);
                ShadowThread.setThreadName(m_thread, "\u200bcom.shader.EffectEncode");
                m_thread.start();
                // Busy-waits in 1 ms steps until run() has set its start flag, so the window is
                // only created once the encode loop is running. An interrupt abandons the wait but
                // still goes on to create the window.
                while (!m_thread.is_start()) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                return createWindow(mEglCore);
            }
        }
        return iRet;
    }

    public boolean is_enc_eof() {
        // Reports true before init, because there is no thread yet.
        return m_thread == null ? true : m_thread.is_eof();
    }

    public int make_ctx() {
        // Requires a successful init; before that there is no surface.
        return m_eglSurface.makeCurrent();
    }

    public int release() {
        if (m_thread != null) {
            try {
                // Sets the quit flag, interrupts to cut short a 5 ms sleep, then joins, so
                // encode() is no longer running when the encoder is released below.
                m_thread.join_enc();
                m_thread.interrupt();
                m_thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (m_eglSurface != null) {
            LogDebug.i(TAG, "mInputSurface hash " + m_eglSurface.hashCode());
            m_eglSurface.release();
            m_eglSurface = null;
        }

        if (m_encode != null) {
            m_encode.release();
            m_encode = null;
        }
        return 0;
    }

    public void set_eof() {
        if (this.m_encode != null) {
            this.m_encode.set_eof();
        }
    }

    public void set_time(long nS) {
        // Scales the argument by one million. From then on enc_time no longer uses the wall clock.
        this.m_enc_time = nS * 1000 * 1000;
    }

    /**
     * Passes the timestamp through unchanged, then swaps buffers to submit the rendered frame to
     * the encoder's input surface. The result is always 0.
     */
    public int swap_enc(long nS) {
        this.m_eglSurface.setPresentationTime(nS);
        this.m_eglSurface.swapBuffers();
        return 0;
    }
}
