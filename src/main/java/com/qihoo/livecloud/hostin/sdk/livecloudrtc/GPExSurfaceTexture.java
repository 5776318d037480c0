/*
 * Receives camera frames as OES textures through a WebRTC SurfaceTextureHelper created on the
 * manager's EGL context. Each frame goes to rtcManager.onTextureFrame together with precomputed
 * geometry. The constructor sorts the camera and output aspect ratios into three classes and picks
 * a preview size. It turns that size to the camera orientation and centers the output inside it.
 * release stops and disposes the helper, after which the object is unusable.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.graphics.SurfaceTexture;

import org.webrtc.SurfaceTextureHelper;

public class GPExSurfaceTexture
        implements SurfaceTextureHelper.OnTextureFrameAvailableListener,
        GPReleaseAble {
    /**
     * Aspect-ratio classes; a ratio that matches none of them is treated as SIXTEEN_BY_NINE_TYPE.
     */
    private static final int SIXTEEN_BY_NINE_TYPE = 0;
    private static final int ONE_BY_ONE_TYPE = 1;
    private static final int FOUR_BY_THREE_TYPE = 2;
    private GPWebRtcManager rtcManager;
    private SurfaceTextureHelper textureHelper;
    /**
     * Camera long side over short side, truncated to one decimal by GPTools.getRatio, e.g.
     * 1920x1080 gives 1.7.
     */
    private float intputRatio;
    private int inputType = SIXTEEN_BY_NINE_TYPE;
    private int outputType = SIXTEEN_BY_NINE_TYPE;
    private int orientation;
    private int previewWidth;
    private int previewHeight;
    /**
     * Centering offsets of the output area inside the render area, sent with every frame; zero
     * when input and output classes match.
     */
    private int offSetX;
    private int offSetY;
    private int outputWidth;
    private int outputHeight;
    /**
     * Preview size turned to the camera orientation, with width and height swapped for 90 and 270.
     */
    private int renderWidth;
    private int renderHeight;

    public GPExSurfaceTexture(GPWebRtcManager rtcManager, int cameraWidth, int cameraHeight, int cameraOrientation) {
        this.rtcManager = rtcManager;
        textureHelper = SurfaceTextureHelper.create("GPExSurfaceTexture", rtcManager.getEGLContext().getEglBaseContext());
        textureHelper.startListening(this);
        this.orientation = cameraOrientation;
        this.intputRatio = GPTools.getRatio(Math.max(cameraWidth, cameraHeight), Math.min(cameraWidth, cameraHeight));
        // The exact match works because getRatio truncates to one decimal: 1280x720 gives 1.7 and
        // 640x480 gives 1.3.
        if (GPTools.equals(intputRatio, 1.0f)) {
            inputType = ONE_BY_ONE_TYPE;
        } else if (GPTools.equals(intputRatio, 1.7f)) {
            inputType = SIXTEEN_BY_NINE_TYPE;
        } else if (GPTools.equals(intputRatio, 1.3f)) {
            inputType = FOUR_BY_THREE_TYPE;
        } else {
            inputType = SIXTEEN_BY_NINE_TYPE;
        }
        // Only 4:3 cameras get a 1280x960 preview; 1:1 and every other ratio use 1280x720.
        if (inputType == FOUR_BY_THREE_TYPE) {
            previewWidth = 1280;
            previewHeight = 960;
        } else {
            previewWidth = 1280;
            previewHeight = 720;
        }
        // Must run last, since it reads the orientation and preview size set above.
        initOutputSize();
    }

    /**
     * Centers the output rectangle in the render rectangle after turning the render size to the
     * output's landscape or portrait shape; e.g. render 720x1280 with output 640x360 gives
     * (1280-640)/2=320 and (720-360)/2=180, and an output larger than the render area gives
     * negative offsets.
     */
    private void initOffset(boolean equal) {
        // Matching aspect classes get no shift, whatever the actual sizes.
        if (equal) {
            offSetX = 0;
            offSetY = 0;
            GPLog.GPLOG(getClass(), "Offsetx = " + offSetX + ", Offsety = " + offSetY);
        } else {
            int renderWidthX = 0;
            int renderHeightY = 0;
            if (outputWidth > outputHeight) {
                renderWidthX = Math.max(renderWidth, renderHeight);
                renderHeightY = Math.min(renderWidth, renderHeight);
            } else {
                renderWidthX = Math.min(renderWidth, renderHeight);
                renderHeightY = Math.max(renderWidth, renderHeight);
            }
            offSetX = (renderWidthX - outputWidth) / 2;
            offSetY = (renderHeightY - outputHeight) / 2;
            GPLog.GPLOG(getClass(), "Offsetx = " + offSetX + ", Offsety = " + offSetY);
        }
    }

    private void initOutputSize() {
        // Orientations other than 0, 90, 180 and 270 match no case and leave render and output
        // sizes at zero.
        switch (orientation) {
            case 0:
            case 180:
                renderWidth = previewWidth;
                renderHeight = previewHeight;
                outputWidth = rtcManager.getOutputWidth();
                outputHeight = rtcManager.getOutputHeight();
                break;
            case 90:
            case 270:
                // A sideways camera swaps the axes, so a 1280x720 preview becomes a 720x1280
                // render area.
                renderWidth = previewHeight;
                renderHeight = previewWidth;
                outputWidth = rtcManager.getOutputWidth();
                outputHeight = rtcManager.getOutputHeight();
                break;
        }
        float ratio = GPTools.getRatio(outputWidth, outputHeight);
        if (GPTools.equals(ratio, 1.0f)) {
            outputType = ONE_BY_ONE_TYPE;
        } else if (GPTools.equals(ratio, 1.7f)) {
            outputType = SIXTEEN_BY_NINE_TYPE;
        } else if (GPTools.equals(ratio, 1.3f)) {
            outputType = FOUR_BY_THREE_TYPE;
        } else {
            outputType = SIXTEEN_BY_NINE_TYPE;
        }
        // Offsets need both classes and all sizes, so they are computed last.
        initOffset(outputType == inputType);
    }

    public SurfaceTexture getSurfaceTexture() {
        return textureHelper.getSurfaceTexture();
    }

    @Override
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long l) {
        // The helper's timestamp is ignored; frames are stamped with wall-clock milliseconds at
        // delivery.
        rtcManager.onTextureFrame(oesTextureId, transformMatrix, System.currentTimeMillis(), offSetX, offSetY, outputWidth, outputHeight, renderWidth, renderHeight, orientation);
        // Returning the frame lets the helper deliver the next one; the null check covers frames
        // arriving after release.
        if (textureHelper != null) {
            textureHelper.returnTextureFrame();
        }
    }

    @Override
    public void release() {
        // Listening stops before disposal so no frame reaches a disposed helper; afterwards the
        // helper is null, so getSurfaceTexture and release must not be called again.
        textureHelper.stopListening();
        textureHelper.dispose();
        textureHelper = null;
    }

}
