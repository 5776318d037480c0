/*
 * Keeps a set of downloadable files under the app's files folder in line with a config read from
 * the assets. beginDownload removes leftover .tmp files on an IO worker and calls loadConfig.
 * processConfig deletes entries flagged for deletion, keeps local files whose MD5 matches, and
 * queues the rest in pendingFiles on a lazily built DownloadManager. Each finished archive is
 * size-checked, unzipped into downloadDir, MD5-checked, sometimes unzipped again, then added to
 * downloadedFiles. Progress and completion go to listeners held with per-listener byte baselines,
 * and failures retry after one second over https at a lower priority. The file lists, the two
 * flags and the manager (guarded by downloadLock) are shared across the download callbacks, the IO
 * worker and posted runnables.
 */
package com.bralefen.dynamicloader;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.engine.logfile.ZipUtils;
import com.galderel.http.download.DownloadConfiguration;
import com.galderel.http.download.DownloadManager;
import com.galderel.http.download.FileDownloadTask;
import com.galderel.http.download.listener.OnDownloadProgressListener;
import com.galderel.http.download.listener.OnDownloadingListener;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DynamicLoaderMgr {

    /** files that are archives themselves and get unpacked a second time */
    private static final Set<String> nestedZipFiles =
            new HashSet<>(Collections.singletonList("mediapipe.zip"));

    /**
     * Ends with a slash because most paths here are built by plain string concatenation,
     * downloadDir + filename.
     */
    private static final String downloadDir;

    static {
        // Runs when the class loads, together with the eager singleton below, so AppEnvLite must
        // already hold a context by then.
        downloadDir = AppEnvLite.getContext().getFilesDir().getAbsolutePath() + "/dyload/";
    }

    /**
     * Created in processConfig only when null, used under downloadLock, and set back to null after
     * a successful completion.
     */
    private DownloadManager downloadManager;

    /**
     * Built once per processConfig run and passed to every addTask, including the delayed retries,
     * so all tasks share one callback object.
     */
    private OnDownloadingListener downloadingListener;

    private OnDownloadProgressListener progressListener;
    /**
     * Created eagerly on class load, so the constructor's native-directory registration happens on
     * first use of the class.
     */
    private static DynamicLoaderMgr instance = new DynamicLoaderMgr();

    private DynamicLoaderMgr() {
        super();

        try {
            // Any Throwable is only logged, so a failure here never stops the singleton from being
            // created.
            PluginNativeHelper.addNativeDirectory(AppEnvLite.getContext(), downloadDir);
        } catch (Throwable e) {
            Log.e("DynamicLoaderMgr", "PluginNativeHelper.addNativeDirectory ", e);
        }
    }

    public static DynamicLoaderMgr getInstance() {
        return instance;
    }

    /**
     * Timestamps of the last failure event and last error log; each throttles its output to one
     * per 30000 ms window, and they are read and written without locking.
     */
    private long lastFailReportTime = 0;
    private long lastErrorLogTime = 0;

    /**
     * Sets downloadFinished to the given result, so a failure clears an earlier success. It then
     * posts onComplete to every registered listener through ThreadUtils.post and empties the map.
     * On success it also clears downloadStarted, the two download listeners and the manager.
     */
    private void notifyComplete(boolean success, DynamicLoadListener.CompleteType type) {
        if (!success) {
            if (System.currentTimeMillis() - lastErrorLogTime > 30000) {
                lastErrorLogTime = System.currentTimeMillis();
                // The exception is created only to record the caller's stack in the log.
                Log.e("DynamicLoaderMgr", "onComplete FAIL", new RuntimeException("log"));
            }
        }
        downloadFinished.set(success);

        if (!success) {
            switch (type) {
                case CHECK_DOWNLOAD_FILE_SIZE_ERROR:
                case CHECK_DOWNLOAD_FILE_NOEXIST_ERROR:
                case CHECK_DOWNLOAD_FILE_UNZIP_ERROR:
                case CHECK_DOWNLOAD_FILE_HASH_ERROR:
                case UNKNOWN_ERROR:
                    // Disk-related failure types are reported as NO_DISK_FREE_SPACE when the
                    // folder's volume has under 20 MiB (20971520 bytes) free. For example, 15 MiB
                    // free turns a CHECK_DOWNLOAD_FILE_HASH_ERROR into NO_DISK_FREE_SPACE.
                    File testSpace = new File(downloadDir);
                    if (testSpace.getFreeSpace() < 1024*1024*20) {
                        type = DynamicLoadListener.CompleteType.NO_DISK_FREE_SPACE;
                    }
                    break;
                default:
                    break;
            }
        }

        synchronized (listeners) {
            for (final DynamicLoadListener listener : listeners.keySet()) {
                if (null != listener) {
                    // A final copy is needed because type may have been reassigned above and the
                    // anonymous Runnable can only capture final values.
                    final DynamicLoadListener.CompleteType finalType = type;
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(success, finalType);
                        }
                    });
                }
            }
            // Every listener gets at most one completion from this broadcast and has to be added
            // again to hear of a later run.
            listeners.clear();
        }

        if (success) {
            downloadStarted.set(false);
            downloadingListener = null;
            progressListener = null;
            synchronized (downloadLock) {
                if (null != downloadManager) {
                    downloadManager = null;
                }
            }
        }
    }

    /**
     * Returns the first bean whose filename equals the given name, or null; TextUtils.equals also
     * treats two nulls as equal.
     */
    private FileInfoBean findFileByFilename(List<FileInfoBean> fileList, String filename) {
        List<FileInfoBean> copyList = new ArrayList<>(fileList);
        FileInfoBean fileInfo = null;

        for (FileInfoBean bean : copyList) {
            if (TextUtils.equals(bean.getFilename(), filename)){
                fileInfo = bean;
                break;
            }
        }
        return fileInfo;
    }

    /**
     * Same lookup as findFileByFilename but keyed on the config id, which is how download tasks
     * are matched back to beans.
     */
    private FileInfoBean findFileById(List<FileInfoBean> fileList, String fileInfoID) {
        FileInfoBean fileInfo = null;
        for (FileInfoBean bean : fileList) {
            if (TextUtils.equals(bean.getId(), fileInfoID)){
                fileInfo = bean;
                break;
            }
        }
        return fileInfo;
    }

    /**
     * The overall success test is only that the two list sizes match. This holds because each bean
     * is appended to downloadedFiles only after its own unzip and MD5 checks pass.
     */
    private void checkAllDownloaded() {

        synchronized (this.downloadedFiles) {

            if (this.downloadedFiles.size() == this.pendingFiles.size()) {
                // download success

                notifyComplete(true, DynamicLoadListener.CompleteType.SUCCESS);
            }
        }
    }

    /**
     * Copies the listener map under its lock and calls listeners outside it, so a listener may add
     * or remove listeners from its callback. For each listener it sums sizes over its named files,
     * or over all pending files, and subtracts its baseline from both sums. Example: pending sizes
     * 100 and 300 with 40 bytes fetched at registration give baseBytes 40; at 140 bytes fetched,
     * progress is (140-40)/(400-40) ≈ 0.28.
     */
    private void updateProgress() {
        Map<DynamicLoadListener, ListenerData> copyList;
        synchronized (this.listeners) {
            copyList = new HashMap<>(this.listeners);
        }

        for (Map.Entry<DynamicLoadListener, ListenerData> entry : copyList.entrySet()) {
            DynamicLoadListener l = entry.getKey();
            ListenerData data = entry.getValue();

            if (null != l) {

                List<FileInfoBean> usingList;

                // Names not present in pendingFiles are skipped, so files that were already valid
                // locally add nothing to total or current.
                if (null != data && null != data.fileNames) {
                    usingList = new ArrayList<>();
                    for (String filename : data.fileNames) {
                        FileInfoBean fib = this.findFileByFilename(this.pendingFiles, filename);
                        if (null != fib) {
                            usingList.add(fib);
                        }
                    }
                } else {
                    usingList = this.pendingFiles;
                }

                long total = 0;
                long current = 0;

                for (FileInfoBean fili : usingList) {
                    total += fili.getFileSize();
                    current += fili.getDownloadsize();
                }

                if (null != data) {
                    total -= data.baseBytes;
                    current -= data.baseBytes;
                }

                float fProgress;
                if (total > 0 ) {
                    fProgress = (float) current / total;
                } else  {
                    // A listener with nothing left to count, such as an empty name set or a
                    // baseline equal to the full size, is shown as complete.
                    fProgress = 1;
                }
                l.onProgress(fProgress);

                // report success once all requested files are downloaded
                if (null != data && null != data.fileNames) {
                    // File-limited listeners are completed here directly, not posted, once their
                    // bytes are reached and every named file is in downloadedFiles. They are then
                    // removed so notifyComplete's broadcast does not reach them again.
                    if (current >= total) {
                        boolean success = true;
                        for (String files : data.fileNames) {
                            FileInfoBean fib = this.findFileByFilename(this.downloadedFiles, files);
                            if (null != fib) {

                            } else {
                                success = false;
                                break;
                            }
                        }
                        if (success) {
                            l.onComplete(true, DynamicLoadListener.CompleteType.SUCCESS);
                            synchronized (this.listeners) {
                                this.listeners.remove(l);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Per-listener state; a null fileNames means the listener tracks every pending file.
     */
    private static class ListenerData {
        Set<String> fileNames;

        /**
         * 添加到队列的读取计算基准点
         * */
        long baseBytes;
    }

    /**
     * Reads the JSON from the APK assets, parses it and processes it on the calling thread; any
     * exception propagates to the catch in beginDownload.
     */
    private void loadConfig() {

        AssetManager assetMgr = AppEnvLite.getContext().getAssets();
        String jsonString = Config.readConfig(assetMgr);

        ConfigBean cb = new ConfigBean(jsonString);

        processConfig(cb);
    }

    /**
     * At most one failure event is sent per 30 seconds, and reasons arriving inside that window
     * are dropped.
     */
    private void reportDownloadFailure(FileInfoBean file, String reason) {
        if (System.currentTimeMillis() - lastFailReportTime > 30000) {
            lastFailReportTime = System.currentTimeMillis();
            HashMap<String, String> success = buildEventParams(file);
            success.put("reason", reason);
            reportEvent("file_download_failure", success);
        }
    }

    private void reportDownloadStart(FileInfoBean file) {
        HashMap<String, String> success = buildEventParams(file);
        reportEvent("file_download_start", success);
    }

    private void reportEvent(String event, HashMap<String, String> params) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), event, params);
    }

    /**
     * Every download event carries the same four keys: url, filename, size and version.
     */
    private HashMap<String, String> buildEventParams(FileInfoBean file) {
        HashMap<String, String> success = new HashMap<>();
        success.put("url", file.getUrl());
        success.put("filename", file.getFilename());
        success.put("size", file.getSize());
        success.put("version", file.getVersion());
        return success;
    }

    /**
     * Insertion order fixes the order in which listeners are called. All access synchronizes on
     * the map itself.
     */
    private final LinkedHashMap<DynamicLoadListener, ListenerData> listeners = new LinkedHashMap<>();

    private final Object downloadLock = new Object();
    /**
     * Copy-on-write lists let updateProgress and the lookups iterate while callbacks on other
     * threads append.
     */
    private final List<FileInfoBean> pendingFiles = new CopyOnWriteArrayList<>();
    /**
     * Appends and the size comparison in checkAllDownloaded also synchronize on this list, so the
     * count check sees a stable size.
     */
    private final List<FileInfoBean> downloadedFiles = new CopyOnWriteArrayList<>();

    /**
     * Becomes true only through a successful notifyComplete and returns to false after any
     * failure.
     */
    private AtomicBoolean downloadFinished = new AtomicBoolean(false);
    /**
     * Set by beginDownload's getAndSet; cleared after success or when loading the config throws.
     */
    private AtomicBoolean downloadStarted = new AtomicBoolean(false);

    /**
     * Bound to the main looper; used only to delay retries by one second.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Walks the config entries in order and adds to pendingFiles without clearing it first. A
     * local file that is missing, has a mismatched MD5, or cannot be hashed is deleted and its
     * bean queued; a file whose MD5 matches is left as it is.
     */
    private void processConfig(ConfigBean cb) {
        for (FileInfoBean fileinfo : cb.fileList) {
            File file = new File(downloadDir + fileinfo.getFilename());

            if (fileinfo.isDel()) {
                if (file.exists()) {
                    file.delete();
                }
                continue;
            }

            if (!file.exists()) {
                pendingFiles.add(fileinfo);
            } else {
                try {
                    String md5 = SecurityUtils.getFileMd5(file);

                    if (TextUtils.equals(md5, fileinfo.getMd5())) {
                        continue;
                    } else {
                        file.delete();
                        pendingFiles.add(fileinfo);
                    }
                } catch (Exception e) {
                    Log.e("DynamicLoaderMgr", "checkFilesByConfig" , e);
                    file.delete();

                    pendingFiles.add(fileinfo);
                }
            }

        }
        // When nothing needs fetching, success is reported at once and no DownloadManager is
        // created.
        if (pendingFiles.isEmpty()) {
            notifyComplete(true, DynamicLoadListener.CompleteType.SUCCESS);

            return;
        }

        downloadingListener = new OnDownloadingListener() {
            @Override
            public void onDownloadSuccess(FileDownloadTask task, File downloadFile) {

                // The task id is the config id given to addTask, so this maps the finished task
                // back to its bean.
                final FileInfoBean fileInfoBean = findFileById(pendingFiles, task.getDownloadInfo().getId());

                if (null == fileInfoBean) {
                    Log.e("DynamicLoaderMgr", "onDownloadSucc getFileInfoByID==null."
                            + " list=" + pendingFiles
                            + " task=" + task.getDownloadInfo());

                    return;
                }

                if (downloadFile.exists()) {

                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(downloadFile);

                        // The byte count of the downloaded archive must equal the configured file
                        // size. Otherwise the archive is deleted and the failure goes through the
                        // retry path as a size error.
                        long size = fis.available();

                        if (size != fileInfoBean.getFileSize()) {
                            Log.e("DynamicLoaderMgr", "onDownloadSucc download get size error. "
                                    + downloadFile.getAbsolutePath() + "  download=" +size + " config=" + fileInfoBean.getFileSize());
                            LogManagerLite.getInstance().log("onDownloadSucc download get size error. "
                                    + downloadFile.getAbsolutePath() + "  download=" +size + " config=" + fileInfoBean.getFileSize());

                            downloadFile.delete();

                            handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_SIZE_ERROR);
                            reportDownloadFailure(fileInfoBean, "size of download=" +size+" config=" + fileInfoBean.getFileSize() + " freespace=" + downloadFile.getFreeSpace());

                            return;
                        } else {
                            // success
                        }
                    } catch (IOException e) {
                        Log.e("DynamicLoaderMgr", "onDownloadSucc download IOException. "
                                + downloadFile.getAbsolutePath(), e);
                        LogManagerLite.getInstance().log("onDownloadSucc download IOException. "
                                + downloadFile.getAbsolutePath() + e);

                        downloadFile.delete();
                        reportDownloadFailure(fileInfoBean, "onDownloadSucc download IOException. "
                                + downloadFile.getAbsolutePath() + " freespace=" + downloadFile.getFreeSpace() + e);

                        handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_SIZE_ERROR);
                        return;
                    } finally {

                        if (null != fis) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // Unzipping and hashing run on an IO worker. Any stale target is deleted
                    // first, so a later existence check can only pass if this archive produced an
                    // entry with exactly the configured filename at its top level.
                    JobWorker.submit_IO(new JobWorker.Task<Void>() {
                        @Override
                        public Void doInBackground() {

                            File file = new File(downloadDir + fileInfoBean.getFilename());
                            try {
                                file.delete();
                                file.getParentFile().mkdirs();
                                // 解压文件到拷贝目录
                                ZipUtils.unzip(downloadFile.getAbsolutePath(), file.getParent());
                                downloadFile.delete();

                                if (!file.exists()) {
                                    reportDownloadFailure(fileInfoBean, "unzip file not exist. " + file.getAbsolutePath() + " freespace=" + downloadFile.getFreeSpace());
                                    handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_UNZIP_ERROR);
                                    return null;
                                }

                                // The MD5 is checked on the unzipped file, not on the downloaded
                                // archive.
                                String md5 = SecurityUtils.getFileMd5(file);
                                if (!TextUtils.equals(md5, fileInfoBean.getMd5())) {

                                    Log.e("DynamicLoaderMgr", "onDownloadSucc MD5 error. download="
                                            + md5 + " config=" + fileInfoBean.getMd5());
                                    LogManagerLite.getInstance().log("DynamicLoaderMgr onDownloadSucc MD5 error. download="
                                            + md5 + " config=" + fileInfoBean.getMd5());
                                    file.delete();

                                    reportDownloadFailure(fileInfoBean, "DynamicLoaderMgr onDownloadSucc MD5 error. download="
                                            + md5 + " config=" + fileInfoBean.getMd5());
                                    handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_HASH_ERROR);
                                    return null;
                                }

                                // Only names in nestedZipFiles get this second extraction, into
                                // the same folder as the first.
                                if (nestedZipFiles.contains(file.getName())) {
                                    ZipUtils.unzip(file.getAbsolutePath(), file.getParent());
                                }

                            } catch (Exception e1) {
                                Log.e("DynamicLoaderMgr", "onDownloadSucc", e1);
                                LogManagerLite.getInstance().log("DynamicLoaderMgr onDownloadSucc " + e1.toString());

                                downloadFile.delete();
                                file.delete();
                                reportDownloadFailure(fileInfoBean, "DynamicLoaderMgr onDownloadSucc "
                                        + e1.toString() + " freespace=" + downloadFile.getFreeSpace());
                                handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.UNKNOWN_ERROR);
                                return null;
                            }

                            // The bean is marked downloaded before its size is set, and both steps
                            // happen only after every check above has passed.
                            synchronized (downloadedFiles) {
                                downloadedFiles.add(fileInfoBean);
                            }
                            // Setting downloadsize to the full size makes the progress sums count
                            // this file as complete even if the last progress callback reported
                            // less.
                            fileInfoBean.setDownloadsize(fileInfoBean.getFileSize());

                            // updateProgress runs before checkAllDownloaded so file-limited
                            // listeners can complete and remove themselves before the broadcast
                            // success reaches the rest.
                            ThreadUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateProgress();
                                    checkAllDownloaded();
                                }
                            });

                            return null;
                        }
                    });

                } else {
                    Log.e("DynamicLoaderMgr", "onDownloadSucc download not exist. "
                            + downloadFile.getAbsolutePath());
                    LogManagerLite.getInstance().log("onDownloadSucc download not exist. "
                            + downloadFile.getAbsolutePath());

                    downloadFile.delete();
                    reportDownloadFailure(fileInfoBean, "onDownloadSucc download not exist. "
                            + downloadFile.getAbsolutePath() + " freespace=" + downloadFile.getFreeSpace());
                    handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.CHECK_DOWNLOAD_FILE_NOEXIST_ERROR);
                }

            }

            // Schedules a retry of the failed task one second later on the main thread, with
            // priority lowered by 10 and any http URL switched to https. Failure is reported when
            // the URL was not http and the type is not NETWORK_ERROR, and again whenever priority
            // is below 10. Example with NETWORK_ERROR: an http task at 25 retries over https at 15
            // without reporting; failing again it retries at 5; a failure at 5 then reports
            // through the priority check.
            private void handleDownloadError(FileDownloadTask task, FileInfoBean fileInfoBean, DynamicLoadListener.CompleteType type) {
                if (System.currentTimeMillis() - lastErrorLogTime > 30000) {
                    lastErrorLogTime = System.currentTimeMillis();
                    Log.e("DynamicLoaderMgr", "onCheckFileError ("+ type +") task="+task, new Exception("onCheckFileError"));
                    LogManagerLite.getInstance().log("onCheckFileError("+ type +") task="+task);
                }
                // retry

                String url = task.getDownloadInfo().getUrl();
                if (url.startsWith("http://")) {
                    url = url.replaceFirst("http://", "https://");
                } else {
                    if (DynamicLoadListener.CompleteType.NETWORK_ERROR != type) {
                        notifyComplete(false, type);
                    }
                }

                final String retryUrl = url;

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LivingLog.logDebug("DynamicLoaderMgr", "onDownloadFailed retry url=" + retryUrl);

                        synchronized (downloadLock) {
                            // The retry reuses the original task id and the shared download
                            // listeners, so its callbacks resolve to the same bean.
                            downloadManager.addTask(3,
                                    task.getDownloadInfo().getId(), retryUrl, task.getPriority() - 10,
                                    downloadingListener, progressListener);
                               }
                    }
                }, 1000);

                if (task.getPriority() < 10) {
                    notifyComplete(false, type);
                }
            }

            // Deletes the task's temp file and sends a throttled failure event, then classifies
            // the error. Code 3 is treated as NO_DISK_FREE_SPACE. Any other code becomes
            // NETWORK_ERROR while a connection exists, or NO_NETWORK_ERROR otherwise, and only the
            // NETWORK_ERROR case skips the immediate report in handleDownloadError.
            @Override
            public void onDownloadFailed(FileDownloadTask task, int error, String msg) {
                if (System.currentTimeMillis() - lastErrorLogTime > 30000) {
                    lastErrorLogTime = System.currentTimeMillis();
                    Log.e("DynamicLoaderMgr", "onDownloadFailed task="+task + " error=" +error+ "  msg="+msg);
                    LogManagerLite.getInstance().log("onDownloadFailed task="+task + " error=" +error+ "  msg="+msg);
                }

                final FileInfoBean fileInfoBean = findFileById(pendingFiles, task.getDownloadInfo().getId());

                if (null == fileInfoBean) {
                    Log.e("DynamicLoaderMgr", "onDownloadFailed getFileInfoByID==null."
                            + " list=" + pendingFiles
                            + " task=" + task.getDownloadInfo());

                    return;
                }

                try {
                    // Throwable is caught so a missing temp file or download info cannot stop the
                    // error handling below.
                    task.getDownloadInfo().getTempFile().delete();
                } catch (Throwable e) {
                    Log.e("DynamicLoaderMgr", "clear temp files.", e);
                }

                DynamicLoaderMgr.this.reportDownloadFailure(fileInfoBean, "onDownloadFailed " + msg);

                if (error != 3) {
                    if (HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext())) {
                        handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.NETWORK_ERROR);
                    } else {
                        handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.NO_NETWORK_ERROR);
                    }
                } else {
                    handleDownloadError(task, fileInfoBean, DynamicLoadListener.CompleteType.NO_DISK_FREE_SPACE);
                }
            }

        };

        // Records the task's byte count on its bean and recomputes every listener's progress on
        // whatever thread the manager uses for progress callbacks.
        progressListener = new OnDownloadProgressListener() {
            @Override
            public void onProgressUpdate(FileDownloadTask task, long cur, long total) {
                LivingLog.logInfo("DynamicLoaderMgr", "onProgressUpdate priority=" +task.getPriority()
                        + " cur=" +cur
                        + " total=" +total
                        + task.getDownloadInfo());

                FileInfoBean fileInfoBean = findFileById(pendingFiles, task.getDownloadInfo().getId());
                if (null == fileInfoBean) {
                    Log.e("DynamicLoaderMgr", "onDownloadSucc getFileInfoByID==null."
                            + " list=" + pendingFiles
                            + " task=" + task.getDownloadInfo());

                    return;
                }
                fileInfoBean.setDownloadsize(cur);
                updateProgress();
            }
        };

        // The manager is set up once, with downloadDir as its download folder, so archives land in
        // the same folder they are unzipped into.
        synchronized (downloadLock) {
            if (null == this.downloadManager) {
                this.downloadManager = new DownloadManager(AppEnvLite.getContext());
                DownloadConfiguration.Builder builder = new DownloadConfiguration.Builder(AppEnvLite.getContext());
                builder.setDownloadDir(new File(downloadDir));
                DownloadConfiguration dc = builder.build();
                this.downloadManager.init(dc);
            }
        }
        // Each pending file is queued at its configured priority and gets one start event; the
        // lock is taken per task so other threads can reach the manager between adds.
        for(FileInfoBean fileInfoBean : pendingFiles) {
            synchronized (downloadLock) {
                this.downloadManager.addTask(3,
                        fileInfoBean.getId(), fileInfoBean.getUrl(), fileInfoBean.getPriority(),
                        downloadingListener,
                        progressListener);
            }
            reportDownloadStart(fileInfoBean);
        }
    }


    /**
     * Every call is logged, including the internal calls from the add-listener methods.
     */
    public boolean isDownloadFinished() {
        boolean r = this.downloadFinished.get();
        LivingLog.logInfo("DynamicLoaderMgr", "isDownloadFinish " + r);
        return r;
    }

    public boolean isDownloadStarted() {
        return downloadStarted.get();
    }

    /**
     * If the whole run has finished, the answer is true without looking at the files. Otherwise
     * each named file must exist in downloadDir and, if it is pending, must also be in
     * downloadedFiles. A file that exists but is not in the config counts as done, and an empty
     * collection gives true.
     */
    public boolean isFilesDownloadFinished(Collection<String> files) {
        boolean r = true;
        if (this.downloadFinished.get()) {
            LivingLog.logInfo("DynamicLoaderMgr", "isFilesDownloadFinish finished." + files);
            return true;
        }

        for (String filename : files) {
            File file = new File(downloadDir, filename);

            if (!file.exists()) {
                LivingLog.logInfo("DynamicLoaderMgr", "isFilesDownloadFinish notdownload=" + filename);
                r = false;
                break;
            }

            FileInfoBean fib = findFileByFilename(pendingFiles, filename);
            if (null != fib) {
                FileInfoBean fbb = findFileByFilename(downloadedFiles, filename);
                if (null == fbb) {
                    LivingLog.logInfo("DynamicLoaderMgr", "isFilesDownloadFinish needdownload=" + filename);
                    r = false;
                    break;
                }
            }
        }

        LivingLog.logInfo("DynamicLoaderMgr", "isFilesDownloadFinish finished=" + r + "files=" + files);
        return r;
    }

    public void removeListener(DynamicLoadListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }
    /**
     * The baseline is the byte total already fetched across pending files, so this listener's
     * progress starts near zero. If everything has already finished, notifyComplete is called,
     * which notifies and removes every registered listener, not just this one.
     */
    public void addListener(DynamicLoadListener listener) {

        ListenerData ld = new ListenerData();
        ld.baseBytes = 0;

        for (FileInfoBean fib : this.pendingFiles) {
            ld.baseBytes += fib.getDownloadsize();
        }
        synchronized (this.listeners) {
            this.listeners.put(listener, ld);
        }

        if (this.isDownloadFinished()) {
            this.notifyComplete(true, DynamicLoadListener.CompleteType.SUCCESS);
        }
    }

    /**
     * Keys are filenames and values are priorities. A name that is still pending has its task's
     * priority updated if a manager exists. Its baseline adds the full size for downloaded files
     * and the bytes fetched so far for pending ones. fileNames holds the map's keySet view, so
     * later changes to the caller's map show through here.
     */
    public void addListenerWithFiles(final DynamicLoadListener listener, Map<String, Integer> files) {
        ListenerData ld = new ListenerData();
        ld.fileNames = files.keySet();

        ld.baseBytes = 0;
        for (Map.Entry<String, Integer> entry : files.entrySet()) {
            String filename = entry.getKey();
            FileInfoBean fileInfoBean = this.findFileByFilename(this.downloadedFiles, filename);
            if (null != fileInfoBean) {
                ld.baseBytes += fileInfoBean.getFileSize();
            } else {
                fileInfoBean = this.findFileByFilename(this.pendingFiles, filename);
                if (null != fileInfoBean) {
                    ld.baseBytes += fileInfoBean.getDownloadsize();
                    synchronized (downloadLock) {
                        if (downloadManager != null) {
                            downloadManager.updatePriority(fileInfoBean.getId(), entry.getValue());
                        }
                    }
                }
            }
        }

        synchronized (this.listeners) {
            this.listeners.put(listener, ld);
        }

        // An immediate completion is delivered synchronously on the caller's thread, whether
        // because the whole run finished or because the named files are already present.
        if (this.isDownloadFinished()) {
            listener.onComplete(true, DynamicLoadListener.CompleteType.SUCCESS);
        } else {
            boolean finishedFiles = this.isFilesDownloadFinished(ld.fileNames);
            if (finishedFiles) {
                listener.onComplete(true, DynamicLoadListener.CompleteType.SUCCESS);
            }
        }
    }

    public void beginDownload() {

        // getAndSet makes concurrent or repeated calls start at most one load until
        // downloadStarted is cleared again.
        if (this.downloadStarted.getAndSet(true)) {
            return;
        }

        if (this.downloadFinished.get()) {
            return;
        }

        JobWorker.submit_IO(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground()
            {
                try {
                    // If the folder does not exist yet, listFiles returns null, and the resulting
                    // exception is caught and logged so the config is still loaded.
                    File[] files = new File(downloadDir).listFiles();
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            // Partial .tmp downloads from an earlier run are removed before any
                            // new task is queued; directories are left alone.
                            if (file.getName().endsWith(".tmp")) {
                                file.delete();
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.e("DynamicLoaderMgr", "beginDownload clean temps.", e);
                }

                try {
                    // When reading the config fails, downloadStarted is cleared and listeners are
                    // told of the failure, so a later beginDownload can try again.
                    DynamicLoaderMgr.this.loadConfig();
                } catch (Throwable e) {
                    Log.e("DynamicLoaderMgr", "parseConfig", e);
                    DynamicLoaderMgr.this.downloadStarted.set(false);
                    DynamicLoaderMgr.this.notifyComplete(false, DynamicLoadListener.CompleteType.UNKNOWN_ERROR);
                }
                return null;
            }
        });

    }

    /**
     * Includes the trailing slash, so callers can append a file name directly; getDownloadRootPath
     * returns the same string.
     */
    public String getDownloadDir() {
        return downloadDir;
    }

    public String getDownloadRootPath() {
        return downloadDir;
    }

    /** Where the face-tracking models are: mediapipe.zip unpacks into the download folder. */
    public String getMediapipeModelPath() {
        return downloadDir;
    }
}
