/*
 * Prepares one downloadable face effect for display and limits how long it stays. scheduleEffect
 * starts a main-looper timer (message 9999) that calls reset after delayTime, then prepareEffect
 * checks the effect directory named by model.ver under the face effect dir. A valid, up-to-date
 * cache is reported through onReady; otherwise the directory is deleted and downloadEffect fetches
 * it. Listener callbacks from preparation and download are posted to the UI thread. giftEffect and
 * version are the shared state: reset clears both and reports onFailed, while hasPendingEffect and
 * retryEffect read them.
 */
package com.bralefen.faceu;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.gift.faceanim.FaceAnimManager;
import com.bralefen.png.CheckPngManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;

import java.io.File;

public class FaceUPenalty implements WeakHandler.IHandler {
    private WeakHandler handler;
    /**
     * Version of the effect being prepared; "" before the first schedule and null after reset. A
     * finished download is handled only if it still matches this.
     */
    private String version;
    private FaceUHandleListener handleListener;
    private GiftEffectModel giftEffect;
    /**
     * Start time of the latest download, used only for the elapsed time written to the logs.
     */
    private long startTime;

    public FaceUPenalty() {
        version = "";
        // Bound to the main looper, so the timeout's reset runs on the main thread through
        // handleMessage.
        handler = new WeakHandler(this, Looper.getMainLooper());
    }

    public interface FaceUHandleListener {
        /**
         * Both boolean arguments are false in every call this class makes.
         */
        void onReady(GiftEffectModel model, boolean isResetFaceUPath, boolean isApplyOnUI);

        void onFailed();
    }

    private void downloadEffect(final GiftEffectModel model) {
        startTime = System.currentTimeMillis();
        FaceAnimManager.getInstance().download(model, new FaceAnimManager.OnFaceULoadListener() {
            @Override
            public void onLoadFailed(String version) {
                LivingLog.logInfo("penalty_faceu", "download single res failed, " +
                        "time:" + (System.currentTimeMillis() - startTime)
                        + ", url:" + model.url);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handleListener != null) {
                            handleListener.onFailed();
                        }
                    }
                });
            }

            @Override
            public void onLoadSuccess(String version) {
                boolean handleSuccess = false;

                LivingLog.logInfo("penalty_faceu", "download single res success, " +
                        "time:" + (System.currentTimeMillis() - startTime)
                        + ", url:" + model.url);

                // A download that no longer matches the current version is skipped; this happens
                // when another effect was scheduled in the meantime or reset set version to null.
                // That case falls through to onFailed below.
                if (version != null && version.equals(FaceUPenalty.this.version)) {
                    final String onLoadDir = FileUtilsLite.getFaceEffDir() + FaceUPenalty.this.version
                            + File.separator;
                    final String onLoadPngver = onLoadDir + CheckPngManager.getPngVerName(onLoadDir);
                    // The PNG check decides validity; interactive models get a second chance
                    // through checkInteractive.
                    boolean isValidEffect = CheckPngManager.isPngValid(onLoadDir, onLoadPngver);
                    if (!isValidEffect && model.interactiveInfo != null) {
                        isValidEffect = CheckPngManager.checkInteractive(onLoadDir);
                    }

                    if (isValidEffect) {
                        handleSuccess = true;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (handleListener != null) {
                                    handleListener.onReady(model, false, false);
                                }
                            }
                        });
                    } else {
                        // Reports the render failure together with the model URL.
                        GiftUtil.reportMatchedRenderFailure(32, model.url);
                    }

                    if (!handleSuccess) {
                        // The unpacked directory is removed whenever it was not accepted, so no
                        // invalid files remain under this version's name.
                        FileUtilsLite.deleteDirRecursive(onLoadDir);
                    }
                }

                // Covers both content that failed validation and a version mismatch.
                if (!handleSuccess) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (handleListener != null) {
                                handleListener.onFailed();
                            }
                        }
                    });
                }
            }
        }, false);
    }

    private void prepareEffect(final GiftEffectModel model) {
        // Stored before the cache check, so hasPendingEffect is already true during a download and
        // retryEffect can run preparation again.
        giftEffect = model;
        version = model.ver;

        final String rootDir = FileUtilsLite.getFaceEffDir();
        final String userDir = rootDir + version;
        // The zip sits next to the unpacked directory with the same version name.
        final String zipFile = rootDir + version + ".zip";
        final String filedir = userDir + File.separator;
        final String pngver = filedir + CheckPngManager.getPngVerName(filedir);
        boolean isCached = CheckPngManager.isPngValid(filedir, pngver);

        // zip文件为新，需要重新下载解压
        if (isCached && FileUtilsLite.fileExists(zipFile)) {
            isCached = false;
        }

        if (!isCached) {
            // The else branch below deletes the directory again before downloading.
            FileUtilsLite.deleteDirRecursive(filedir);
        }

        // When the cache was rejected the directory has just been deleted, so only a valid cache
        // reaches this branch.
        if (new File(filedir).isDirectory() && new File(pngver).isFile()
                && isCached) {
            LogManager.getInstance().d("penalty faceU, cached:" + pngver);
            LivingLog.logDebug("penalty_faceu", "cached:" + pngver);

            // Posted to the UI thread like the download callbacks, so the listener always gets
            // calls on one thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (handleListener != null) {
                        handleListener.onReady(giftEffect, false, false);
                    }
                }
            });
        } else {
            LivingLog.logDebug("penalty_faceu", "un  cached:" + pngver);
            FileUtilsLite.deleteDirRecursive(filedir);
            downloadEffect(model);
        }
    }

    public void scheduleEffect(GiftEffectModel model, int delayTime) {
        if (model == null) {
            return;
        }

        // Removing before sending keeps a single timeout, and each call restarts it. For example,
        // with delayTime 5000, reset runs 5 s after the latest schedule.
        handler.removeMessages(9999);
        handler.sendEmptyMessageDelayed(9999, delayTime);

        // The timer starts before preparation, so a slow download can be overtaken by reset. Its
        // version check then fails because version is null, and onFailed follows.
        prepareEffect(model);
    }

    public boolean hasPendingEffect() {
        // False before the first schedule (version "") and after reset (version null).
        return giftEffect != null && !TextUtils.isEmpty(version);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 9999:
                // The timeout ends the effect whatever state preparation is in.
                reset();
                break;
        }
    }

    public void release() {
        // Clearing the listener first means reset's onFailed is not delivered on release.
        handleListener = null;
        reset();
    }

    public void setHandleListener(FaceUHandleListener listener) {
        handleListener = listener;
    }

    /**
     * Runs preparation again for the held model without restarting the timer; returns false once
     * reset has cleared giftEffect.
     */
    public boolean retryEffect() {
        if (giftEffect == null) {
            return false;
        }

        prepareEffect(giftEffect);
        return true;
    }

    public void reset() {
        // onFailed is called right away on the caller's thread, not posted.
        giftEffect = null;
        version = null;

        handler.removeMessages(9999);
        if (handleListener != null) {
            handleListener.onFailed();
        }
    }
}
