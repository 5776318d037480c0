/*
 * Renders a chroma-key pass over the first source texture, picking a face-aware filter or a plain
 * one once, at GL setup, by whether a face listener was supplied. When that listener exists, each
 * frame first asks it for face info and gives the filter the horizontal span of the detected face
 * in canvas pixels, or zero when no face is found. The public setters forward key settings to the
 * main filter and only act on the render's work thread. Source size changes are forwarded to the
 * filter as they arrive.
 */
package com.bribenor;

import android.graphics.PointF;

import com.nativecore.utils.LogDebug;
import com.bribenor.BaseFilter.ARChromaKeyFilter;
import com.bribenor.BaseFilter.ChromaKeyFilter;

public class ChromaKeyBaseRender extends SquareTexturesBaseRender {

    private final static String TAG = "BaseRender.ChromaKeyBaseRender";

    /**
     * Sets the size of the face-info array, although per-frame code reads only index 0.
     */
    private final static int MAX_FACE_NUMBER = 1;

    private FaceUBaseSurface.FaceUBaseSurfaceListener mListener;
    /**
     * Entries are allocated only when a listener is given and stay null otherwise, so every read
     * of them sits behind a listener check.
     */
    private FaceUBaseSurface.FaceUFaceInfo[] mFaceUFaceInfos = new FaceUBaseSurface.FaceUFaceInfo[MAX_FACE_NUMBER];

    public ChromaKeyBaseRender(FaceUBaseSurface.FaceUBaseSurfaceListener listener) {
        mListener = listener;
        if (mListener != null) {
            for (int i = 0; i < mFaceUFaceInfos.length; ++i) {
                FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo = new FaceUBaseSurface.FaceUFaceInfo();
                // Every face point is allocated here once, so per-frame reads of mFacePoints never
                // meet a null entry and no PointF is created per frame.
                for (int j = 0; j < faceUFaceInfo.mFacePoints.length; ++j)
                    faceUFaceInfo.mFacePoints[j] = new PointF();
                mFaceUFaceInfos[i] = faceUFaceInfo;
            }
        }
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources) {
        // Without a first source there is no texture type to build the filter from, so setup fails
        // with -1 before the filter group is touched.
        if (sources == null || sources.length < 1 || sources[0] == null) {
            LogDebug.e(TAG, "onConfigGLResource() error! " +
                    "(sources == null || sources.length < 1 || sources[0] == null)");
            return -1;
        }
        // The filter kind is fixed here by the listener's presence, and preDrawTargetSurface casts
        // to ARChromaKeyFilter under the same test, so the two checks must stay in step.
        if (mListener != null)
            mBaseFilterGroup.addBaseFilter(new ARChromaKeyFilter(sources[0].getTextureType()));
        else
            mBaseFilterGroup.addBaseFilter(new ChromaKeyFilter(sources[0].getTextureType()));
        return super.onConfigGLResource(sources);
    }

    @Override
    protected void preDrawTargetSurface(long pts) {
        super.preDrawTargetSurface(pts);
        if (mListener != null) {
            ARChromaKeyFilter arChromaKeyFilter = (ARChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
            // A negative result or no detection sends control to the else branch, which resets the
            // span to 0,0 so a span from an earlier frame is not kept.
            if (mListener.onGetFaceInfo(mFaceUFaceInfos, pts) >= 0 && mFaceUFaceInfos[0].mDetected) {
                PointF leftPointF;
                PointF rightPointF;
                // Points 0 and 18 are ordered by x so that left always holds the smaller x,
                // whichever order the listener fills them in.
                if (mFaceUFaceInfos[0].mFacePoints[0].x > mFaceUFaceInfos[0].mFacePoints[18].x) {
                    leftPointF = mFaceUFaceInfos[0].mFacePoints[18];
                    rightPointF = mFaceUFaceInfos[0].mFacePoints[0];
                } else {
                    leftPointF = mFaceUFaceInfos[0].mFacePoints[0];
                    rightPointF = mFaceUFaceInfos[0].mFacePoints[18];
                }
                int canvasWidth = mTargetBaseSurface.getSurfaceWidth();
                // Scales from detection coordinates to canvas pixels in float math, for example
                // canvas width 720, detection width 360 and x = 100 give 720 * 100 / 360 = 200.
                float leftFaceX = canvasWidth * leftPointF.x / mFaceUFaceInfos[0].mFaceDetWidth;
                float rightFaceX = canvasWidth * rightPointF.x / mFaceUFaceInfos[0].mFaceDetWidth;
                arChromaKeyFilter.setFaceSize(leftFaceX, rightFaceX);
            } else {
                arChromaKeyFilter.setFaceSize(0f, 0f);
            }
        }
    }

    /**
     * Like every setter below, returns -1 and changes nothing when called off the work thread, and
     * 0 otherwise; the cast needs the main filter to be a ChromaKeyFilter.
     */
    public int setBrightness(float brightness) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setBrightness() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setBrightness(brightness);
        return 0;
    }

    public int setColorSpillReduction(int colorSpillReduction) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setColorSpillReduction() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setColorSpillReduction(colorSpillReduction);
        return 0;
    }

    public int setContrast(float contrast) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setContrast() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setContrast(contrast);
        return 0;
    }

    public int setGamma(float gamma) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setGamma() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setGamma(gamma);
        return 0;
    }

    public int setKeyColor(int red, int green, int blue) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setKeyColor() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setKeyColor(red, green, blue);
        return 0;
    }

    /**
     * The string is passed to the filter unchanged, with no null or value check here.
     */
    public int setKeyColorType(String keyColorType) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setKeyColorType() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setKeyColorType(keyColorType);
        return 0;
    }

    public int setOpacity(int opacity) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setOpacity() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setOpacity(opacity);
        return 0;
    }

    public int setSimilarity(int similarity) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setSimilarity() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setSimilarity(similarity);
        return 0;
    }

    public int setSmoothness(int smoothness) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setSmoothness() error! (mWorkThread != Thread.currentThread())");
            return -1;
        }
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setSmoothness(smoothness);
        return 0;
    }

    /**
     * Unlike the setters, there is no work-thread check here; the source's current width and
     * height go straight to the filter.
     */
    @Override
    protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
        ChromaKeyFilter chromaKeyFilter = (ChromaKeyFilter)mBaseFilterGroup.getMainBaseFilter();
        chromaKeyFilter.setSourceSize(source.getSurfaceWidth(), source.getSurfaceHeight());
    }
}
