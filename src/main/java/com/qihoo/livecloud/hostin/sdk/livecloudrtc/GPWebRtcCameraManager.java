/*
 * Captures camera preview into an OES texture and feeds each frame both to the local renderer view
 * and to the RTC manager, together with a crop window. start() sets a one-shot flag and asks the
 * RTC manager to set up the renderer. That manager's callback runs init(), which picks a preview
 * size from the view's aspect ratio, decides the focus policy, and creates a SurfaceTextureHelper
 * on the view's shared EGL context. init() then opens and configures the camera, starts preview
 * and subscribes for frames. changeCamera() reuses that helper with the opposite camera, and
 * release() clears the flag, closes the camera and disposes the helper, after which start() can
 * run setup again.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import com.qihoo.livecloud.livekit.camera.CameraHelper;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.ARGBConverter;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoRenderer;

public class GPWebRtcCameraManager implements SurfaceTextureHelper.OnTextureFrameAvailableListener {

    /**
     * Aspect-ratio classes shared by inputType (the view) and outputType (the stream); when the
     * two classes are equal, no crop offset is applied.
     */
    private static final int SIXTEEN_BY_NINE_TYPE = 0;
    private static final int ONE_BY_ONE_TYPE = 1;
    private static final int FOUR_BY_THREE_TYPE = 2;

    private GPWebRtcRendererView renderer;
    /**
     * Preview size turned to the display orientation, e.g. a 1280x720 preview at orientation 90
     * gives 720x1280; used as the frame size for both rendering and forwarding.
     */
    private int renderWidth, renderHeight;
    private GPWebRtcManager rtcManager;
    private Camera camera;
    private CameraHelper cameraHelper;
    /**
     * Supported preview sizes of the open camera, cached across initCamera calls and cleared by
     * changeCamera.
     */
    private List<Camera.Size> cameraSizes;
    private boolean autoFocus;
    private SurfaceTextureHelper textureHelper;
    private int cameraId;
    private int orientation;
    /**
     * Set when start() asks for renderer setup and cleared by release(); it blocks a second setup
     * and gates frame handling.
     */
    private AtomicBoolean initRenderer;
    /**
     * Stream size from the RTC manager, swapped in initOutputSize to match the render orientation.
     */
    private int outputWidth, outputHeight;
    /**
     * Top-left corner of an output-sized window centred in the render frame; zero when the input
     * and output ratio classes match.
     */
    private int offSetX, offSetY;
    private byte[] dataNV21;
    private int previewWidth;
    private int previewHeight;
    private int[] dataARGB;
    private ARGBConverter converter;
    private byte[] dataI420;
    /**
     * Ratio of the view's longer side to its shorter side, used as the fallback match when no
     * camera size equals the preview target.
     */
    private float intputRatio;
    private int inputType;
    private int outputType;

    /**
     * Starts with the front camera and both ratio classes at 16:9; no camera or texture helper
     * exists until start() leads to init().
     */
    public GPWebRtcCameraManager(GPWebRtcManager rtcManager, GPWebRtcRendererView renderer) {
        this.renderer = null;
        this.camera = null;
        this.cameraHelper = null;
        this.cameraSizes = null;
        this.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        this.inputType = SIXTEEN_BY_NINE_TYPE;
        this.outputType = SIXTEEN_BY_NINE_TYPE;
        this.rtcManager = rtcManager;
        this.renderer = renderer;
        initRenderer = new AtomicBoolean(false);
    }

    /**
     * The resulting flag only matters in setCameraFocusMode, where it lets FOCUS_MODE_AUTO be
     * chosen ahead of continuous-video focus.
     */
    private void checkAutoFocus() {
        String model = Build.MODEL;
        // Auto focus mode is used only on these device models.
        if ((model.contains("GT-I9505") || model.contains("GT-I9506")
                || model.contains("GT-I9500") || model.contains("SGH-I337")
                || model.contains("SGH-M919") || model.contains("SCH-I545")
                || model.contains("SPH-L720") || model.contains("GT-I9508")
                || model.contains("SHV-E300") || model.contains("SCH-R970")
                || model.contains("SM-N900") || model.contains("LG-D801"))
                && !model.contains("SM-N9008")) {
            this.autoFocus = true;
        } else {
            this.autoFocus = false;
        }
    }

    /**
     * Runs from the renderer-setup callback, and its order matters: the preview size must exist
     * before initCamera matches it, the focus flag before setCameraFocusMode reads it, and the
     * texture helper before the camera's preview texture is set. If initCamera leaves no camera,
     * preview and frame listening are skipped.
     */
    private void init() {
        //初始化preview分辨率
        initPreviewSize();
        //检查摄像头是否支持自动对焦
        checkAutoFocus();
        initTextureHelper();
        //初始化相机参数
        initCamera();
        if (camera != null) {
            camera.startPreview();
        } else {
            return;
        }
        textureHelper.startListening(this);
    }

    private void initCamera() {
        GPLog.GPLOG(getClass(), "initCamera start, " + " previewWidth = " + previewWidth + ", previewHeight = " + previewHeight);
        // Closes any previous camera first, so reconfiguring reopens instead of stacking a second
        // handle.
        releaseCamera();
        if (null == cameraHelper) {
            cameraHelper = new CameraHelper();
        }
        // Falls back to the back camera when the device has no front one; this also changes the id
        // that changeCamera later flips.
        if (!cameraHelper.hasFrontCamera()) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        this.camera = cameraHelper.openCamera(cameraId);
        if (null == camera) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Supported sizes are cached after the first query; changeCamera clears them so the new
        // camera is queried again.
        if (null == cameraSizes || cameraSizes.size() == 0) {
            final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes == null) {
                return;
            }
            cameraSizes = new ArrayList<Camera.Size>();
            for (final Camera.Size size : sizes) {
                cameraSizes.add(size);
            }
            if (cameraSizes.size() == 0) {
                return;
            }
        }
        // First pass: each size is normalised to longer x shorter, so a 720x1280 entry matches a
        // 1280x720 target, and the target itself is kept unchanged.
        boolean setup = false;
        for (Camera.Size size : cameraSizes) {
            if (size != null) {
                final int width = Math.max(size.width, size.height);
                final int height = Math.min(size.width, size.height);
                if (width == previewWidth && height == previewHeight) {
                    setup = true;
                    break;
                }
            }
        }
        // Second pass: take the first size whose ratio equals the view's and adopt its dimensions
        // as the camera reports them, e.g. when 1280x720 is missing, a 1920x1080 entry may be
        // chosen on the 16:9 path.
        if (!setup) {
            for (Camera.Size size : cameraSizes) {
                if (size != null) {
                    float ratio = GPTools.getRatio(size.width, size.height);
                    if (GPTools.equals(ratio, intputRatio)) {
                        previewWidth = size.width;
                        previewHeight = size.height;
                        setup = true;
                        break;
                    }
                }
            }
        }
        // With no usable size the camera is closed, so init() finds a null camera and does not
        // start preview.
        if (!setup) {
            releaseCamera();
            return;
        }
        // Focus is applied and committed first; a rejected mode is reset inside setCameraFocusMode
        // so that the setParameters below does not resend it.
        setCameraFocusMode(camera, parameters);
        parameters.setPreviewSize(previewWidth, previewHeight);
        parameters.setRecordingHint(true);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Orientation comes from the hosting Activity and decides, in initOutputSize, how the
        // preview and output sizes are swapped.
        orientation = CameraHelper.getCameraDisplayOrientation(renderer.getActivity(), cameraId);
        camera.setDisplayOrientation(orientation);
        try {
            camera.setPreviewTexture(textureHelper.getSurfaceTexture());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must follow the orientation step, since the render and output sizes depend on it.
        initOutputSize();
        GPLog.GPLOG(getClass(), "initCamera end");
    }

    /**
     * Example: output 640x360 with render 720x1280 uses the landscape frame 1280x720, giving
     * offsets (1280-640)/2 = 320 and (720-360)/2 = 180. Integer division rounds toward zero, and
     * an output larger than the frame gives negative offsets.
     */
    private void initOffset(boolean noOffSet) {
        int width = 0, height = 0;
        if (noOffSet) {
            offSetX = 0;
            offSetY = 0;
            GPLog.GPLOG(getClass(), "Offsetx = " + offSetX + ", " + "Offsety = " + offSetY);
            return;
        } else {
            // The frame is turned to match the output's orientation so the offsets are taken along
            // matching axes.
            if (outputWidth > outputHeight) {
                width = Math.max(renderWidth, renderHeight);
                height = Math.min(renderWidth, renderHeight);
            } else {
                width = Math.min(renderWidth, renderHeight);
                height = Math.max(renderWidth, renderHeight);
            }
        }
        offSetX = (width - outputWidth) / 2;
        offSetY = (height - outputHeight) / 2;
        GPLog.GPLOG(getClass(), "Offsetx = " + offSetX + ", " + "Offsety = " + offSetY);
        GPLog.GPLOG(getClass(), "outputWidth = " + outputWidth + ", " + "outputHeight = " + outputHeight);
        GPLog.GPLOG(getClass(), "renderWidth = " + renderWidth + ", " + "renderHeight = " + renderHeight);
    }

    private void initOutputSize() {
        // At 0 or 180 the render size keeps the preview's landscape shape and the manager's output
        // size is swapped; at 90 or 270 the render size is swapped instead. Any other value leaves
        // the previous sizes in place.
        switch (orientation) {
            case 0:
            case 180:
                renderWidth = previewWidth;
                renderHeight = previewHeight;
                outputWidth = rtcManager.getOutputHeight();
                outputHeight = rtcManager.getOutputWidth();
                break;
            case 90:
            case 270:
                renderWidth = previewHeight;
                renderHeight = previewWidth;
                outputWidth = rtcManager.getOutputWidth();
                outputHeight = rtcManager.getOutputHeight();
                break;
        }
        // The output ratio is classed the same way as the view's in initPreviewSize, with
        // unmatched ratios counted as 16:9.
        final float outputRatio = GPTools.getRatio(outputWidth, outputHeight);
        if (GPTools.equals(outputRatio, 1)) {
            outputType = ONE_BY_ONE_TYPE;
        } else if (GPTools.equals(outputRatio, 1.7f)) {
            outputType = SIXTEEN_BY_NINE_TYPE;
        } else if (GPTools.equals(outputRatio, 1.3f)) {
            outputType = FOUR_BY_THREE_TYPE;
        } else {
            outputType = SIXTEEN_BY_NINE_TYPE;
        }
        initOffset(outputType == inputType);
    }

    /**
     * The view's shape selects the capture target: the 4:3 class asks for 1280x960 and every other
     * class for 1280x720. The ratio is longer side over shorter side, so portrait and landscape
     * views fall in the same class.
     */
    private void initPreviewSize() {
        GPLog.GPLOG(getClass(), "renderer.getWidth() = " + renderer.getWidth());
        GPLog.GPLOG(getClass(), "renderer.getHeight() = " + renderer.getHeight());
        intputRatio = GPTools.getRatio(Math.max(renderer.getWidth(), renderer.getHeight()),
                Math.min(renderer.getWidth(), renderer.getHeight()));
        if (GPTools.equals(intputRatio, 1)) {
            inputType = ONE_BY_ONE_TYPE;
        } else if (GPTools.equals(intputRatio, 1.7f)) {
            inputType = SIXTEEN_BY_NINE_TYPE;
        } else if (GPTools.equals(intputRatio, 1.3f)) {
            inputType = FOUR_BY_THREE_TYPE;
        } else {
            inputType = SIXTEEN_BY_NINE_TYPE;
        }
        if (inputType == FOUR_BY_THREE_TYPE) {
            previewWidth = 1280;
            previewHeight = 960;
        } else {
            previewWidth = 1280;
            previewHeight = 720;
        }
    }

    /**
     * Setup runs once per start: a second start() before release() returns here, and init() runs
     * later from the manager's callback rather than directly.
     */
    private void initRenderer() {
        if (initRenderer.get()) {
            return;
        }
        initRenderer.set(true);
        rtcManager.initRenderer(renderer,
                true,
                new GPWebRtcManager.initRendererCallback() {
                    @Override
                    public void callback() {
                        init();
                    }
                },
                true
        );
    }

    private void initTextureHelper() {
        GPLog.GPLOG(getClass(), "initTextureHelper start");
        // The helper shares the renderer's EGL context so that the OES textures it produces can be
        // drawn by that renderer.
        textureHelper = SurfaceTextureHelper.create("GPWebRtcSurfaceTextureHelper", renderer.getSharedContext());
        GPLog.GPLOG(getClass(), "initTextureHelper end");
    }

    /**
     * Stops preview and detaches the preview callback before releasing; the field is nulled so
     * later checks see no camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            GPLog.GPLOG(getClass(), "releaseCamera start");
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.lock();
            camera.release();
            camera = null;
            GPLog.GPLOG(getClass(), "releaseCamera end");
        }
    }

    private void releaseTextureHelper() {
        if (textureHelper != null) {
            GPLog.GPLOG(getClass(), "releaseTextureHelper start");
            textureHelper.stopListening();
            textureHelper.dispose();
            textureHelper = null;
            GPLog.GPLOG(getClass(), "releaseTextureHelper end");
        }
    }

    /**
     * Preference order is auto (only when the model flag is set), then continuous video, then
     * infinity. Returns true only when a mode was applied; if none of these modes is supported,
     * the parameters are left untouched and false is returned.
     */
    private boolean setCameraFocusMode(Camera camera, Camera.Parameters parameters) {
        final List<String> focusModes = parameters.getSupportedFocusModes();
        String focusModeString = null;
        if (focusModes == null) {
            return false;
        }
        // Modes to be checked in the given order.
        if (this.autoFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            focusModeString = Camera.Parameters.FOCUS_MODE_AUTO;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            focusModeString = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            focusModeString = Camera.Parameters.FOCUS_MODE_INFINITY;
        }

        try {
            if (!TextUtils.isEmpty(focusModeString)) {
                parameters.setFocusMode(focusModeString);
                camera.setParameters(parameters);
                return true;
            }
        } catch (Exception e) {
            // On rejection the parameters are set back to the camera's current mode, so the
            // caller's later commit does not resend the failed one.
            parameters.setFocusMode(camera.getParameters().getFocusMode());
        }
        return false;
    }

    /**
     * Needs a started session, because stop() uses the current camera and texture helper. It
     * switches facing, clears the cached sizes so the new camera is queried, and reconfigures
     * using the current preview target and the existing texture helper.
     */
    public void changeCamera() {
        stop();
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        cameraSizes = null;
        initCamera();
        if (null != camera) {
            camera.startPreview();
        } else {
            return;
        }
        textureHelper.startListening(this);
    }

    @Override
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
        // Frames that arrive before setup is requested or after release() are dropped.
        if (!initRenderer.get()) {
            return;
        }
        // Wraps the OES texture id and its transform matrix as a texture frame at the render size,
        // with rotation 0.
        VideoRenderer.I420Frame frame = new VideoRenderer.I420Frame(
                renderWidth,
                renderHeight,
                0,
                oesTextureId,
                transformMatrix,
                0);
        renderer.renderFrame(frame);
        // Passes the wall-clock time in milliseconds rather than timestampNs, along with the crop
        // window (offsets and output size) inside the render-sized frame.
        rtcManager.onTextureFrame(oesTextureId, transformMatrix, System.currentTimeMillis(), offSetX, offSetY, outputWidth, outputHeight, renderWidth, renderHeight, 0);
        //release mem
        textureHelper.returnTextureFrame();
    }

    public void release() {
        GPLog.GPLOG(getClass(), "release start");
        // Cleared first so that frames still in flight are dropped and a later start() can run
        // setup again.
        initRenderer.set(false);
        releaseCamera();
        releaseTextureHelper();
        GPLog.GPLOG(getClass(), "release end");
    }

    public void start() {
        GPLog.GPLOG(getClass(), "start start");
        initRenderer();
        GPLog.GPLOG(getClass(), "start end");
    }

    /**
     * Pauses without closing: preview stops and frames stop arriving, but the camera stays open
     * until initCamera or release() closes it.
     */
    public void stop() {
        GPLog.GPLOG(getClass(), "stop start");
        camera.stopPreview();
        textureHelper.stopListening();
        GPLog.GPLOG(getClass(), "stop end");
    }
}
