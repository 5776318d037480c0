/*
 * Decides which face overlay shows on the video: a gift's FaceU from FaceuGift, a timed penalty
 * effect from FaceUPenalty, a chosen FaceU, or a chosen camera effect. A running gift beats a
 * pending penalty, and both beat the user's choices. Output goes to a bound LiveCameraEffectWidget
 * if present, otherwise to the FaceuListener, otherwise to a FaceUWidget added on the render
 * thread. requestPath, lastPath and hasEffectPath remember the user's choice so restoreFaceU can
 * bring it back after a gift or penalty; faceUPath holds the FaceU now shown so refresh can show
 * it again. It also supplies a fixed default face to that FaceUWidget in place of detected points.
 */
package com.bralefen.faceu;

import android.graphics.PointF;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.env.WidgetSubZorder;
import com.bralefen.env.WidgetZorder;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.live.faceu.FaceuUtilsKt;
import com.bralefen.live.utils.MediaPipeUtilsKt;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LiquifyManager;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.plugin.UseFaceUListener;
import com.bralefen.video_render.widget.FaceUWidget;
import com.bralefen.video_render.widget.FaceuGiftListener;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;
import com.bribenor.FaceUBaseSurface;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class FaceuController {
    private TargetScreenSurface targetSurface;
    private FaceUWidget faceUWidget;
    private LiveCameraEffectWidget effectWidget;
    private FaceUBaseSurface.FaceUBaseSurfaceListener surfaceListener;
    /**
     * Relative FaceU name chosen through setPendingPath, "" when none; restoreFaceU applies it
     * again.
     */
    private String requestPath = "";
    /**
     * Relative camera effect path chosen through setFaceUPath; "" when cleared and null at first.
     * restoreFaceU applies it again when it is non-empty.
     */
    private String lastPath = null;
    private FaceUPenalty penalty;

    /**
     * Set from the gift's onEffectStart and cleared by applyFaceUPath; passed to the renderers,
     * and makes refresh end the gift.
     */
    private boolean isGiftPlaying = false;
    /**
     * Absolute path of the FaceU last applied, or null; refresh shows it again.
     */
    private String faceUPath = null;

    private FaceuGift gift = new FaceuGift();

    /** Draws FaceUs for a screen without a camera effect widget (a watched live, a chat); may be null. */
    private final FaceuListener listener;

    public FaceuController() {
        this(null);
    }

    public FaceuController(FaceuListener listener) {
        this.listener = listener;
    }


    /**
     * Picks a camera effect, given relative to the face effect dir; a chosen FaceU and a camera
     * effect exclude each other. Without a gift or pending penalty it shows now; otherwise it is
     * only stored for restoreFaceU. Example: "abc" gives newPath = effect dir + "abc" and
     * hasEffectPath true, resets the FaceU and sends the effect to the widget.
     */
    public void setFaceUPath(String path) {
        requestPath = "";
        String newPath = null;
        if (!TextUtils.isEmpty(path)) {
            newPath = FileUtilsLite.getFaceEffDir() + path;
            lastPath = path;
        } else {
            lastPath = "";
        }
        // Updated even when nothing is applied, so a later restore knows an effect was chosen.
        hasEffectPath = !TextUtils.isEmpty(newPath);
        if (!hasGift() && (penalty == null || !penalty.hasPendingEffect())) {
            applyFaceUPath("");
            applyEffectToWidget(newPath);
        }
    }


    /**
     * The reverse of setFaceUPath: stores a FaceU name and drops any stored camera effect.
     */
    public void setPendingPath(String path) {
        requestPath = path;
        lastPath = "";
        if (!hasGift() && (penalty == null || !penalty.hasPendingEffect())) {
            // The widget is touched only when a camera effect was actually set.
            if (hasEffectPath) {
                hasEffectPath = false;
                applyEffectToWidget(null);
            }
            applyFaceUPath(requestPath);
        }
    }

    /**
     * Created on first use by scheduleGift or resetPenalty. Its listener shows the penalty FaceU
     * unless a gift runs, and sends failures to restoreFaceU.
     */
    private void ensurePenalty() {
        if (penalty == null) {
            penalty = new FaceUPenalty();
            penalty.setHandleListener(new FaceUPenalty.FaceUHandleListener() {
                @Override
                public void onReady(GiftEffectModel model, boolean isResetFaceUPath, boolean isApplyOnUI) {
                    if (model == null) {
                        return;
                    }

                    if (!hasGift()) {
                        // model.ver is the relative directory name. The camera effect is removed
                        // but hasEffectPath and lastPath stay, so restoreFaceU can bring the
                        // effect back.
                        applyFaceUPath(model.ver);
                        if (hasEffectPath) {
                            applyEffectToWidget(null);
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (!hasGift()) {
                        // reset on timeout also calls onFailed. Since giftEffect is then null,
                        // retryEffect returns false and the user's choice returns. A failed
                        // download instead retries preparation until that timeout.
                        restoreFaceU();
                    }
                }
            });
        }
    }

    /**
     * True while a camera effect path is chosen; it also decides whether the result listener is
     * attached.
     */
    private boolean hasEffectPath = false;

    /**
     * A null path clears the camera effect. This does nothing without a bound widget, so
     * listener-based screens get no camera effect.
     */
    private void applyEffectToWidget(String effectPath) {
        if (effectWidget == null) {
            return;
        }
        if (hasEffectPath) {
            effectWidget.setUseFaceUListener(useFaceUListener);
        } else {
            effectWidget.setUseFaceUListener(null);
        }
        effectWidget.setCameraEffect(effectPath, FaceuUtilsKt.getResourceDir() + "/GlobalEnv", MediaPipeUtilsKt.getMediaPipeConfig());
    }

    private UseFaceUListener useFaceUListener = new UseFaceUListener() {
        @Override
        public void onResult(boolean isSuccess, int models, String action, String path) {
            // remove the effect directory when its initialization failed
            if (!isSuccess && TextUtils.equals(action, "init")) {
                // Errors while deleting are ignored, so this callback never throws.
                try {
                    FileUtilsLite.deleteDirRecursive(path);
                } catch (Exception ignored) {
                }
            }
        }
    };

    /**
     * A relative path is made absolute and shown, while an empty or null path resets the overlay.
     * isGiftPlaying drops because paths applied here are never gifts.
     */
    private void applyFaceUPath(String path) {
        isGiftPlaying = false;

        if (!TextUtils.isEmpty(path)) {
            path = FileUtilsLite.getFaceEffDir() + path;
            applyFaceUWithDefaults(path, null, 0);
            // Set even when showFaceU returns early for a missing directory, so a later refresh
            // tries the same path again.
            faceUPath = path;
        } else {
            resetWidget();
            faceUPath = null;
        }
    }

    private void applyFaceUWithDefaults(String path, GiftEffectModel model, int transitionTime) {
        showFaceU(path, model, transitionTime, false);
    }

    /**
     * Sends a FaceU directory to the first target available: widget, listener, or a render-thread
     * FaceUWidget. A missing directory is only logged.
     */
    private void showFaceU(final String path, GiftEffectModel model, final int transitionTime, final boolean isApplyOnUI) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            LogManager.getInstance().e("FaceUController", "setFaceU", 236, "event", "path:" + path);
            return;
        }
        if (effectWidget == null && listener != null) {
            listener.showFaceU(path, null, isGiftPlaying, transitionTime);
            return;
        }
        if (effectWidget != null) {
            // With isApplyOnUI true (refresh(true) from onCameraReady) the widget is not told
            // again.
            if (!isApplyOnUI) {
                effectWidget.setFaceU(path, LiquifyManager.loadLiquifyConfig(path), isGiftPlaying, transitionTime, targetSurface, WidgetSubZorder.FaceU.ordinal());
            }
        } else {
            // With neither widget nor listener, a non-looping FaceUWidget is built on the render
            // thread. It plays once and reports its end through onFaceUStateChanged.
            VideoRenderEngine.instance.runOnRenderThread(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // Built once and then reused for each later show.
                    if (surfaceListener == null) {
                        surfaceListener = new FaceUBaseSurface.FaceUBaseSurfaceListener() {
                            @Override
                            public void onFaceUStateChanged(FaceUBaseSurface faceUBaseSurface, int state, int errorType) {
                                // The widget is removed on any state change. State 0 counts as a
                                // normal end, while -1 and any other non-zero state count as
                                // errors; both go through the gift end handlers.
                                if (faceUWidget != null) {
                                    VideoRenderEngine.instance.removeWidget(faceUWidget, true);
                                    faceUWidget = null;
                                }
                                if (state != -1) {
                                    if (state != 0) {
                                        onGiftError2();
                                        LogManagerLite.getInstance().log("faceu-gift", "state=" + state + " show error=" + errorType);
                                    } else {
                                        onGiftEnd2();
                                    }
                                } else {
                                    onGiftError2();
                                    LogManagerLite.getInstance().log("faceu-gift", "FACEU_STATE_ERROR show error=" + errorType);
                                }
                            }

                            @Override
                            public String onGetFaceUInstructions(String s) {
                                return null;
                            }

                            @Override
                            public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfos, long l) {
                                // Fills the first face with the fixed default points instead of
                                // detection; 0 means face data was provided, -1 none.
                                if (faceUFaceInfos != null && applyFaceInfo(faceUFaceInfos, true)) {
                                    return 0;
                                }
                                return -1;
                            }
                        };
                    }
                    // Without a target surface nothing is added.
                    if (targetSurface != null) {
                        faceUWidget = new FaceUWidget(WidgetZorder.gift.ordinal(), null, path, transitionTime, surfaceListener);
                        faceUWidget.setLooping(false);
                        faceUWidget.setMirrored(false);
                        VideoRenderEngine.instance.addWidget(faceUWidget, targetSurface, targetSurface.getScreenRect(), DisplayMode.CLIP);
                    }
                    return null;
                }
            });
            // Written on the calling thread as soon as the task is queued, before the widget
            // exists.
            LogManager.getInstance().e("FaceUController", "setFaceU", 244, "event", "mRender == null");
        }
    }

    /**
     * Must be called before gift starts can reach the renderer. A gift FaceU hides the camera
     * effect without clearing hasEffectPath, so the effect comes back afterwards.
     */
    public void listenGift() {
        gift.setListener(new FaceuGift.FaceUGiftHandleListener() {
            @Override
            public void onEffectStart(GiftEffectModel effectModel, boolean giftPlaying, int transitionTime) {
                FaceuController.this.isGiftPlaying = giftPlaying;
                if (effectModel != null) {
                    String version = effectModel.ver;
                    if (!TextUtils.isEmpty(version)) {
                        version = FileUtilsLite.getFaceEffDir() + version;
                        applyFaceUWithDefaults(version, effectModel, transitionTime);
                        faceUPath = version;

                        if (hasEffectPath) {
                            applyEffectToWidget(null);
                        }
                    } else {
                        // An empty version clears the overlay instead.
                        resetWidget();
                        faceUPath = null;
                    }
                }
            }

            @Override
            public void onRetryLimitReached() {
                // After too many retries, control goes back to the penalty or the user's choice.
                FaceuController.this.restoreFaceU();
            }
        });
    }

    public boolean hasGift() {
        return gift.isBusy();
    }

    /**
     * penalty.release clears its listener first, so its reset does not trigger restoreFaceU.
     */
    public void release() {
        if (penalty != null) {
            penalty.release();
        }
        gift.clearCallbacks();
        if (effectWidget != null) {
            effectWidget.setFaceuGiftListener(null);
            effectWidget = null;
        }
    }

    public void reapply() {
        refresh(false);
    }

    /**
     * Checks in order: a playing gift is ended, which restores; otherwise a chosen camera effect
     * is applied again; otherwise the last FaceU is shown again. If isGiftPlaying is set but the
     * gift is not busy, onGiftEnd2 does nothing.
     */
    public void refresh(boolean isApplyOnCurrentUI) {
        if (isGiftPlaying) {
            onGiftEnd2();
        } else if (hasEffectPath) {
            setFaceUPath(lastPath);
        } else if (faceUPath != null) {
            showFaceU(faceUPath, null, 0, isApplyOnCurrentUI);
        }
    }

    /**
     * Clears both stored choices but changes the screen only when no gift or penalty holds it;
     * setFaceUPath("") also drops hasEffectPath.
     */
    public void clearFaceU() {
        requestPath = "";
        lastPath = "";
        if (!hasGift() && (penalty == null || !penalty.hasPendingEffect())) {
            applyFaceUPath(null);
            if (hasEffectPath) {
                setFaceUPath("");
            }
        }
    }

    /**
     * Uses the same target order as showFaceU; with neither widget nor listener it only writes an
     * error log.
     */
    public void resetWidget() {
        if (effectWidget != null) {
            effectWidget.resetFaceU();
        } else if (listener != null) {
            listener.dismissFaceU(true);
        } else {
            LogManager.getInstance().e("FaceUController", "resetFaceU", 256, "event", "mRender == null");
        }
    }

    /**
     * A held penalty effect is prepared again first. Otherwise requestPath is applied, then
     * lastPath. Example: requestPath "" and lastPath "x" reset the FaceU, then setFaceUPath("x")
     * shows effect x.
     */
    public void restoreFaceU() {
        if (penalty != null) {
            boolean handled = penalty.retryEffect();
            if (handled) {
                return;
            }
        }

        try {
            applyFaceUPath(requestPath);
            if (!TextUtils.isEmpty(lastPath)) {
                setFaceUPath(lastPath);
            } else {
                // With no camera effect chosen, any effect still on the widget is cleared.
                applyEffectToWidget(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default points are built on the first copy only, so landscape is read just at that
     * moment.
     */
    private boolean firstFrame = true;
    /** Set until the first frame of one's own picture arrives (onSelfFrameReady). */
    private boolean selfFramePending = true;
    private PointF[] facePoints = null;
    /**
     * Picks the 320x180 or 180x320 frame for the default face.
     */
    boolean landscape = false;


    /**
     * targetSurface is updated even for the same widget. Switching widgets moves the gift end and
     * error hooks, and null falls back to the listener or render-thread path.
     */
    public void bindWidget(LiveCameraEffectWidget liveCameraEffectWidget, TargetScreenSurface targetScreenSurface) {
        targetSurface = targetScreenSurface;
        if (effectWidget == liveCameraEffectWidget) {
            return;
        }
        if (effectWidget != null) {
            effectWidget.setFaceuGiftListener(null);
        }

        effectWidget = liveCameraEffectWidget;
        targetSurface = targetScreenSurface;
        if (effectWidget != null) {
            effectWidget.setFaceuGiftListener(new FaceuGiftListener() {
                @Override
                public void onGiftEnd() {
                    FaceuController.this.onGiftEnd2();
                }

                @Override
                public void onGiftError() {
                    FaceuController.this.onGiftError2();
                }
            });
        }
    }

    /**
     * reset calls onFailed, which restores the user's choice unless a gift runs.
     */
    public void resetPenalty() {
        ensurePenalty();
        penalty.reset();
    }


    public boolean isEffectLoaded() {
        return gift.retryGift();
    }

    public void playEffect(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback captureCallback, int delayTime) {
        gift.startGift(model, callback, captureCallback, delayTime);
    }

    /**
     * delayTime is how long the penalty effect lasts before its reset.
     */
    public void scheduleGift(GiftEffectModel model, int delayTime) {
        ensurePenalty();
        penalty.scheduleEffect(model, delayTime);
    }

    /**
     * Ignored when no gift is busy; finishing and restore run on the UI thread through JobWorker,
     * whichever thread reports the end.
     */
    public void onGiftEnd2() {
        if (!gift.isBusy()) {
            return;
        }
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

            @Override
            public void onComplete(Object result) {
                gift.onGiftFinished();
                restoreFaceU();
            }
        });
    }

    public void onGiftError2() {
        // Cancels at once on the calling thread, without the busy check of onGiftEnd2.
        gift.cancelGift();
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

            @Override
            public void onComplete(Object result) {
                gift.onGiftFailed();
                restoreFaceU();
            }
        });
    }


    /**
     * Makes sure the array holds PointF objects before copying. If the first slot is null, all 95
     * are created, so the array needs at least 95 slots.
     */
    public boolean fillFacePoints(PointF[] face_geometry, boolean front_camera) {
        if (face_geometry == null) face_geometry = new PointF[95];
        if (face_geometry[0] == null) for (int i = 0; i < 95; i++) face_geometry[i] = new PointF();
        return copyFacePoints(face_geometry);
    }

    public boolean applyFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfos, boolean front_camera) {
        // Only the first face gets points; every other entry is marked not detected.
        if (faceUFaceInfos != null && faceUFaceInfos[0] != null) {
            FaceUBaseSurface.FaceUFaceInfo face_info = faceUFaceInfos[0];
            if (face_info.mFacePoints == null) return false;
            boolean fill_points = fillFacePoints(face_info.mFacePoints, front_camera);
            if (fill_points) {
                face_info.mDetected = true;
                if (landscape) {
                    // Detection frame size matching the coordinate space of the default points.
                    face_info.mFaceDetWidth = 320;
                    face_info.mFaceDetHeight = 180;
                } else {
                    face_info.mFaceDetWidth = 180;
                    face_info.mFaceDetHeight = 320;
                }
                face_info.mFrontCamera = false;
            } else {
                face_info.mDetected = false;
            }

            // Starts at 1 and expects every later entry to be non-null.
            for (int i = 1; i < faceUFaceInfos.length; i++) {
                faceUFaceInfos[i].mDetected = false;
            }
            return fill_points;
        } else {
            return false;
        }
    }


    /**
     * Copies 95 points into input, so input needs at least that many non-null slots. After the
     * first call facePoints exists, so this returns true.
     */
    private boolean copyFacePoints(PointF[] input) {
        if (firstFrame) {
            initFacePoints();
            firstFrame = false;
        }

        if (facePoints != null) {
            for (int i = 0; i < facePoints.length; i++) {
                input[i].x = facePoints[i].x;
                input[i].y = facePoints[i].y;
            }
            return true;
        }
        return false;
    }


    /**
     * Sets seven of the 95 landmarks; the rest stay at (0,0).
     */
    private void initFacePoints() {
        if (facePoints == null) {
            facePoints = new PointF[95];
            for (int i = 0; i < 95; i++) facePoints[i] = new PointF();
        }
        // fixed landmark positions of a default face, then mirrored horizontally
        if (landscape) {
            facePoints[39].x = 193.9609f;
            facePoints[39].y = 73.536194f;

            facePoints[45].x = 180.36774f;
            facePoints[45].y = 73.05023f;

            facePoints[51].x = 161.52077f;
            facePoints[51].y = 72.71111f;

            facePoints[57].x = 147.67319f;
            facePoints[57].y = 72.93888f;

            facePoints[66].x = 181.7179f;
            facePoints[66].y = 88.43039f;

            facePoints[71].x = 161.06042f;
            facePoints[71].y = 88.295425f;

            facePoints[78].x = 171.68742f;
            facePoints[78].y = 101.77222f;
        } else {
            facePoints[39].x = 113.32609f;
            facePoints[39].y = 149.75093f;

            facePoints[45].x = 99.07671f;
            facePoints[45].y = 149.44264f;

            facePoints[51].x = 77.784035f;
            facePoints[51].y = 149.2375f;

            facePoints[57].x = 63.55204f;
            facePoints[57].y = 148.96921f;

            facePoints[66].x = 99.772514f;
            facePoints[66].y = 168.71625f;

            facePoints[71].x = 77.152214f;
            facePoints[71].y = 168.29501f;

            facePoints[78].x = 88.37284f;
            facePoints[78].y = 183.81277f;
        }
        // Example: portrait point 39 has x 113.32609, which becomes 180 - 113.32609 = 66.67391;
        // unset points end at x 180, or 320 in landscape.
        if (landscape) {
            for (int i = 0; i < facePoints.length; i++) {
                facePoints[i].x = 320f - facePoints[i].x;
            }
        } else {
            for (int i = 0; i < facePoints.length; i++) {
                facePoints[i].x = 180f - facePoints[i].x;
            }
        }
    }

    /** The camera is open again: what was showing before comes back. */
    public void onCameraReady() {
        refresh(true);
    }

    /** The anchor's own picture has its surface; a not-yet-ready live screen gets it on the next frame. */
    public void onSelfSurfaceReady(boolean screenReady) {
        if (screenReady) {
            refresh(false);
        } else {
            selfFramePending = true;
        }
    }

    /** The first frame of one's own picture in a link: the FaceU and effect are put on it. */
    public void onSelfFrameReady() {
        if (selfFramePending) {
            // Cleared before reapply, so only the first frame after each onSelfSurfaceReady(false)
            // triggers it.
            selfFramePending = false;
            reapply();
        }
    }

    /** A FaceU game ended: the FaceU and effect chosen before it come back. */
    public void onGameStopped() {
        // While a gift runs it keeps the screen, and its end restores the choice anyway.
        if (!hasGift()) {
            restoreFaceU();
        }
    }

    /**
     * Absolute path of the FaceU last applied, or null.
     */
    public String getFaceUPath() {
        return faceUPath;
    }
}
