/*
 * Fetches versioned effect resource packages, unpacks them into one cache root and reports on the
 * UI thread whether each version is ready. loadGiftEffect takes one of four paths. It fails at
 * once on a bad model. It reports success without fetching when VirtualConfig does not call the
 * version's resources incomplete. It extracts a zip already on disk on a single background
 * executor. Otherwise it downloads to a temporary file, checks the MD5, renames it to a zip and
 * extracts it on a fresh thread. Each outcome reaches the OnVirtualLoadListener and, when playNext
 * is set, the shared LoadNextListener, so a queue of effects keeps moving.
 */
package com.bralefen.gift.virtualimage;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.logfile.LogManager;
import com.ixvavan.kuaiya.R;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.preload.LoadNextListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.gift.faceanim.DownloadGiftFileListener;
import com.bralefen.network.DownloadError;
import com.bralefen.network.HttpError;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.virtualimage.manager.VirtualConfig;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class VirtualImageManager {

    /**
     * Paths are built by plain concatenation with no separator inserted: for version v the zip is
     * cacheDir + v + ".zip" and the extracted folder is cacheDir + v.
     */
    static final String cacheDir = VirtualConfig.getRootDir();
    private static VirtualImageManager instance;

    static {
        String virtualImageDir = VirtualConfig.getRootDir();
    }

    LoadNextListener loadNextListener;
    /**
     * A single worker, so zips already on disk are extracted one at a time in submission order;
     * download extractions use their own threads and never queue here.
     */
    private ExecutorService executor =  ShadowExecutors.newSingleThreadExecutor("\u200bcom.bralefen.gift.virtualimage.VirtualImageManager");

    private VirtualImageManager() {
        ensureCacheFileExists();
    }


    /**
     * Lazily creates the one instance; synchronized so concurrent first calls cannot build two
     * managers with two executors.
     */
    public synchronized static VirtualImageManager getInstance() {
        if (instance == null) {
            instance = new VirtualImageManager();
        }
        return instance;
    }

    /**
     * Forwards only when the caller asked to continue and a listener is set. Every path of
     * loadGiftEffect ends here, so the queue advances on success and on failure alike.
     */
    final void notifyNextListener(boolean playNext) {
        if (playNext && loadNextListener != null) {
            loadNextListener.onLoadNext();
        }
    }

    /**
     * Creates the root and any missing parents when absent; a SecurityException is printed rather
     * than thrown, so construction still completes.
     */
    private void ensureCacheFileExists() {
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unzips the existing archive for model.ver into the root, then posts onLoaded when unzip
     * returned true and onLoadFailed otherwise. The zip is deleted either way, so a later request
     * for that version falls through to downloading.
     */
    private void checkZipAsync(final GiftEffectModel model, final OnVirtualLoadListener listener) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final String zipPath = cacheDir + model.ver + ".zip";
                final boolean unzipSucc = FileUtilsLite.unzip(zipPath, cacheDir);
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        if (listener != null) {
                            if (unzipSucc) {
                                listener.onLoaded(model.ver);
                            } else {
                                listener.onLoadFailed(model.ver);
                            }
                        }
                    }
                });
                // The delete runs after the UI callback is only queued, so that callback may run
                // before or after the file is gone.
                FileUtilsLite.deleteFile(zipPath);
            }
        });
    }

    public void loadGiftEffect(final GiftEffectModel model,
                               final OnVirtualLoadListener listener,
                               final boolean playNext) {
        // A null model, or one whose isValidZip is false, fails immediately; the reported version
        // is null when the model itself is null.
        if (model == null || !model.isValidZip()) {
            if (listener != null) {
                listener.onLoadFailed(model != null ? model.ver : null);
            }
            notifyNextListener(playNext);
            return;
        }
        final String path = cacheDir + model.ver;
        final String url = model.url;
        final String ver = model.ver;
        // isVersionInvalid is true when VirtualConfig.isResIncomplete returns false; then nothing
        // is fetched and the version is reported loaded at once.
        if (isVersionInvalid(model.ver)) {
            if (listener != null) {
                listener.onLoaded(ver);
            }
            notifyNextListener(playNext);
            return;
        }

        // Unlike the download path, notifyNextListener runs here before the asynchronous
        // extraction has finished.
        if (isZipExists(model.ver)) {
            checkZipAsync(model, listener);
            notifyNextListener(playNext);
            return;
        }

        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setUrl(model.url);
        // Saving under .zip.tmp means a partial transfer is never mistaken for a finished zip by
        // isZipExists; only a file that passes the MD5 check is renamed to .zip.
        request.setSavePath(path + ".zip.tmp");
        request.setListener(new DownloadGiftFileListener(path, ver) {
            @Override
            public void onResponse(final File response) {
                // Checking, hashing and unzipping run on a new thread, and every result is posted
                // through JobWorker.submitOnUiThread, so onLoaded and onFailure are raised from UI
                // tasks.
                Thread thread = new Thread(ShadowThread.makeThreadName("VirtualImageManager", "\u200bcom.bralefen.gift.virtualimage.VirtualImageManager$1$1")) {
                    public void run() {
                        // A null, missing or non-file response becomes error type 3, and any stale
                        // zip at path + ".zip" is removed first.
                        if (response == null || !response.exists() || !response.isFile()) {
                            FileUtilsLite.deleteFile(new File(path) + ".zip");
                            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                @Override
                                public void onComplete(Object response) {
                                    HttpError e = new HttpError("[download failed]");
                                    e.setErrorType(3);
                                    onFailure(e);
                                }
                            });
                            return;
                        }

                        // drop files left from an earlier extraction of this version
                        if (hasExtractedFiles(ver)) {
                            // hasExtractedFiles already deletes an empty version folder itself, so
                            // this delete only happens when entries remain.
                            FileUtilsLite.deleteFile(path);
                        }

                        try {
                            final String md5 = SecurityUtils.getFileMd5(response);
                            // Skipped when the model has no expected MD5. Otherwise a
                            // case-insensitive mismatch deletes the temporary file and fails with
                            // type 3, carrying the computed hash into the report.
                            if (!TextUtils.isEmpty(model.md5) && !model.md5.equalsIgnoreCase(md5)) {
                                FileUtilsLite.delete(response);
                                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                    @Override
                                    public void onComplete(Object response) {
                                        DownloadError e = new DownloadError(StringUtils.getString(R.string.a_s),
                                                3, md5);
                                        onFailure(e);
                                    }
                                });
                                return;
                            }

                            File dest = new File(path + ".zip");
                            // Failure types: rename fails gives 5, unzip returns false gives 4,
                            // and any exception gives 4 without a hash. Each path removes the zip
                            // before reporting.
                            if (response.renameTo(dest)) {
                                boolean flag = FileUtilsLite.unzip(dest.getAbsolutePath(), cacheDir);
                                if (flag) {
                                    FileUtilsLite.deleteFile(new File(path) + ".zip");
                                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                        @Override
                                        public void onComplete(Object response) {
                                            if (listener != null) {
                                                listener.onLoaded(getVersion());
                                            }
                                        }
                                    });
                                } else {
                                    FileUtilsLite.deleteFile(new File(path) + ".zip");
                                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                        @Override
                                        public void onComplete(Object response) {
                                            DownloadError e = new DownloadError(StringUtils.getString(R.string.aby),
                                                    4, md5);
                                            onFailure(e);
                                        }
                                    });
                                }
                                // After a successful unzip, the next-listener task is posted after
                                // the onLoaded task. After a failed unzip, control falls out of
                                // this block and onFailure does the notifying.
                                if (flag) {
                                    if (!playNext) {
                                        return;
                                    }
                                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                        @Override
                                        public void onComplete(Object response) {
                                            notifyNextListener(playNext);
                                        }
                                    });
                                    return;
                                }
                            } else {
                                FileUtilsLite.deleteFile(new File(path) + ".zip");
                                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                    @Override
                                    public void onComplete(Object response) {
                                        DownloadError e = new DownloadError(StringUtils.getString(R.string.aaz),
                                                5, md5);
                                        onFailure(e);
                                    }
                                });
                                return;
                            }
                        } catch (Exception e) {
                            FileUtilsLite.deleteFile(new File(path) + ".zip");
                            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                @Override
                                public void onComplete(Object response) {
                                    DownloadError e = new DownloadError(StringUtils.getString(R.string.aby), 4);
                                    onFailure(e);
                                }
                            });
                        }
                    }
                };
                ShadowThread.setThreadName(thread, "\u200bcom.bralefen.gift.virtualimage.VirtualImageManager$1");
                thread.start();
            }

            @Override
            public void onFailure(HttpError e) {
                // The completeness check is repeated, so a version whose resources became complete
                // meanwhile is still reported loaded and no failure is reported.
                if (isVersionInvalid(ver)) {
                    if (listener != null) {
                        listener.onLoaded(getVersion());
                    }
                } else {
                    // Type 4 is reported with code 31; every other type, and a null error, with
                    // 30.
                    if (e != null && e.errorType == 4) {
                        GiftUtil.reportMatchedRenderFailure(31, getVersion());
                    } else {
                        GiftUtil.reportMatchedRenderFailure(30, getVersion());
                    }
                    if (listener != null) {
                        listener.onLoadFailed(getVersion());
                        LogManager.getInstance().d("faceU, download failed url:" + getVersion() + ", e:" + e);
                    }
                    // Only a DownloadError carries a hash; a plain HttpError is reported with an
                    // empty string.
                    String md5 = e instanceof DownloadError ? ((DownloadError) e).md5 : "";
                    GiftBaseCache.reportDownloadFailure(ver, url, e.errorType, md5);
                    LogManager.getInstance().d("gift-res,faceu download failed! url:" + url + ", ver:" + getVersion() + ", md5:" + md5 + ", type:" + e.errorType);
                }
                notifyNextListener(playNext);
            }
        });
        request.start();
        // The start report follows request.start() and pairs with reportDownloadFailure in
        // onFailure.
        GiftBaseCache.reportDownloadStart(model.ver, model.url);
    }

    /**
     * True only when the zip for version is present; a folder of extracted files does not count.
     */
    public boolean isZipExists(String version) {
        String zipPath = cacheDir + version + ".zip";
        if (new File(zipPath).exists()) {
            return true;
        }
        return false;
    }

    public boolean isVersionInvalid(String version) {
        return !VirtualConfig.isResIncomplete(version);
    }

    /**
     * True only for an existing folder with at least one entry. An empty folder, or one whose
     * listing returns null, is passed to delete and yields false, as does a missing path.
     */
    public boolean hasExtractedFiles(String version) {
        String resPath = cacheDir + version;
        File dir = new File(resPath);
        if (dir.exists() && dir.isDirectory()) {
            String[] filelist = dir.list();
            if (filelist != null && filelist.length > 0) {
                return true;
            }
            dir.delete();
        }
        return false;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setLoadNextListener(LoadNextListener listener) {
        loadNextListener = listener;
    }

    /**
     * On the download path, both callbacks receive the download listener's getVersion() rather
     * than model.ver.
     */
    public interface OnVirtualLoadListener {

        void onLoaded(String ver);

        void onLoadFailed(String ver);
    }
}
