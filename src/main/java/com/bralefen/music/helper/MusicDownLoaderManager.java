/*
 * Runs music and lyric downloads one item at a time on a private HandlerThread, using two lists of
 * DownLoadBean: queue for normal requests and retryQueue, which is served only when queue is
 * empty. If both lists were empty, enqueue adds the bean and posts message 101. handleMessage then
 * takes the head item and calls downloadLyrics, which fetches the lyric file and then calls
 * startDownload for the music file unless that file is already cached. Every finish path removes
 * the bean from its list and posts 101 again, so the chain advances item by item. When a 101 finds
 * both lists empty, the thread quits and the singleton is cleared, and the next getInstance builds
 * a fresh manager.
 */
package com.bralefen.music.helper;

import android.os.HandlerThread;
import android.os.Message;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.music.bean.DownLoadBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicDownLoaderManager implements WeakHandler.IHandler {

    private static MusicDownLoaderManager instance;
    /**
     * Both lists are CopyOnWriteArrayList, so the for-each loops in enqueue and the reads in
     * handleMessage can run while download callbacks remove items without a
     * ConcurrentModificationException.
     */
    private List<DownLoadBean> queue = null;
    private List<DownLoadBean> retryQueue = null;
    private HandlerThread workerThread = null;
    private WeakHandler handler = null;

    private MusicDownLoaderManager() {
        queue = new CopyOnWriteArrayList<DownLoadBean>();
        retryQueue = new CopyOnWriteArrayList<DownLoadBean>();
        workerThread = new ShadowHandlerThread("handlerthread_musicdownload", "\u200bcom.bralefen.music.helper.MusicDownLoaderManager");
        ShadowThread.setThreadName(workerThread, "\u200bcom.bralefen.music.helper.MusicDownLoaderManager");
        // The thread is started before getLooper is called, since the looper only exists once the
        // thread runs. The handler then delivers handleMessage on this thread.
        workerThread.start();
        handler = new WeakHandler(MusicDownLoaderManager.this, workerThread.getLooper());
    }

    /**
     * Results go back to whoever called enqueue. Progress is sent only for beans in the normal
     * queue, and completion or error arrives only when this manager's removal of the bean from its
     * list succeeds.
     */
    public interface DownLoadCallBack {
        void onComplete(String lyricspath, String music, DownLoadBean downLoadBean);

        void onProgress(long reslength, long percent, boolean unknownsize, DownLoadBean downLoadBean);

        void onError(Exception e, String msg, int code, DownLoadBean downLoadBean);
    }

    public static MusicDownLoaderManager getInstance() {
        // handleMessage resets this field to null at shutdown, so a later call builds a new
        // manager with a new worker thread.
        if (instance == null) {
            synchronized (MusicDownLoaderManager.class) {
                if (instance == null) {
                    instance = new MusicDownLoaderManager();
                }
            }
        }
        return instance;
    }

    public void enqueue(DownLoadBean downLoadBean, DownLoadCallBack downLoadCallBack) {
        if (downLoadBean == null) {
            return;
        }
        // The callback rides on the bean, so whichever download callback finishes the item can
        // reach it without a lookup.
        downLoadBean.downLoadCallBack = downLoadCallBack;
        synchronized (MusicDownLoaderManager.class) {
            // workerThread is null only on a manager that has shut down. In that case the request
            // is passed to the current instance, which is built if needed. The class lock is
            // reentrant, so the nested call does not block.
            if (workerThread == null) {
                getInstance().enqueue(downLoadBean, downLoadCallBack);
                return;
            }
            // A pending retry for the same musicPath is dropped, so the new request takes its
            // place in the normal queue.
            if (retryQueue.size() > 0) {
                for (DownLoadBean bean : retryQueue) {
                    if (bean.musicPath.equals(downLoadBean.musicPath)) {
                        retryQueue.remove(bean);
                        break;
                    }
                }
            }
            // Items are matched by musicPath, so a second request for a song already queued is
            // ignored, together with the callback it carried.
            if (queue.size() > 0) {
                for (DownLoadBean bean : queue) {
                    if (bean.musicPath.equals(downLoadBean.musicPath)) {
                        return;
                    }
                }
            }
            // Posting 101 only when both lists were empty starts the chain. Otherwise a running
            // download posts 101 when it ends and reaches the new item in turn.
            if (queue.size() == 0 && retryQueue.size() == 0) {
                queue.add(downLoadBean);
                // Only an item that starts the chain gets currentProgress 1 and totalProgress
                // 11111111 here; later items keep the values they arrived with.
                downLoadBean.currentProgress = 1;
                downLoadBean.totalProgress = 11111111;
                handler.sendEmptyMessage(101);
            } else {
                queue.add(downLoadBean);
            }
        }
    }

    /**
     * Downloads the lyrics first, into a temp path built from the hash of the lyric URL plus a
     * suffix, so a partial file does not sit at the final cache name. All four paths come from
     * getCacheFilePath, so each file is named by the MD5 of its source string under the base
     * directory.
     */
    private void downloadLyrics(final DownLoadBean downLoadBean, final boolean isRetry) {
        final String musicFilePath = MusicFileController.getCacheFilePath(downLoadBean.musicPath);
        final String lyricFilePath = MusicFileController.getCacheFilePath(downLoadBean.lyricspath);
        final String musicFilePathTmp = MusicFileController.getCacheFilePath(downLoadBean.musicPath + "_temp");
        final String lyricFilePathTmp = MusicFileController.getCacheFilePath(downLoadBean.lyricspath + "_lyr_temp");
        MusicHTTPController.getInstance().downloadFile(downLoadBean.lyricspath, lyricFilePathTmp, new MusicHTTPController.DownLoadCallBack() {
            @Override
            public void onSuccess(File file) {
                File file1 = new File(musicFilePath);
                // If the music file is already cached, only the lyric temp file is renamed and the
                // item finishes. Otherwise the music download runs, and it renames both files when
                // it succeeds.
                if (file1.exists()) {
                    new File(lyricFilePathTmp).renameTo(new File(lyricFilePath));
                    // The bean is removed from whichever list it came from, and 101 is posted so
                    // the worker moves on to the next item. The callback fires only if this
                    // removal found the bean, so an item no longer listed gets no callback.
                    boolean removed = isRetry ? retryQueue.remove(downLoadBean) : queue.remove(downLoadBean);
                    handler.sendEmptyMessage(101);
                    if (removed) {
                        if (downLoadBean != null && downLoadBean.downLoadCallBack != null) {
                            downLoadBean.downLoadCallBack.onComplete(lyricFilePath, musicFilePath, downLoadBean);
                        }
                    }
                } else {
                    startDownload(isRetry, downLoadBean, musicFilePath, lyricFilePath, musicFilePathTmp, lyricFilePathTmp);
                }
            }

            @Override
            public void onError(Exception e, String msg, int code) {
                // A toast tells the user when the device has no network connection, shown before
                // the item is failed.
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.network_unavailable));
                }
                boolean removed = isRetry ? retryQueue.remove(downLoadBean) : queue.remove(downLoadBean);
                handler.sendEmptyMessage(101);
                if (removed) {
                    if (downLoadBean != null && downLoadBean.downLoadCallBack != null) {
                        downLoadBean.downLoadCallBack.onError(e, msg, code, downLoadBean);
                    }
                }
                downLoadBean.currentProgress = -1;
                downLoadBean.totalProgress = -1;
            }

            @Override
            public void onProgress(long max, long progress, boolean showProgress) {

            }
        });
    }

    private void startDownload(final boolean isRetry, final DownLoadBean downLoadBean, final String musicFilePath, final String lyricFilePath, final String musicFilePathTmp, final String lyricFilePathTmp) {
        // The music goes to its own temp path and is renamed to the final name only after the
        // request reports success.
        MusicHTTPController.getInstance().downloadFile(downLoadBean.musicPath, musicFilePathTmp, new MusicHTTPController.DownLoadCallBack() {
            @Override
            public void onSuccess(File file) {
                File file1 = new File(musicFilePathTmp);
                File file2 = new File(lyricFilePathTmp);
                // If the temp music file is missing at this point, the item is failed with a null
                // exception, a null message and code 0.
                if (file1.exists()) {
                    file1.renameTo(new File(musicFilePath));
                    // The lyric temp file is renamed here because downloadLyrics leaves it in
                    // place when the music still has to be fetched.
                    if (file2.exists()) {
                        file2.renameTo(new File(lyricFilePath));
                    }
                    boolean removed = isRetry ? retryQueue.remove(downLoadBean) : queue.remove(downLoadBean);
                    handler.sendEmptyMessage(101);
                    if (removed) {
                        if (downLoadBean != null && downLoadBean.downLoadCallBack != null) {
                            downLoadBean.downLoadCallBack.onComplete(lyricFilePath, musicFilePath, downLoadBean);
                        }
                    }
                    // After completion both progress fields are -1, the same values the network
                    // error path leaves.
                    downLoadBean.currentProgress = -1;
                    downLoadBean.totalProgress = -1;
                } else {
                    if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.network_unavailable));
                    }
                    boolean removed = isRetry ? retryQueue.remove(downLoadBean) : queue.remove(downLoadBean);
                    handler.sendEmptyMessage(101);
                    if (removed) {
                        if (downLoadBean != null && downLoadBean.downLoadCallBack != null) {
                            downLoadBean.downLoadCallBack.onError(null, null, 0, downLoadBean);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e, String msg, int code) {
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.network_unavailable));
                }
                boolean removed = isRetry ? retryQueue.remove(downLoadBean) : queue.remove(downLoadBean);
                handler.sendEmptyMessage(101);
                if (removed) {
                    if (downLoadBean != null && downLoadBean.downLoadCallBack != null) {
                        downLoadBean.downLoadCallBack.onError(e, msg, code, downLoadBean);
                    }
                }
                downLoadBean.currentProgress = -1;
                downLoadBean.totalProgress = -1;
            }

            @Override
            public void onProgress(long max, long progress, boolean showProgress) {
                // The bean always records the latest numbers. Listeners hear progress only for
                // normal-queue items still in queue; retry items and items already removed stay
                // silent.
                downLoadBean.currentProgress = progress;
                downLoadBean.totalProgress = max;
                if (!isRetry) {
                    if (queue.indexOf(downLoadBean) == -1) {
                        return;
                    }
                    if (downLoadBean != null && downLoadBean.downLoadCallBack != null) {
                        downLoadBean.downLoadCallBack.onProgress(max, progress, showProgress, downLoadBean);
                    }
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the worker thread. The normal queue always wins over retryQueue, and the head
        // item stays in its list until its download finishes and removes it.
        if (msg.what == 101) {
            if (queue.size() > 0) {
                downloadLyrics(queue.get(0), false);
            } else if (retryQueue.size() > 0) {
                downloadLyrics(retryQueue.get(0), true);
            } else {
                // The emptiness check is repeated under the class lock that enqueue also holds, so
                // an item added since the first check keeps the thread alive. Otherwise the thread
                // quits and the singleton is cleared.
                synchronized (MusicDownLoaderManager.class) {
                    if (queue.size() > 0 || retryQueue.size() > 0) {
                        return;
                    }
                    workerThread.interrupt();
                    workerThread.quit();
                    workerThread = null;
                    instance = null;
                }
            }
        }
    }
}
