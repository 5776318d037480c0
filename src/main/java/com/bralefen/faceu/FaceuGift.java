/*
 * Plays a downloadable face-effect gift. startGift marks the object busy and hands the model to
 * prepareGift, which, on an IO worker, unpacks an asset zip if needed and checks the cached effect
 * folder, then either plays it or downloads it. Playback notifies the listener and effect
 * callback, then after a delay asks the capture callback to capture. Failure, finish and reaching
 * the retry limit clear busy and report through the effect callback. The busy flag, currentGiftId,
 * retry counters and callbacks are read and written from the IO worker, pool threads and posted
 * runnables.
 */
package com.bralefen.faceu;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.faceanim.FaceAnimManager;
import com.bralefen.png.CheckPngManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FaceuGift {

    /**
     * Callbacks to the owner: onRetryLimitReached fires on the UI thread right after
     * onGiftFinished once retries run out, and onEffectStart fires when playback begins, with
     * playing set to true and the current retry limit as count.
     */
    public interface FaceUGiftHandleListener {
        void onRetryLimitReached();

        void onEffectStart(GiftEffectModel model, boolean playing, int count);
    }

    /**
     * Version of the gift being prepared, set on the IO worker by prepareGift and compared with
     * download callback ids so that results for an earlier gift are ignored.
     */
    private String currentGiftId = "";
    /**
     * True from startGift until failure, finish or cancel; retryGift counts retries only while it
     * is set.
     */
    private boolean busy = false;
    private int retryCount = 0;
    /**
     * The default limit of 2 applies only until prepareGift replaces it with the caller's value.
     */
    private int maxRetries = 2;
    /**
     * Reset to true for each gift and cleared when the effect came from an asset zip, which
     * suppresses the delayed capture.
     */
    private boolean captureEnabled = true;
    private EffectAnimCallback effectCallback;
    private AnimCaptureCallback captureCallback;
    private FaceUGiftHandleListener listener;
    /**
     * Download start time, used only to log how long the download took.
     */
    private long startTime;

    /**
     * Bumps the counter when asked and, once it reaches maxRetries, finishes the gift and notifies
     * the listener on the UI thread, returning true. With a limit of 2, the first counted retry
     * gives 1 and returns false, and the second gives 2 and returns true; a limit of 0 returns
     * true on the first call.
     */
    private boolean checkRetryLimit(boolean increment) {
        if (increment) {
            retryCount++;
        }
        if (retryCount >= maxRetries) {
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                public void onComplete(Object result) {
                    FaceuGift.this.onGiftFinished();
                    if (FaceuGift.this.listener != null) {
                        FaceuGift.this.listener.onRetryLimitReached();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The start notice and the delayed capture run independently of each other; the capture is
     * skipped if the callback was cleared or captureEnabled is false by the time the 3500 ms delay
     * ends.
     */
    private void playGiftEffect(final GiftEffectModel model) {
        try {
            ThreadUtils.post(new Runnable() {
                public void run() {
                    if (FaceuGift.this.listener != null) {
                        FaceuGift.this.listener.onEffectStart(model, true, FaceuGift.this.maxRetries);
                    }
                    if (FaceuGift.this.effectCallback != null) {
                        FaceuGift.this.effectCallback.onAnimStart();
                    }
                }
            });
            // trigger the capture a while after the effect has started
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(3500);
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            public void onComplete(Object result) {
                                if (FaceuGift.this.captureCallback != null && FaceuGift.this.captureEnabled) {
                                    FaceuGift.this.captureCallback.startCapture();
                                }
                            }
                        });
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Resets per-gift retry and capture state, then rejects a model with an empty version at once,
     * since the version names both the cache folder and the zip. The cache check and the download
     * decision run on the IO worker.
     */
    private void prepareGift(final GiftEffectModel model, final int maxRetries) {
        this.retryCount = 0;
        this.maxRetries = maxRetries;
        this.captureEnabled = true;
        LivingLog.info("random_gift", "URL is:" + model.url);
        final String version = model.ver;
        if (TextUtils.isEmpty(version)) {
            LogManager.getInstance().log("faceU-error, id is empty, str_url:" + model.url);
            onGiftFailed();
            return;
        }
        JobWorker.submit_IO(new Runnable() {
            public void run() {
                FaceuGift.this.currentGiftId = version;
                String cacheDir = FileUtilsLite.getFaceuDir();
                // For version v, the folder is the faceu dir plus v and a separator, the png path
                // is that folder plus the name CheckPngManager picks, and the zip path is the
                // faceu dir plus v.zip.
                String faceuDir = new StringBuilder(String.valueOf(cacheDir)).append(version).append(File.separator).toString();
                String pngFile = new StringBuilder(String.valueOf(faceuDir)).append(CheckPngManager.getPngFileName(faceuDir)).toString();
                String zipPath = new StringBuilder(String.valueOf(cacheDir)).append(version).append(".zip").toString();
                // Asset-backed gifts are unpacked into the cache folder first, so the check below
                // can find them.
                if (model.url.startsWith("assets")) {
                    FaceuGift.this.extractAssetZip(model.url);
                }
                boolean isExists = (model.interactiveInfo != null && CheckPngManager.checkInteractive(faceuDir)) || CheckPngManager.check(faceuDir, pngFile);
                // A leftover zip for this version makes the cache count as invalid, even when the
                // effect checks passed.
                if (isExists && !FileUtilsLite.fileExists(zipPath)) {
                    isExists = true;
                } else {
                    isExists = false;
                }
                // An invalid cache folder is deleted so the download starts from an empty folder.
                if (!isExists) {
                    FileUtilsLite.delete(faceuDir);
                }
                // Plays from cache only if the folder and png file are still present; anything
                // else falls through to a fresh download.
                if (new File(faceuDir).isDirectory() && new File(pngFile).isFile() && isExists) {
                    LogManager.getInstance().log("faceU, cached:" + pngFile);
                    LivingLog.info("random_gift", "cached:" + pngFile);
                    FaceuGift.this.playGiftEffect(model);
                    return;
                }
                LivingLog.info("random_gift", "un  cached:" + pngFile);
                FileUtilsLite.delete(faceuDir);
                FaceuGift.this.downloadGift(model);
            }
        });
    }

    /**
     * Starts a download through FaceAnimManager and records the time. Each result is acted on only
     * if its id is null or matches currentGiftId, so a late callback from an earlier gift cannot
     * end the current one.
     */
    private void downloadGift(final GiftEffectModel model) {
        this.startTime = System.currentTimeMillis();
        FaceAnimManager.getInstance().download(model, new FaceAnimManager.OnFaceULoadListener() {
            public void onLoadSuccess(String id) {
                LivingLog.debug("wzt-u", "download single res success, time:" + (System.currentTimeMillis() - FaceuGift.this.startTime) + ", url:" + model.url);
                boolean isValid = false;
                // A null id falls through to onGiftFailed; a stale id is ignored.
                if (id != null && id.equals(FaceuGift.this.currentGiftId)) {
                    String faceuDir = new StringBuilder(String.valueOf(FileUtilsLite.getFaceuDir())).append(FaceuGift.this.currentGiftId).append(File.separator).toString();
                    // A valid png set plays at once; failing that, an interactive gift may still
                    // pass the interactive check; otherwise a render failure with code 32 is
                    // reported and the folder is removed.
                    if (CheckPngManager.check(faceuDir, new StringBuilder(String.valueOf(faceuDir)).append(CheckPngManager.getPngFileName(faceuDir)).toString())) {
                        isValid = true;
                    } else if (model.interactiveInfo == null || !CheckPngManager.checkInteractive(faceuDir)) {
                        GiftUtil.reportMatchedRenderFailure(32, model.url);
                    } else {
                        isValid = true;
                    }
                    if (isValid) {
                        FaceuGift.this.playGiftEffect(model);
                    } else {
                        FileUtilsLite.delete(faceuDir);
                    }
                }
                if (!isValid && (id == null || id.equals(FaceuGift.this.currentGiftId))) {
                    FaceuGift.this.onGiftFailed();
                }
            }

            public void onLoadFailed(String id) {
                LivingLog.debug("wzt-u", "download single res failed, time:" + (System.currentTimeMillis() - FaceuGift.this.startTime) + ", url:" + model.url);
                // Same id rule as on success: a null or current id fails the gift, and a stale id
                // is dropped.
                if (id == null || id.equals(FaceuGift.this.currentGiftId)) {
                    FaceuGift.this.onGiftFailed();
                }
            }
        }, false);
    }

    /**
     * Extracts each entry of the zip at zipPi under unZipPi, skipping names that contain "../".
     * Returns false if opening, reading, writing or closing throws, and true otherwise, including
     * when entries were skipped; files extracted before an error stay on disk.
     */
    public static boolean unzip(String zipPi, String unZipPi) {
        boolean isOK = true;
        ZipInputStream mZipStream = null;
        try {
            mZipStream = new ZipInputStream(new FileInputStream(zipPi));
            while (true) {
                ZipEntry mZipEntry = mZipStream.getNextEntry();
                if (mZipEntry == null) {
                    break;
                }
                String name = mZipEntry.getName();
                // skip entries that would escape the target directory
                if (!name.contains("../")) {
                    if (mZipEntry.isDirectory()) {
                        // Directory entry names end with a slash, which is cut before making the
                        // folders, so "a/b/" becomes unZipPi/a/b.
                        new File(unZipPi + File.separator + name.substring(0, name.length() - 1)).mkdirs();
                    } else {
                        // For a file such as "a/b/c.png", the part before the last slash, "a/b",
                        // is created first so that opening the output file can succeed.
                        int slashIndex = name.lastIndexOf("/");
                        if (slashIndex != -1) {
                            File dfile1 = new File(unZipPi + File.separator + name.substring(0, slashIndex));
                            if (!dfile1.isDirectory()) {
                                dfile1.mkdirs();
                            }
                        }
                        File file = new File(unZipPi + File.separator + name);
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            byte[] buf = new byte[1024];
                            int index;
                            // Copies the current entry in 1 KB chunks until read returns -1 at the
                            // end of that entry.
                            while (true) {
                                index = mZipStream.read(buf);
                                if (index == -1) {
                                    break;
                                }
                                fos.write(buf, 0, index);
                                fos.flush();
                            }
                        } finally {
                            fos.close();
                        }
                    }
                }
            }
            try {
                mZipStream.close();
            } catch (Throwable e) {
                isOK = false;
            }
        } catch (Throwable e) {
            isOK = false;
            IOUtils.closeQuietly(mZipStream);
        }
        return isOK;
    }

    /**
     * Copies the asset into face_tmp.zip in the cache path, unpacks it into the faceu folder and
     * deletes the temp file. A failed copy returns early without unzipping and leaves
     * captureEnabled true, while a successful copy disables capture for this gift. The result of
     * unzip is not checked.
     */
    public void extractAssetZip(String assetsUrl) {
        if (assetsUrl.startsWith("assets")) {
            // drop the 9-character asset scheme prefix
            String assetsPath = assetsUrl.substring(9);
            String tempZipPath = new StringBuilder(String.valueOf(GlobalFunctionsLite.getCachePath(BaseApplication.getContext()))).append("face_tmp.zip").toString();
            AssetManager am = BaseApplication.getContext().getAssets();
            InputStream ins = null;
            FileOutputStream os = null;
            try {
                ins = am.open(assetsPath);
                os = new FileOutputStream(tempZipPath);
                byte[] data = new byte[2048];
                while (true) {
                    int length = ins.read(data);
                    if (length == -1) {
                        break;
                    }
                    os.write(data, 0, length);
                }
                ins.close();
                os.close();
                this.captureEnabled = false;
            } catch (Throwable e) {
                IOUtils.closeQuietly(ins);
                IOUtils.closeQuietly(os);
                return;
            }
            unzip(tempZipPath, FileUtilsLite.getFaceuDir());
            FileUtilsLite.delete(tempZipPath);
        }
    }

    /**
     * Counts one retry only while a gift is in progress and returns true when the limit has been
     * reached and the gift is being finished.
     */
    public boolean retryGift() {
        if (this.busy) {
            return checkRetryLimit(true);
        }
        return false;
    }

    /**
     * Callbacks are stored before prepareGift because the IO worker may call into them, and busy
     * is set first so that retries count from the start.
     */
    public void startGift(GiftEffectModel model, EffectAnimCallback animCallback, AnimCaptureCallback captureCallback, int maxRetry) {
        this.effectCallback = animCallback;
        this.captureCallback = captureCallback;
        this.busy = true;
        prepareGift(model, maxRetry);
    }

    /**
     * Clears only the busy flag; work already handed to the IO worker, the download or the delayed
     * capture keeps running.
     */
    public void cancelGift() {
        this.busy = false;
    }

    public boolean isBusy() {
        return this.busy;
    }

    /**
     * busy is cleared at once on the calling thread, while onAnimError is delivered later through
     * ThreadUtils.post.
     */
    public void onGiftFailed() {
        this.busy = false;
        ThreadUtils.post(new Runnable() {
            public void run() {
                if (FaceuGift.this.effectCallback != null) {
                    FaceuGift.this.effectCallback.onAnimError();
                }
            }
        });
    }

    /**
     * Same ordering as onGiftFailed, but reports onAnimEnd.
     */
    public void onGiftFinished() {
        this.busy = false;
        ThreadUtils.post(new Runnable() {
            public void run() {
                if (FaceuGift.this.effectCallback != null) {
                    FaceuGift.this.effectCallback.onAnimEnd();
                }
            }
        });
    }

    /**
     * Posted runnables test each callback for null, so after this call pending notices become
     * no-ops.
     */
    public void clearCallbacks() {
        this.captureCallback = null;
        this.effectCallback = null;
        this.listener = null;
    }

    public void setListener(FaceUGiftHandleListener listener) {
        this.listener = listener;
    }
}
