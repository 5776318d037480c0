/*
 * Runs a face tracker on its own worker thread, fed from a camera buffer source, and keeps the
 * last few results for lookup by timestamp. init3 starts the thread and builds the detector on it.
 * Each onBufferAvailable call queues detectFace, which copies the source's current buffer into a
 * private frame array, tracks faces and stores the result under mResultLock. getExpressionBytes
 * and getFaceInfoString read those results from any thread, and release stops the thread before
 * clearing them.
 */
package com.zalnenix;

import android.content.Context;
import android.hardware.Camera;

import com.welsatix.fu.FUFaceData;
import com.welsatix.fu.FUFaceDetector;
import com.welsatix.fu.FUFaceInfo;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;
import java.util.List;

import net.melraro.proto.ExpressionProto;
import net.melraro.proto.VectorProto;

public class FUFaceDetector2 implements MPUtils.OnBufferAvailableListener {
    private static final String TAG = "mediapipe.FUFaceDetector2";

    /**
     * mThreadLock guards mThread; the detector and frame fields below are set and read by tasks
     * run on that thread.
     */
    private final Object mThreadLock = new Object();
    private BaseThreadEx mThread = null;
    private FUFaceDetector mDetector = null;

    /**
     * The size and facing the detector was built for; copyDetectingBuffer rejects buffers that
     * differ.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private boolean mFrontCamera = false;

    /**
     * A private copy of the frame, so the source buffer is handed back before tracking runs.
     */
    private byte[] mFrameData = null;
    private int mRotation = 0;
    private long mTimestamp = 0;


    /**
     * One tracking result with the timestamp of its frame; when detected is false the tracker
     * found no face.
     */
    private static class FaceInfo {
        long timestamp = 0;
        boolean detected = false;
        FUFaceInfo faceInfo = new FUFaceInfo();
    }

    private final Object mResultLock = new Object();
    private final ArrayList<FaceInfo> mFaceInfos = new ArrayList<>();

    /**
     * The caller must hold mResultLock. A negative timestamp picks the newest entry; otherwise the
     * first entry at or after it is picked. With entries 100, 200 and 300, a request for 150 gives
     * 200, or null if an exact match is required; 350 falls back to 300, or null if exact. An
     * entry with no detected face yields null.
     */
    private FUFaceInfo findFaceInfo(long timestamp, boolean hasToBeExactlyInTimeline) {
        FaceInfo faceInfo = null;
        if (mFaceInfos.isEmpty()) {
            return null;
        }

        if (timestamp >= 0) {
            int index = 0;
            for (; index < mFaceInfos.size(); ++index) {
                FaceInfo f = mFaceInfos.get(index);
                if (timestamp > f.timestamp) {
                    continue;
                }

                break;
            }

            if (index >= mFaceInfos.size()) {
                if (hasToBeExactlyInTimeline) {
                    return null;
                } else {
                    index = mFaceInfos.size() - 1;
                }
            } else {
                if (hasToBeExactlyInTimeline) {
                    FaceInfo f = mFaceInfos.get(index);
                    if (f.timestamp != timestamp) {
                        return null;
                    }
                }
            }
            faceInfo = mFaceInfos.get(index);
        } else {
            faceInfo = mFaceInfos.get(mFaceInfos.size() - 1);
        }

        if (faceInfo.detected) {
            return faceInfo.faceInfo;
        }

        return null;
    }

    /**
     * Runs on the worker thread; on failure mDetector stays null, which init3 treats as an error.
     */
    private void initDetector(int imageWidth, int imageHeight
            , boolean frontCamera, Context context
            , String authData, byte [] ardata) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        // Width*height*3/2 bytes, so 640x480 gives 460800; copyDetectingBuffer copies exactly this
        // many, so each source buffer must be at least that long.
        mFrameData = new byte[mImageWidth * mImageHeight * 3 / 2];
        mFrontCamera = frontCamera;

        mDetector = new FUFaceDetector();
        int ret = mDetector.init(context, mImageWidth, mImageHeight, true, mFrontCamera, authData, ardata);
        if (ret != 0) {
            LogDebug.e(TAG, "init() error! (ret != MTUtils.ResOK)");
            mDetector = null;
            return;
        }
    }

    /**
     * Runs inside getDetectingBuffer while the source lends its buffer; it returns -1 for a null
     * buffer or one whose size or facing does not match, which makes detectFace skip tracking.
     */
    private int copyDetectingBuffer(MPUtils.ImageBuffer buffer) {
        if (buffer == null) {
            LogDebug.e(TAG, "onBufferAvailable.AsyncQueueClearEvent.getDetectingBuffer() error!"
                    + " (buffer == null)");
            return -1;
        }

        if (buffer.width != mImageWidth
                || buffer.height != mImageHeight
                || ((buffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) != mFrontCamera)) {
            LogDebug.e(TAG, "onBufferAvailable.AsyncQueueClearEvent"
                    + ".getDetectingBuffer() error!"
                    + " (buffer.imageWidth != mImageWidth"
                    + " || buffer.imageHeight != mImageHeight"
                    + " || (buffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)"
                    + " != mFrontCamera)");
            return -1;
        }

        mTimestamp = buffer.timestamp;

        // Round the sensor orientation to a multiple of 90 degrees, then turn it by 90 more.
        int rotation = buffer.sensorOrientation + 45;
        rotation /= 90;
        rotation *= 90;
        // For example 270 gives 315/90 = 3, then 270, then 0; 90 gives 180; 100 rounds to 90 and
        // gives 180.
        rotation = (rotation + 90) % 360;

        mRotation = rotation;
        System.arraycopy(buffer.data, 0, mFrameData, 0, mFrameData.length);
        return 0;
    }

    /**
     * Runs on the worker thread, queued by onBufferAvailable.
     */
    private void detectFace(MPUtils.DetectingBufferInterface database) {
        LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() in.");

        int nRet = database.getDetectingBuffer(buffer -> copyDetectingBuffer(buffer));
        if (nRet < 0) {
            LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() return.");
            return;
        }

        nRet = mDetector.trackFace(mFrameData, mImageWidth, mImageHeight
                , mRotation, mFrontCamera);

        synchronized (mResultLock) {
            FaceInfo face = null;
            // Keeps the results of the last 3 frames, as RIFaceDetector does, so a frame that is
            // still being rendered can be found by its timestamp; once 3 exist the oldest entry is
            // reused and the list stays in ascending timestamp order.
            if (mFaceInfos.size() < 3) {
                face = new FaceInfo();
            } else {
                face = mFaceInfos.remove(0);
                FUFaceInfo f = face.faceInfo;
                f.reset();
            }
            // Stamped with the copied buffer's timestamp, so lookups by render timestamp can find
            // it.
            face.timestamp = mTimestamp;
            // A trackFace result above 0 counts as a detection, and the tracker's face data is
            // read into the stored entry.
            if(nRet > 0) {
                face.detected = true;
                mDetector.getFaceInfo(face.faceInfo);
            } else {
                face.detected = false;
            }
            mFaceInfos.add(face);
        }

        LogDebug.i(TAG, "(onBufferAvailable.AsyncQueueClearEvent() out.");
    }

    /**
     * Runs on the worker thread, called from release.
     */
    private void releaseDetector() {
        if (mDetector != null) {
            mDetector.release();
            mDetector = null;
        }

        mImageWidth = 0;
        mImageHeight = 0;

        mFrameData = null;
    }

    /**
     * Returns the face expression data for the given buffer timestamp as protobuf bytes,
     * or null when no face is found.
     */
    public byte [] getExpressionBytes(long timestamp, boolean hasToBeExactlyInTimeline) {
        synchronized (mResultLock) {
            FUFaceInfo info = findFaceInfo(timestamp, hasToBeExactlyInTimeline);
            if (info == null) {
                return null;
            }

            List<FUFaceData> faceData = info.getFace_datas();
            if (faceData.isEmpty()) {
                return null;
            }

            // Only the first face is used. Its expressions form a repeated list, and when eye
            // rotation is present its first four values become x, y, z and w, so a non-empty list
            // must hold at least four.
            FUFaceData face = faceData.get(0);
            List<Float> expressions = face.getExpress();
            List<Float> eye = face.getEyeL_rotation();

            ExpressionProto.expression.Builder expressionBuilder =
                    ExpressionProto.expression.newBuilder();
            if (!expressions.isEmpty()) {
                for (float value : expressions) {
                    expressionBuilder.addExpressions(value);
                }
            }

            if (!eye.isEmpty()) {
                VectorProto.Vector.Builder vectorBuilder =
                        VectorProto.Vector.newBuilder();
                vectorBuilder.setX(eye.get(0));
                vectorBuilder.setY(eye.get(1));
                vectorBuilder.setZ(eye.get(2));
                vectorBuilder.setW(eye.get(3));
                expressionBuilder.setEyeRotate(vectorBuilder);
            }

            return expressionBuilder.build().toByteArray();
        }
    }

    /**
     * Returns the serialized face info for the given timestamp, or an empty string
     * when no face is found.
     */
    public String getFaceInfoString(long timestamp, boolean hasToBeExactlyInTimeline) {
        // Holding mResultLock keeps detectFace from reusing the entry while it is serialised.
        synchronized (mResultLock) {
            String result = "";
            FUFaceInfo info = findFaceInfo(timestamp, hasToBeExactlyInTimeline);
            if (info != null) {
                result = FUFaceInfo.serialInfo(info);
            }
            return result;
        }
    }

    public int init3(Context context, int imageWidth, int imageHeight
            , boolean frontCamera, String authData, byte [] ardata) {
        // Returns 1 when already started, -1 when the detector cannot be built (the thread is torn
        // down again), and 0 on success; initDetector runs on the new thread through
        // SyncQueueEvent, and mDetector is checked once that call returns.
        synchronized (mThreadLock) {
            if (mThread != null) {
                LogDebug.w(TAG, "init() warning! has inited.");
                return 1;
            }

            mThread = new BaseThreadEx();
            mThread.start();
            mThread.SyncQueueEvent(1, () -> {
                initDetector(imageWidth, imageHeight, frontCamera, context
                        , authData, ardata);
            });

            if (mDetector == null) {
                // release takes mThreadLock again while it is held here; Java monitors are
                // reentrant, so this does not block.
                release();
                return -1;
            }
            return 0;
        }
    }

    public void release() {
        // early release.
        synchronized (mThreadLock) {
            // Queues a null event through AsyncQueueClearEvent, runs releaseDetector on the worker
            // thread through SyncQueueEvent and then stops the thread; a second call finds mThread
            // null and only clears the results.
            if (mThread != null) {
                mThread.AsyncQueueClearEvent(0, null);
                mThread.SyncQueueEvent(1, () -> {
                    releaseDetector();
                });

                mThread.release();
                mThread = null;
            }
        }

        // late release.
        synchronized (mResultLock) {
            mFaceInfos.clear();
        }
    }

    @Override
    public void onBufferAvailable(MPUtils.DetectingBufferInterface database) {
        // Called by the buffer source after each swap, for example from
        // CameraSurfaceBaseSurface.runOnDraw; detection is queued, so this returns without
        // tracking, and nothing is queued before init3 or after release.
        synchronized (mThreadLock) {
            if (mThread != null) {
                mThread.AsyncQueueClearEvent(0, () -> {
                    detectFace(database);
                });
            }
        }
    }
}
