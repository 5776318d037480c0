package com.galderel.http.download;

import android.content.Context;

import com.galderel.http.download.listener.OnDownloadProgressListener;
import com.galderel.http.download.listener.OnDownloadingListener;
import com.galderel.http.upload.progressaware.ProgressAware;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Queues file downloads on the configured executor, the higher priority first, into the
 * download folder (one file per download id), and keeps which download each progress view shows.
 */
public class DownloadManager {
    private final Context context;
    private DownloadConfiguration configuration;
    private final Map<ProgressAware, String> awareIds = new WeakHashMap<>();

    public DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void init(DownloadConfiguration configuration) {
        this.configuration = configuration;
    }

    private synchronized DownloadConfiguration configuration() {
        if (configuration == null) {
            configuration = new DownloadConfiguration.Builder(context).build();
        }
        return configuration;
    }

    /** The file a download of the id is written to. */
    public File getOutFile(String id) {
        return new File(configuration().getDownloadDir(), id.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * Queues a download of the url under the id.
     *
     * @param retryCount times the caller tries the file again after a failure
     */
    public FileDownloadTask addTask(int retryCount, String id, String url, int priority,
                                    OnDownloadingListener downloadingListener,
                                    OnDownloadProgressListener progressListener) {
        return addTask(id, url, priority, downloadingListener, progressListener, null);
    }

    /** Queues a download whose progress the view shows. */
    public FileDownloadTask addTask(String id, String url, int priority,
                                    OnDownloadingListener downloadingListener,
                                    OnDownloadProgressListener progressListener,
                                    ProgressAware progressAware) {
        FileDownloadInfo info = new FileDownloadInfo(id, url, getOutFile(id), downloadingListener, progressListener);
        if (progressAware != null) {
            synchronized (awareIds) {
                awareIds.put(progressAware, id);
            }
        }
        FileDownloadTask task = new FileDownloadTask(info, this, progressAware);
        task.setPriority(priority);
        configuration().getExecutor().execute(task);
        return task;
    }

    /** Gives a waiting download of the id a new priority; a running one keeps going. */
    public boolean updatePriority(String id, int priority) {
        Executor executor = configuration().getExecutor();
        if (!(executor instanceof ThreadPoolExecutor)) {
            return false;
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        for (Runnable r : pool.getQueue().toArray(new Runnable[0])) {
            if (r instanceof FileDownloadTask && id.equals(((FileDownloadTask) r).getDownloadInfo().getId())) {
                if (pool.remove(r)) {
                    ((FileDownloadTask) r).setPriority(priority);
                    pool.execute(r);
                    return true;
                }
            }
        }
        return false;
    }

    /** The download id the view shows, or null. */
    public String getDownloadId(ProgressAware progressAware) {
        synchronized (awareIds) {
            return awareIds.get(progressAware);
        }
    }

    public void removeProgressAware(ProgressAware progressAware) {
        synchronized (awareIds) {
            awareIds.remove(progressAware);
        }
    }
}
