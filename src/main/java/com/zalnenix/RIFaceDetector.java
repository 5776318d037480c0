/*
 * Runs face detection on camera frames in the background and caches the results by frame
 * timestamp. Each frame that reaches onBufferAvailable is queued as a task on a shared worker
 * thread (QHFaceAPIManager). On that thread, convertFrame shrinks the frame to a quarter size and
 * turns it to the sensor orientation, QhFaceApi detects faces in it, and storeFaces maps the
 * points back to the frame orientation and saves them. Callers read results through getFace2 and
 * getFaceInfo2. init4 must succeed before any frames are queued, and release3 stops new work.
 * initLock guards the manager reference, and facesLock guards the result cache shared between the
 * worker and the reader threads.
 */
package com.zalnenix;

import android.graphics.PointF;
import android.hardware.Camera;

import com.libyuv.LibYUV2;
import com.nativecore.utils.LogDebug;
import com.bribenor.FaceUBaseSurface;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

public class RIFaceDetector
        implements MPUtils.OnBufferAvailableListener
{
    private static final String TAG = "mediapipe.RIFaceDetector";
    /**
     * storeFaces keeps no more than this many results; once full, it reuses the oldest entry's
     * objects instead of allocating new ones.
     */
    private static final int DETECTED_FACE_CACHES_MAX = 3;
    /**
     * Guards faceManager, so that init4, onBufferAvailable, release3 and clearFaceQueue see a
     * consistent reference while they queue tasks.
     */
    private final Object initLock = new Object();
    private QHFaceAPIManager faceManager;

    /**
     * storeFaces, releaseDetector and clearFaces write facesList on the worker thread, while
     * getFace2 and getFaceInfo2 read it on caller threads, so every access holds this lock.
     */
    private final Object facesLock = new Object();
    /**
     * Ordered oldest to newest, because storeFaces appends and only ever removes index 0; the
     * forward scan in getFacesAt relies on this order.
     */
    private final ArrayList<FacesInfo> facesList = new ArrayList<>();
    /**
     * convertFrame sets this and the frame fields below, and storeFaces and rotatePoint read them
     * inside the same worker task, so they take no lock.
     */
    private long bufferTimestamp;
    private LibYUV2 yuvConverter;
    private byte[] yuvBuffer;
    private int detectWidth; // 图像帧检测的宽
    private int detectHeight; // 图像帧检测的高
    /**
     * Set to 1 for the front camera and 0 otherwise.
     */
    private int mirrorFlag;
    private int rotation;
    /**
     * The quarter-size frame dimensions in display orientation, swapped when rotation is 90 or
     * 270; stored points are expressed in this space.
     */
    private int frameWidth;
    private int frameHeight;
    private int sensorOrientation;

    /**
     * One cached detection result. It holds a single face slot, so at most one face per frame is
     * kept.
     */
    private static class FacesInfo
    {
        long ts;
        FaceUBaseSurface.FaceUFaceInfo[] faces;

        FacesInfo()
        {
            faces = new FaceUBaseSurface.FaceUFaceInfo[1];
            for (int i = 0; i < faces.length; i++)
            {
                faces[i] = new FaceUBaseSurface.FaceUFaceInfo();
                // All 95 points are allocated up front, so the later writes into mFacePoints never
                // meet a null.
                for (int j = 0; j < 95; j++)
                {
                    faces[i].mFacePoints[j] = new PointF();
                }
            }
        }
    }

    /**
     * Copies entries up to the shorter of the two arrays, field by field, into objects the caller
     * owns. The caller therefore never holds a cached object that storeFaces may later reuse. Each
     * dst element must be non-null, and missing points are allocated.
     */
    private void copyFaceInfos(FaceUBaseSurface.FaceUFaceInfo[] srcFaceInfos, FaceUBaseSurface.FaceUFaceInfo[] dstFaceInfos)
    {
        for (int i = 0; i < srcFaceInfos.length && i < dstFaceInfos.length; i++)
        {
            for (int j = 0; j < 95; j++)
            {
                if (dstFaceInfos[i].mFacePoints[j] == null)
                {
                    dstFaceInfos[i].mFacePoints[j] = new PointF();
                }
                dstFaceInfos[i].mFacePoints[j].x = srcFaceInfos[i].mFacePoints[j].x;
                dstFaceInfos[i].mFacePoints[j].y = srcFaceInfos[i].mFacePoints[j].y;
            }
            dstFaceInfos[i].mFaceDetWidth = srcFaceInfos[i].mFaceDetWidth;
            dstFaceInfos[i].mFaceDetHeight = srcFaceInfos[i].mFaceDetHeight;
            dstFaceInfos[i].mFrontCamera = srcFaceInfos[i].mFrontCamera;
            dstFaceInfos[i].mDetected = srcFaceInfos[i].mDetected;
            dstFaceInfos[i].mOpenMouth = srcFaceInfos[i].mOpenMouth;
            dstFaceInfos[i].mAngleX = srcFaceInfos[i].mAngleX;
            dstFaceInfos[i].mAngleY = srcFaceInfos[i].mAngleY;
            dstFaceInfos[i].mAngleZ = srcFaceInfos[i].mAngleZ;

            dstFaceInfos[i].isHeadLR = srcFaceInfos[i].isHeadLR;
            dstFaceInfos[i].isHeadUD = srcFaceInfos[i].isHeadUD;
            dstFaceInfos[i].isEyebrowUp = srcFaceInfos[i].isEyebrowUp;
            dstFaceInfos[i].isEyeBlink = srcFaceInfos[i].isEyeBlink;
        }
    }

    /**
     * Fills an entry that has no detected face with placeholder positions for seven landmark
     * indices; the other points keep their previous values. The landscape reference of 160x90 is
     * scaled to the entry's size; for example, a width of 320 gives wScale 2, so point 39 gets x =
     * 193.96.
     */
    private void resetFaceInfo(FaceUBaseSurface.FaceUFaceInfo faceInfo)
    {
        float wScale, hScale;
        switch (rotation)
        {
            case 0:
            case 180:
                wScale = faceInfo.mFaceDetWidth / 160.0f;
                hScale = faceInfo.mFaceDetHeight / 90.0f;

                faceInfo.mFacePoints[39].x = 96.98045f * wScale;
                faceInfo.mFacePoints[39].y = 36.768097f * hScale;

                faceInfo.mFacePoints[45].x = 90.18387f * wScale;
                faceInfo.mFacePoints[45].y = 36.525116f * hScale;

                faceInfo.mFacePoints[51].x = 80.76038f * wScale;
                faceInfo.mFacePoints[51].y = 36.355556f * hScale;

                faceInfo.mFacePoints[57].x = 73.83659f * wScale;
                faceInfo.mFacePoints[57].y = 36.46944f * hScale;

                faceInfo.mFacePoints[66].x = 90.85895f * wScale;
                faceInfo.mFacePoints[66].y = 44.215195f * hScale;

                faceInfo.mFacePoints[71].x = 80.53021f * wScale;
                faceInfo.mFacePoints[71].y = 44.147713f * hScale;

                faceInfo.mFacePoints[78].x = 85.84371f * wScale;
                faceInfo.mFacePoints[78].y = 50.88611f * hScale;
                break;
            // Any rotation other than 0 or 180 uses the portrait reference of 90x160.
            default: // case 90: case 270:
                wScale = faceInfo.mFaceDetWidth / 90.0f;
                hScale = faceInfo.mFaceDetHeight / 160.0f;

                faceInfo.mFacePoints[39].x = 56.663044f * wScale;
                faceInfo.mFacePoints[39].y = 74.875465f * hScale;

                faceInfo.mFacePoints[45].x = 49.538357f * wScale;
                faceInfo.mFacePoints[45].y = 74.72132f * hScale;

                faceInfo.mFacePoints[51].x = 38.892017f * wScale;
                faceInfo.mFacePoints[51].y = 74.61875f * hScale;

                faceInfo.mFacePoints[57].x = 31.77602f * wScale;
                faceInfo.mFacePoints[57].y = 74.484604f * hScale;

                faceInfo.mFacePoints[66].x = 49.886257f * wScale;
                faceInfo.mFacePoints[66].y = 84.35812f * hScale;

                faceInfo.mFacePoints[71].x = 38.576107f * wScale;
                faceInfo.mFacePoints[71].y = 84.14751f * hScale;

                faceInfo.mFacePoints[78].x = 44.18642f * wScale;
                faceInfo.mFacePoints[78].y = 91.90639f * hScale;
                break;
        }

        // 非前置摄像头时左右翻转关键点
        if (!faceInfo.mFrontCamera)
        {
            // Flips all 95 points, including the ones this method did not set above.
            for (PointF pt : faceInfo.mFacePoints)
            {
                pt.x = faceInfo.mFaceDetWidth - pt.x;
            }
        }

        faceInfo.mOpenMouth = false;
        faceInfo.mAngleX = faceInfo.mAngleY = faceInfo.mAngleZ = 0;

        faceInfo.isHeadLR = false;
        faceInfo.isHeadUD = false;
        faceInfo.isEyebrowUp = false;
        faceInfo.isEyeBlink = false;
    }

    /**
     * 在facesList中查找timestamp时刻或之后最接近该时刻的FacesInfo，
     * 当timestamp为负数或facesList中没有大于或等于timestamp的FacesInfo时返回facesList中最后一个FacesInfo的人脸信息。
     *
     * @param timestamp 匹配时刻
     * @param force     强制精确匹配，不使用最后一个FaceUFaceInfo对象
     * @return 匹配到的FaceUFaceInfo数组；facesList为空或强制精确匹配失败时返回null
     */
    private FaceUBaseSurface.FaceUFaceInfo[] getFacesAt(long timestamp, boolean force)
    {
        if (facesList.isEmpty())
        {
            return null;
        }
        else if (timestamp < 0)
        {
            return facesList.get(facesList.size() - 1).faces;
        }

        // Stops at the first entry whose ts is at or after timestamp. With ts values of 100, 133
        // and 166, a timestamp of 120 stops at 133; with force it returns null, since 133 is not
        // 120. A timestamp of 200 runs past the end and gives the newest entry, or null with
        // force. Callers must hold facesLock.
        int index;
        for (index = 0; index < facesList.size() && timestamp > facesList.get(index).ts; index++)
        {
        }

        if (index >= facesList.size())
        {
            if (force)
            {
                return null;
            }
            index = facesList.size() - 1;
        }
        else
        {
            if (force && facesList.get(index).ts != timestamp)
            {
                return null;
            }
        }

        return facesList.get(index).faces;
    }

    private void createConverter()
    {
        yuvConverter = new LibYUV2();
    }

    /**
     * Passed to buffer.getDetectingBuffer as the conversion callback and runs on the worker
     * thread. A negative return makes detectFaces skip the frame.
     */
    private int convertFrame(MPUtils.ImageBuffer buffer)
    {
        if (buffer == null)
        {
            LogDebug.e(TAG, "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error! (buffer == null)");
            return -1;
        }

        bufferTimestamp = buffer.timestamp;
        mirrorFlag = buffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0;
        sensorOrientation = MPUtils.getSensorOrientation(buffer);
        rotation = MPUtils.getRotation(buffer);

        int w, h;
        // The detection image is upright relative to the sensor. For example, a 1280x720 frame
        // with a sensor orientation of 90 gives a 180x320 detection size, and integer division
        // drops remainders.
        if (sensorOrientation == 90 || sensorOrientation == 270)
        {
            w = buffer.height / 4;
            h = buffer.width / 4;
        }
        else
        {
            w = buffer.width / 4;
            h = buffer.height / 4;
        }

        if (w != detectWidth || h != detectHeight)
        {
            detectWidth = w;
            detectHeight = h;
            // Sized at 1.5 bytes per pixel (a full luma plane plus half for chroma), so 180x320
            // needs 86400 bytes; it is reallocated only when the size changes.
            yuvBuffer = new byte[detectWidth * detectHeight * 3 / 2];
        }

        if (rotation == 90 || rotation == 270)
        {
            frameWidth = buffer.height / 4;
            frameHeight = buffer.width / 4;
        }
        else
        {
            frameWidth = buffer.width / 4;
            frameHeight = buffer.height / 4;
        }

        // Scales to a quarter size and rotates by the sensor orientation in one step, writing into
        // yuvBuffer; its result becomes this method's return value.
        int result = yuvConverter.scaleAndRotate(buffer.data, buffer.width, buffer.height, yuvBuffer, detectWidth, detectHeight, sensorOrientation);

        return result;
    }

    /**
     * The queued task for one frame. The frame is converted first, because faceDetectYUV reads
     * yuvBuffer and the detect size that convertFrame has just set.
     */
    private void detectFaces(MPUtils.DetectingBufferInterface buffer)
    {
        LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() in.");

        if (buffer.getDetectingBuffer(this::convertFrame) < 0)
        {
            LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() return.");
            return;
        }

        LogDebug.i(TAG, "onBufferAvailable.QhFaceApi.faceDetectYUV() in.");
        QhFaceInfo[] faces = QhFaceApi.faceDetectYUV(yuvBuffer, detectWidth, detectHeight, 0);
        LogDebug.i(TAG, "onBufferAvailable.QhFaceApi.faceDetectYUV() out, faces = " + (faces != null ? faces.hashCode() : 0));

        // A null result still stores an entry, marked as having no face, so lookups by this
        // frame's timestamp still succeed.
        storeFaces(faces);

        LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() out.");
    }

    /**
     * Runs on the worker thread after release3. Setting the detect size to zero makes the next
     * convertFrame reallocate yuvBuffer.
     */
    private void releaseDetector()
    {
        LogDebug.i(TAG, "release.AsyncQueueEvent() in.");
        if (yuvConverter != null)
        {
            yuvConverter.release();
            yuvConverter = null;
        }

        yuvBuffer = null;
        detectHeight = detectWidth = 0;
        synchronized (facesLock)
        {
            facesList.clear();
        }
        LogDebug.i(TAG, "release.AsyncQueueEvent() out.");
    }

    /**
     * Runs as a worker task so that it cannot interleave with a storeFaces already in progress.
     */
    private void clearFaces()
    {
        synchronized (facesLock)
        {
            facesList.clear();
        }
    }

    /**
     * Maps a point from the detection image into the frame orientation used by stored results. For
     * a back camera with rotation 0 and sensor 90, rotate = (0 - 90 + 360) % 360 = 270, so x = y
     * and y = detectWidth - x. A rotate value outside the four cases leaves ptOut unchanged.
     */
    private void rotatePoint(PointF ptIn, PointF ptOut)
    {
        int rotate = rotation; // 图像帧旋转角度
        if (mirrorFlag == 1)
        {
            // For a front camera, the rotation is reversed before the sensor angle is taken out;
            // for example, 90 becomes 270.
            rotate = (360 - rotate) % 360;
        }

        // 相对于检测图像方向的旋转角度
        rotate = (rotate - sensorOrientation + 360) % 360;
        switch (rotate)
        {
            case 90:
                ptOut.x = detectHeight - ptIn.y;
                ptOut.y = ptIn.x;
                break;
            case 180:
                ptOut.x = detectWidth - ptIn.x;
                ptOut.y = detectHeight - ptIn.y;
                break;
            case 270:
                ptOut.x = ptIn.y;
                ptOut.y = detectWidth - ptIn.x;
                break;
            case 0:
                ptOut.x = ptIn.x;
                ptOut.y = ptIn.y;
                break;
        }

        // For a front camera with rotation 90 and sensor 270, rotate becomes 0, so the only change
        // is this horizontal mirror across frameWidth.
        if (mirrorFlag == 1)
        {
            ptOut.x = frameWidth - ptOut.x;
        }

    }

    private void storeFaces(QhFaceInfo[] faces)
    {
        synchronized (facesLock)
        {
            FacesInfo facesInfo;
            // Below the cap, a new entry is added; at the cap, the oldest entry is removed and
            // refilled, so the list never grows past three entries.
            if (facesList.size() < DETECTED_FACE_CACHES_MAX)
            {
                facesInfo = new FacesInfo();
            }
            else
            {
                facesInfo = facesList.remove(0);
            }

            facesInfo.ts = bufferTimestamp;
            for (int i = 0; i < facesInfo.faces.length; i++)
            {
                FaceUBaseSurface.FaceUFaceInfo faceInfo = facesInfo.faces[i];
                faceInfo.mFaceDetWidth = frameWidth;
                faceInfo.mFaceDetHeight = frameHeight;
                faceInfo.mFrontCamera = mirrorFlag == 1;

                // The detector's faces beyond the single slot are dropped; a missing face gets
                // placeholder points.
                if (faces == null || i >= faces.length)
                {
                    faceInfo.mDetected = false;
                    resetFaceInfo(faceInfo);
                    continue;
                }
                faceInfo.mDetected = true;

                QhFaceInfo faceData = faces[i];
                PointF[] pointArray = faceData.getPointsArray();
                // A scratch point reused for every landmark. The detector must return no more than
                // 95 points, since mFacePoints holds 95.
                PointF inPt = new PointF();
                for (int j = 0; j < pointArray.length; j++)
                {
                    rotatePoint(pointArray[j], inPt);
                    faceInfo.mFacePoints[j].x = inPt.x;
                    faceInfo.mFacePoints[j].y = inPt.y;
                }

                faceInfo.mOpenMouth = faceData.isMouthOpen == 1;
                faceInfo.isHeadLR = faceData.isHeadLR == 1;
                faceInfo.isHeadUD = faceData.isHeadUD == 1;
                faceInfo.isEyebrowUp = faceData.isEyebrowUp == 1;
                faceInfo.isEyeBlink = faceData.isEyeBlink == 1;

                // The loop expects at least three angles here: X, Y and Z.
                float[] attrs_3D = faceData.attrs_3D;
                faceInfo.mAngleX = attrs_3D[0];
                faceInfo.mAngleY = attrs_3D[1];

                // 按检测图像方向校正z轴角度
                float angleZ = attrs_3D[2];
                faceInfo.mAngleZ = angleZ;
                // Sensor 90 adds π, 180 adds π/2, 270 leaves the angle unchanged and 0 subtracts
                // π/2; any other value keeps the raw angle.
                switch (sensorOrientation)
                {
                    case 90:
                        faceInfo.mAngleZ = (float) (angleZ + Math.PI);
                        break;
                    case 180:
                        faceInfo.mAngleZ = (float) (angleZ + Math.PI / 2);
                        break;
                    case 270:
                        break;
                    case 0:
                        faceInfo.mAngleZ = (float) (angleZ - Math.PI / 2);
                        break;
                }

                if (mirrorFlag == 1) /* front camera */
                {
                    // Java's % keeps the sign of the left operand, so a negative angle stays
                    // negative; for example, -0.5 stays -0.5.
                    faceInfo.mAngleZ = faceInfo.mAngleZ % (float) (Math.PI * 2);
                }
                else
                {
                    // For a back camera, the angle is reflected as π minus the angle. With sensor
                    // 90 and a raw angle of 0.2, the angle becomes 0.2 + π and then π - (0.2 + π)
                    // = -0.2.
                    faceInfo.mAngleZ = ((float) Math.PI - faceInfo.mAngleZ) % (float) (Math.PI * 2);
                }
            }
            // Appended last so that the list stays in newest-last order.
            facesList.add(facesInfo);
        }
    }

    /**
     * 获取指定时间戳上的人脸关键点数组
     *
     * @param timestamp 时间戳，timestamp为负数时取最新人脸信息。
     * @param faceIndex 编号
     * @param pt        外面创建，获取的人脸关键点，数组长度最大不能超过95
     * @return 获取成功时返回true，否则返回false
     */
    public boolean getFace2(long timestamp, int faceIndex, PointF[] pt)
    {
        synchronized (facesLock)
        {
            // Checked before any lookup. Every element of pt must be non-null, and only the first
            // pt.length points are copied.
            if (faceIndex < 0 || pt == null || pt.length > 95)
            {
                LogDebug.e(TAG, "getFace() error! (faceIndex < 0 || pt == null || pt.length > facesInfo[faceIndex].mFacePoints.length)");
                return false;
            }

            // This lookup is not forced, so a missing timestamp falls back to the next later or
            // the newest result.
            FaceUBaseSurface.FaceUFaceInfo[] faces = getFacesAt(timestamp, false);
            if (faces == null || faceIndex >= faces.length)
            {
                LogDebug.i(TAG, "getFace() false, (faces == null || faceIndex >= facesInfo.length)");
                return false;
            }

            FaceUBaseSurface.FaceUFaceInfo faceInfo = faces[faceIndex];
            if (!faceInfo.mDetected)
            {
                LogDebug.i(TAG, "getFace() false, (!faceInfo.mDetected)");
                return false;
            }

            for (int i = 0; i < pt.length; i++)
            {
                pt[i].x = faceInfo.mFacePoints[i].x;
                pt[i].y = faceInfo.mFacePoints[i].y;
            }

            return true;
        }
    }

    /**
     * Returns -1 when nothing is cached or a forced exact match fails, and 0 otherwise. The lock
     * is held through the copy, so storeFaces cannot rewrite the entry halfway through.
     */
    public int getFaceInfo2(long timestamp, FaceUBaseSurface.FaceUFaceInfo[] facesInfo, boolean force)
    {
        synchronized (facesLock)
        {
            FaceUBaseSurface.FaceUFaceInfo[] faces = getFacesAt(timestamp, force);
            if (faces == null)
            {
                LogDebug.i(TAG, "getFaceInfo(), (faces == null)");
                return -1;
            }

            copyFaceInfos(faces, facesInfo);

            return 0;
        }
    }

    /**
     * Returns 1 if already initialized, -1 if the shared manager could not be created, and 0 on
     * success.
     */
    public int init4(String path, boolean logEnable)
    {
        synchronized (initLock)
        {
            if (faceManager != null)
            {
                LogDebug.w(TAG, "init() warning! has inited.");
                return 1;
            }

            faceManager = QHFaceAPIManager.getInstance(path, logEnable);
            if (faceManager == null)
            {
                LogDebug.e(TAG, "init() error! (mFaceManager == null)");
                return -1;
            }

            // The converter is created on the worker thread, the same thread where convertFrame
            // and releaseDetector later use it.
            faceManager.AsyncQueueEvent(1, this::createConverter);
            return 0;
        }
    }

    @Override // MPUtils.OnBufferAvailableListener
    public void onBufferAvailable(MPUtils.DetectingBufferInterface buffer)
    {
        LogDebug.i(TAG, "onBufferAvailable() in.");
        synchronized (initLock)
        {
            if (faceManager != null)
            {
                // Frames that arrive before init4 or after release3 are ignored. Detection is
                // queued with tag 0, the same tag release3 passes when it clears pending work.
                faceManager.AsyncQueueClearEvent(0, () -> detectFaces(buffer));
            }
        }
        LogDebug.i(TAG, "onBufferAvailable() out.");
    }

    public void release3()
    {
        LogDebug.i(TAG, "release() in.");
        synchronized (initLock)
        {
            if (faceManager != null)
            {
                // 先清空待检测任务，再在检测线程中释放资源
                faceManager.AsyncQueueClearEvent(0, null);
                faceManager.AsyncQueueEvent(1, this::releaseDetector);
                // Only this detector's reference is cleared; the static manager instance and its
                // thread stay in place.
                faceManager = null;
            }
        }
        LogDebug.i(TAG, "release() out.");
    }

    public void clearFaceQueue()
    {
        synchronized (initLock)
        {
            if (faceManager != null)
            {
                // Uses the same tag-0 queue call as detection tasks.
                faceManager.AsyncQueueClearEvent(0, this::clearFaces);
            }
        }
    }

    public int getDetectorCount()
    {
        return 4;
    }

    /**
     * A single worker thread shared by the whole process, which owns the native detector's
     * lifecycle.
     */
    private static class QHFaceAPIManager
            extends BaseThreadEx // 采用这样的方式来定义，禁止通过外部直接调用
    {
        private static final String TAG = RIFaceDetector.TAG + ".QHFaceAPIManager";
        private static QHFaceAPIManager instance;
        private boolean initialized;

        /**
         * If initManager fails, instance stays null, so the next call tries again, and callers get
         * null.
         */
        protected static synchronized QHFaceAPIManager getInstance(String path, boolean logEnable)
        {
            if (instance == null)
            {
                QHFaceAPIManager manager = new QHFaceAPIManager();
                if (manager.initManager(path, logEnable) == 0)
                {
                    instance = manager;
                }
            }
            return instance;
        }

        /**
         * 禁止外部启动线程，线程只在initManager中启动。
         */
        @Override
        public int start()
        {
            return -1;
        }

        /**
         * 禁止外部释放线程，线程只在shutdown中释放。
         */
        @Override
        public void release()
        {
        }

        private int initManager(String path, boolean logEnable)
        {
            // The thread is started here, through the parent class, since the overridden start
            // refuses to start it.
            super.start();

            // initialized is read right after this call, so the check relies on SyncQueueEvent
            // having finished initDetector by the time it returns.
            SyncQueueEvent(1, () -> initDetector(logEnable, path));

            if(initialized)
            {
                return 0;
            }
            else
            {
                LogDebug.i(TAG, "init() error!");
                shutdown();
                return -1;
            }
        }

        private void initDetector(boolean logEnable, String path)
        {
            QhFaceApi.setLogable(logEnable);

            LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectInit() in.");
            // A non-negative result from qhFaceDetectInit counts as success.
            initialized = QhFaceApi.qhFaceDetectInit(path, 1) >= 0;
            LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectInit() out.");
        }

        private void destroyDetector()
        {
            // The guard means repeated shutdowns do not destroy the native detector twice.
            if (initialized)
            {
                LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectDestroy() in.");
                QhFaceApi.qhFaceDetectDestroy();
                LogDebug.i(TAG, "init() QhFaceApi.qhFaceDetectDestroy() out.");
                initialized = false;
            }
        }

        private void shutdown()
        {
            // The teardown runs on the worker thread before that thread is released.
            SyncQueueEvent(1, this::destroyDetector);
            super.release();
        }
    }
}
