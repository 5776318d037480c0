/*
 * Wraps the static QhPelnotecApi calls that run detection on YUV frames and write an int-per-pixel
 * result. set_param must come first: it calls QhPelnotecApi.init once with the given descriptor
 * and allocates m_buf to width * height ints; until then both detect overloads refuse to run. One
 * detect writes into that shared m_buf using the stored size, the other into a caller buffer at a
 * caller size. release destroys the native side and drops m_buf. All public methods synchronize on
 * the instance, so detection, reconfiguring and releasing never overlap.
 */
package com.Pelnotec;

import android.graphics.Bitmap;

import com.nativecore.utils.LogDebug;
import com.qihoo.pelnotec.QhPelnotecApi;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

public class PelnotecDetect
{
    private static final String TAG = "PelnotecDetect";

    /**
     * Frame size set by set_param; it sizes m_buf and is passed to the buffer-owning detect.
     */
    private int m_pelnotecWidth  = 0;
    private int m_pelnotecHeight = 0;

    public static final int RESIZE_256 = 256;
    public static final int RESIZE_320 = 320;
    public static final int RESIZE_240 = 240;

    /**
     * MASK_SIZE and FEATHER_VALUE are static and mutable, so a change reaches every instance's
     * next detectYUV call.
     */
    public static int MASK_SIZE = RESIZE_320;
    public static float FEATHER_VALUE = 0.0f;

    /**
     * Allocated with IntBuffer.allocate, so it is array-backed and array() can hand its backing
     * int[] to the native call.
     */
    IntBuffer m_buf = null;
    // 是否已经初始化
    private boolean bIsInit = false;

    private boolean m_bIsSave = false;

    private void destroy()
    {
        QhPelnotecApi.destroy();
    }

    private void reset()
    {
        // Destroys the native side only when init succeeded, so a repeated release is
        // harmless.
        if (bIsInit) {
            destroy();
            bIsInit = false;
        }

    }


    //用于测试保存对应fabby图片
    private void saveTest(IntBuffer buf)
    {
        // Clearing the flag after writing limits the save to one frame each time it is set.
        if (m_bIsSave) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream("/mnt/sdcard/pelnotec.jpg");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Expects buf to be array-backed and to hold m_pelnotecWidth * m_pelnotecHeight pixels.
            Bitmap bitmap = Bitmap.createBitmap(buf.array(), m_pelnotecWidth, m_pelnotecHeight, Bitmap.Config.ARGB_8888);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            m_bIsSave = false;
        }
    }

    /**
     * yuvData 字节流形式的yuv数据
     * anglesOfRotation 当前图片旋转的角度
     */
    public synchronized IntBuffer detect(byte[] yuvData, long time, int anglesOfRotation, int shiftDetectNum)
    {
        if (!bIsInit) {
            LogDebug.e(TAG,"detect init is false");
            return null;
        }
        if (m_buf == null) {
            LogDebug.e(TAG,"detect buf is null");
            return null;
        }
        // 将旋转角度转换为检测接口使用的旋转编号
        int i_nImgRotate = 1;
        // Maps the angle to the native rotation code: 0 gives 0, 90 gives 3, 180 gives 2, and any
        // other value, such as 270, keeps the default 1.
        switch (anglesOfRotation) {
            case 0:
                i_nImgRotate = 0;
                break;
            case 90:
                i_nImgRotate = 3;
                break;
            case 180:
                i_nImgRotate = 2;
                break;
        }
        LogDebug.i(TAG,"i_nImgRotate " + anglesOfRotation);
        // time is subtracted from this, so callers must pass a System.currentTimeMillis timestamp.
        long detectTime = System.currentTimeMillis();
        QhPelnotecApi.detectYUV(yuvData, m_pelnotecWidth, m_pelnotecHeight, i_nImgRotate, RESIZE_240, m_buf.array(), MASK_SIZE, shiftDetectNum, FEATHER_VALUE);
        long detectTime2 = System.currentTimeMillis();
        LogDebug.e(TAG, "pelnotecDetect width "+ m_pelnotecWidth+" height "+m_pelnotecHeight + " compare time "+ (detectTime - time) +" detect time "+(detectTime2 - detectTime));

        // The same m_buf is returned on every call, so a later detect overwrites what the caller
        // holds, and set_param or release drops it.
        return m_buf;
    }

    /**
     * Synchronized like detect and set_param, so it waits for a detect in progress to finish.
     */
    public synchronized void release()
    {
        reset();
        m_buf = null;
    }

    public synchronized int set_param(String fd, int width, int height)
    {
        int ret = 0;
        // Non-positive sizes fail with -1 before any native or buffer state is touched.
        if (width <= 0 || height <= 0) {
            ret = -1;
        } else {
            if (!bIsInit) {
                // The flag is set only after init succeeds, so a later set_param retries a failed
                // init.
                ret = QhPelnotecApi.init(fd);
                if (ret < 0) {
                    return ret;
                }
                bIsInit = true;
            }

            // A fresh buffer is allocated on every successful call, even when the size is
            // unchanged; buffers returned earlier by detect are no longer filled.
            m_buf = null;
            m_pelnotecWidth = width;
            m_pelnotecHeight = height;
            m_buf = IntBuffer.allocate(width * height);
        }

        return ret;
    }

    /**
     * buf must be array-backed and large enough for cur_width * cur_height results; -1 only
     * reports missing init or a null buffer, and the native call's outcome is not checked.
     */
    public synchronized int detect(IntBuffer buf, int cur_width, int cur_height, byte[] yuvData, long time, int anglesOfRotation, int shiftDetectNum)
    {
        if (!bIsInit) {
            LogDebug.e(TAG,"detect init is false");
            return -1;
        }
        if (buf == null) {
            LogDebug.e(TAG,"detect buf is null");
            return -1;
        }
        // 将旋转角度转换为检测接口使用的旋转编号
        int i_nImgRotate = 1;
        switch (anglesOfRotation) {
            case 0:
                i_nImgRotate = 0;
                break;
            case 90:
                i_nImgRotate = 3;
                break;
            case 180:
                i_nImgRotate = 2;
                break;
        }
        LogDebug.i(TAG,"i_nImgRotate " + anglesOfRotation);
        long detectTime = System.currentTimeMillis();
        QhPelnotecApi.detectYUV(yuvData, cur_width, cur_height, i_nImgRotate, RESIZE_240, buf.array(), MASK_SIZE, shiftDetectNum, FEATHER_VALUE);
        long detectTime2 = System.currentTimeMillis();
        LogDebug.e(TAG, "pelnotecDetect width "+ cur_width+" height "+cur_height + " compare time "+ (detectTime - time) +" detect time "+(detectTime2 - detectTime));

        return 0;
    }
}
