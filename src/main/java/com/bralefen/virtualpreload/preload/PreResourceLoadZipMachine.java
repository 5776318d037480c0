/*
 * Downloads and unpacks resource zip packages one at a time on a dedicated handler thread. Lists
 * arrive through addBeans as message 88. QuHandler splits each list into a high-priority queue
 * (weight 1) and a normal queue. A chain of 99 messages then takes one bean per step, checks
 * network, URL and local version, and downloads the zip to a .tmp path. An IO worker renames and
 * unzips the result, then posts 99 or a delayed 77 back to the handler to continue or retry.
 * Progress counters and finish flags live in VirtualGlobal. Zips whose unpacking is deferred are
 * left in the root directory for the static unzipCachedZips to unpack later.
 */
package com.bralefen.virtualpreload.preload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseApplication;
import com.bralefen.gift.faceanim.DownloadGiftFileListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Owns one background HandlerThread and the QuHandler bound to its looper. Every queue change and
 * every dispatch step runs as a message on that thread.
 */
public class PreResourceLoadZipMachine {
    private HandlerThread handlerThread;
    private QuHandler quHandler;
    /**
     * Passed to callBack.onStateChanged each time a bean is taken from the normal queue;
     * stateFinished is passed once both queues are empty.
     */
    public static int stateDownloading = 95;  //下载中
    public static int stateFinished = 96;  //下载结束
    /**
     * Builds the thread and the handler and attaches the callback, so messages can be sent as soon
     * as the constructor returns.
     */
    public PreResourceLoadZipMachine(String tag, ZipLoadOverCallBack callBack) {
        //下载线程---主要执行zip包下载任务
        handlerThread = new ShadowHandlerThread(tag, "\u200bcom.bralefen.virtualpreload.preload.PreResourceLoadZipMachine");
        ShadowThread.setThreadName(handlerThread, "\u200bcom.bralefen.virtualpreload.preload.PreResourceLoadZipMachine");
        // The thread must be started before getLooper on the next line, because
        // HandlerThread.getLooper returns null for a thread that has not started.
        handlerThread.start();
        initHandler(tag, handlerThread.getLooper());
        quHandler.setCallBack(callBack);
    }

    private void initHandler(String tag, Looper looper) {
        // The handler is bound to the download thread's looper, so handleMessage and everything it
        // calls run on that thread, not the caller's.
        quHandler = new QuHandler(looper);
    }

    /**
     * 立即从缓存目录下寻找所有 .zip 文件并解压
     */
    public static synchronized void unzipCachedZips() {
        // Scans the root directory for .zip files and unpacks each one into the root directory.
        // The zip is deleted whether unpacking succeeds or fails, and the pending flag is cleared
        // at the end. Callers can use this to unpack archives that downloadZip renamed but did not
        // unpack while uploading.
        File rootDir = new File(VirtualConfig.getRootDir());
        if (rootDir.exists() && rootDir.isDirectory()) {
            File[] files = rootDir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file != null && file.getName().endsWith(".zip") && file.exists() && file.isFile()) {
                        try {
                            // The zip path minus its last four characters (".zip") is the folder
                            // the archive is treated as producing, e.g. <root>hat.zip gives
                            // <root>hat.
                            String dirPath = file.getAbsolutePath();
                            // 移除 .zip 后缀得到目标目录
                            String targetDir = dirPath.substring(0, dirPath.length() - 4);

                            // 如果目标目录已经有文件，先删除
                            if (QuHandler.hasNonEmptyDir(targetDir)) {
                                // The old folder is deleted first so that files from the previous
                                // content are not left beside the newly extracted ones.
                                FileUtilsLite.deleteDirRecursive(targetDir);
                            }

                            // 解压
                            boolean isSuccess = FileUtilsLite.unzipFile(file.getAbsolutePath(), VirtualConfig.getRootDir());
                            // The archive is extracted into the root directory, not into
                            // targetDir, so the code relies on the entries landing under the
                            // folder named like the zip.
                            if (isSuccess) {
                                // 解压成功，删除 zip 文件
                                FileUtilsLite.deleteFileRecursive(file);
                            } else {
                                // 解压失败，删除 zip 和目标目录
                                FileUtilsLite.deleteFileRecursive(file);
                                // On a failed unpack the partial folder is removed along with the
                                // zip, so no half-extracted content remains.
                                FileUtilsLite.deleteDirRecursive(targetDir);
                            }
                        } catch (Exception e) {
                            // An exception removes only the zip; targetDir is left in whatever
                            // state the failure produced.
                            e.printStackTrace();
                            // 发生异常，删除 zip 文件
                            FileUtilsLite.deleteFileRecursive(file);
                        }
                    }
                }
            }
        }
        // Reached even when the root directory is missing or holds no zips, so the pending flag is
        // always cleared after a call.
        VirtualConfig.zipLoadPending.set(false);
    }

    //外部数据添加接口
    public void addBeans(ArrayList<VirtualUnitBean> mZipsAll) {
        // A null or empty list posts nothing. The list object itself, not a copy, travels in the
        // message and is read later on the handler thread, so callers should not change it after
        // this call.
        if (mZipsAll != null && mZipsAll.size() > 0) {
            Message addMessage = new Message();
            addMessage.what = 88;
            addMessage.obj = mZipsAll;
            sendMessage2(addMessage);
        }
    }

    public void sendMessage2(Message addMessage) {
        // If the handler was never created, the message is dropped silently.
        if (quHandler == null) {
            return;
        }
        quHandler.sendMessage(addMessage);
    }

    /**
     * Holds the queues and flags that drive the download loop. The looper thread reads and writes
     * them. IO worker callbacks touch the handler only by sending or removing messages and by
     * updating the bean's errorLoadCounts, and setForeground reads the running and waitingNetwork
     * flags from its caller's thread.
     */
    static class QuHandler extends Handler {
        /**
         * Together with stopped, this gates every incoming message. When it is false, the enqueue
         * methods and startDispatch also reset busy and return.
         */
        private boolean running = true;
        /**
         * True only while a 20 s retry is pending after a missing-network check. setForeground
         * uses it to retry immediately.
         */
        private boolean waitingNetwork = false; //是否处于，无网络等待有网络的状态

        /**
         * While true, 99 and 77 messages are not handled. Each is turned into a single 77 message
         * 60 s later.
         */
        private boolean paused = false; //是否暂停下载流程

        /**
         * Set as soon as any bean needs a download, even if that download later fails. At the end
         * of a run it bumps the update count, and then it is reset.
         */
        private boolean hasUpdate = false; //本次下载是否有更新---更新了就更新一下版本号

        private boolean stopped = false; //状态机是否整个停止

        /**
         * The bean that 77 messages re-check. Retries after a network wait or a failed download
         * rely on it still pointing at the same bean, which holds because no 99 is posted while a
         * download is in flight.
         */
        private VirtualUnitBean currentBean; //当前正在下载的数据包
        /**
         * True from startDispatch until both queues drain. While true, startDispatch posts no
         * second 99 chain and enqueueBeans discards any new list instead of queuing it.
         */
        private boolean busy = false;
        /**
         * Drained by dispatchNext only when highPriorityQueue is empty. LinkedBlockingQueue gives
         * a thread-safe size and poll.
         */
        private LinkedBlockingQueue<VirtualUnitBean> normalQueue = new LinkedBlockingQueue<>();
        private LinkedBlockingQueue<VirtualUnitBean> highPriorityQueue = new LinkedBlockingQueue<>();

        @Override
        public final void handleMessage(Message msg) {
            // Once stopped or not running, every message type is ignored, including pending
            // retries.
            if (stopped || !running) {
                return;
            }
            // 66 appends to the high-priority queue, 88 splits a list between both queues, 99
            // advances to the next bean, and 77 re-checks currentBean.
            if (msg.what == 66) {
                enqueueHighPriority((ArrayList<VirtualUnitBean>) msg.obj);
            } else if (msg.what == 88) {
                enqueueBeans((ArrayList<VirtualUnitBean>) msg.obj);
            } else if (msg.what == 99) {
                if (!paused) {
                    dispatchNext();
                } else {
                    // Removing pending 77 messages first keeps at most one delayed retry queued,
                    // however many messages arrive while paused.
                    removeMessages(77);
                    Message message = new Message();
                    message.what = 77;
                    sendMessageDelayed(message, 60000);
                }
            } else if (msg.what == 77) {
                // A 77 re-checks the bean already taken rather than polling a new one. This lets
                // network and failure retries repeat the same package.
                if (!paused) {
                    checkAndDownload(currentBean);
                } else {
                    removeMessages(77);
                    Message message = new Message();
                    message.what = 77;
                    sendMessageDelayed(message, 60000);
                }
            }
        }

        /**
         * Splits a list by weight. For example, a list [w1, w0, null, w1] puts 2 beans in the
         * high-priority queue and 1 in the normal queue, and skips the null. The unfinished flags
         * are cleared in VirtualGlobal, and dispatch starts.
         */
        public void enqueueBeans(ArrayList<VirtualUnitBean> mZipsAll) {
            if (!running) {
                busy = false;
                return;
            }
            // A list arriving during a running pass is dropped here, not merged. Only
            // enqueueHighPriority can add beans while busy.
            if (busy) {
                return;
            }
            if (mZipsAll != null && mZipsAll.size() > 0) {
                for (int i = 0; i < mZipsAll.size(); i++) {
                    VirtualUnitBean bean = mZipsAll.get(i);
                    if (bean != null) {
                        if (bean.weight == 1) {
                            highPriorityQueue.add(mZipsAll.get(i));
                        } else {
                            normalQueue.add(bean);
                        }
                    }
                }
                // Any high-priority bean marks high-priority work as unfinished. This is based on
                // the queue size, so beans left over from earlier lists count too.
                if (highPriorityQueue.size() > 0) {
                    VirtualGlobal.setHighPriorityFinished(false);
                }
                if (highPriorityQueue.size() > 0 || normalQueue.size() > 0) {
                    VirtualGlobal.setAllFinished(false);
                }
                if (VirtualGlobal.isDebug()) {
                    LivingLog.logDebug("VirtualPreLoadStateMachine", "******添加zip数据完成---开始进入下载状态 " +
                            "优先队列size===" + highPriorityQueue.size() + "    普通队列size===" + normalQueue.size()
                            + "     总大小===" + mZipsAll.size());
                }
                startDispatch();
            }
        }

        /**
         * Unlike enqueueBeans, this has no busy check, so beans join a running pass. dispatchNext
         * takes them before any remaining normal beans.
         */
        public void enqueueHighPriority(ArrayList<VirtualUnitBean> mHighPriorityList) {
            if (!running) {
                busy = false;
                return;
            }
            if (mHighPriorityList != null && mHighPriorityList.size() > 0) {
                for (int i = 0; i < mHighPriorityList.size(); i++) {
                    if (mHighPriorityList.get(i) != null) {
                        highPriorityQueue.add(mHighPriorityList.get(i));
                    }
                }
                if (highPriorityQueue.size() > 0) {
                    VirtualGlobal.setHighPriorityFinished(false);
                    startDispatch();
                }
            }
        }

        public void onForegroundChanged(boolean foreGround) {
            //前后台切换暂不处理
        }

        /**
         * Sets busy and posts the first 99. Calls made while busy do nothing, which keeps a second
         * 99 chain from running in parallel.
         */
        private void startDispatch() {
            if (!running) {
                busy = false;
                return;
            }
            if (!busy) {
                //开始处于下载状态
                busy = true;
                Message message = new Message();
                message.what = 99;
                sendMessage(message);
            }
        }

        /**
         * Performs one step of the loop. It either hands a bean to checkAndDownload, which later
         * posts 99 or 77, or ends the run when both queues are empty.
         */
        private void dispatchNext() {
            if (VirtualGlobal.isDebug()) {
                LivingLog.logDebug("VirtualPreLoadStateMachine", "                                 ");
                LivingLog.logDebug("VirtualPreLoadStateMachine", "😊😊😊😊😊😊next下一个下载-------" +
                        "优先队列剩余 " + highPriorityQueue.size() + "个 高优先级下载失败:" + VirtualGlobal.highPriorityFailCount.get() +
                        "    普通队列剩余 " + normalQueue.size() + "个     总剩余 " +
                        (highPriorityQueue.size() + normalQueue.size() + VirtualGlobal.failCount.get()) + " 个");
            }

            // Posts the count still queued, which excludes the bean being taken now and the beans
            // that already failed.
            EventBusManager.getInstance().getEventBus().post(new EventBusUnLoadZipNotifyBean(highPriorityQueue.size() + normalQueue.size()));

            // 优先处理高优先级队列，支持连续处理完高优先级队列中的所有元素
            if (highPriorityQueue != null && highPriorityQueue.size() > 0) {
                // The high-priority remaining count adds earlier high-priority failures. For
                // example, 3 queued plus 1 failed gives 4.
                VirtualGlobal.setHighPriorityRemainCount(highPriorityQueue.size() + VirtualGlobal.highPriorityFailCount.get());
                currentBean = highPriorityQueue.poll();
                if (currentBean != null) {
                    //记录最大版本号
                    recordMaxVersion(currentBean);
                    //立即检查该包是否满足zip资源的下载
                    checkAndDownload(currentBean);
                } else {
                    // 未获取到任务，发消息继续处理
                    Message message = new Message();
                    message.what = 99;
                    sendMessage(message);
                }
            } else if (normalQueue != null && normalQueue.size() > 0) {
                currentBean = normalQueue.poll();
                if (currentBean != null) {
                    //立即检查该包是否满足zip资源的下载
                    checkAndDownload(currentBean);
                } else {
                    // 未获取到任务，发消息继续处理
                    Message message = new Message();
                    message.what = 99;
                    sendMessage(message);
                }

                // The callback fires after the bean's check has started. Because the high-priority
                // queue is empty here, its remaining count falls back to the failures alone.
                if (callBack != null) {
                    VirtualGlobal.setHighPriorityRemainCount(0 + VirtualGlobal.highPriorityFailCount.get());
                    callBack.onStateChanged(stateDownloading);
                }
            } else {
                // Both queues are empty, so the run ends. Clearing busy lets the next enqueueBeans
                // list be accepted.
                currentBean = null;
                busy = false;
                if (hasUpdate) {
                    VirtualGlobal.setUpdateCount(VirtualGlobal.getUpdateCount() + 1);
                    VirtualGlobal.notifyUpdated();
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++本次下载zip结束，有更新，当前记录更新次数===" + VirtualGlobal.getUpdateCount());
                    }
                } else {
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++本次下载zip结束，没有网络更新，当前记录更新次数===" + VirtualGlobal.getUpdateCount());
                    }
                }

                // Reset so that the next run reports an update only if it downloads something
                // itself.
                hasUpdate = false;
                if (callBack != null) {
                    callBack.onStateChanged(stateFinished);
                }
            }
        }

        /**
         * 记录高优先级包中最高的客户端版本号
         */
        private void recordMaxVersion(VirtualUnitBean bean) {
            // Called only for high-priority beans and keeps the largest Android client version
            // seen. For example, a recorded 120 and a bean with 125 gives 125, while a later bean
            // with 110 leaves 125.
            if (bean != null && bean.clientVersion != null) {
                int recordVersion = VirtualGlobal.getMaxClientVersion();
                int currentVersion = bean.clientVersion.android;
                if (recordVersion < currentVersion) {
                    VirtualGlobal.setMaxClientVersion(currentVersion);
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++记录当前高优先级队列最高版本号version===" + bean.clientVersion.android);
                    }
                }
            }
        }

        //检查网络、下载地址和本地文件，决定是否下载当前包
        private void checkAndDownload(VirtualUnitBean bean) {
            // Dropping any pending 77 first keeps an older retry from running this check a second
            // time.
            removeMessages(77);
            waitingNetwork = false;
            if (highPriorityQueue != null && normalQueue != null) {
                // Queued beans, plus 1 for the bean being checked, plus failed beans. For example,
                // 2 high-priority, 3 normal and failCount 1 gives 7.
                int remainDownload = highPriorityQueue.size() + normalQueue.size();
                if (bean != null) {
                    VirtualGlobal.setRemainDownloadCount(remainDownload + 1 + VirtualGlobal.failCount.get());
                } else {
                    VirtualGlobal.setRemainDownloadCount(VirtualGlobal.failCount.get() + remainDownload);
                }
                if (VirtualGlobal.isDebug()) {
                    LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++正在下载1个------剩余未开始下载zip包数量===" + remainDownload + "      剩余未下载完总数==" + VirtualGlobal.getRemainDownloadCount());
                }
            }

            if (bean != null) {
                //验证网络
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++下载zip前判断网络---没有网络===== 20s之后重试");
                    }
                    waitingNetwork = true;
                    Message message = new Message();
                    message.what = 77;
                    sendMessageDelayed(message, 20 * 1000);
                    return;
                } else {
                    //验证原始包连接是否合法
                    if (!hasValidUrl(bean)) {
                        // A bean with a bad URL is skipped with a 99. This calls no callback and
                        // adds nothing to the fail counts.
                        if (VirtualGlobal.isDebug()) {
                            LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++加载zip之前验证下载连接合不合法----downloadUrl==" + bean.downloadUrl);
                        }
                        Message message = new Message();
                        message.what = 99;
                        sendMessage(message);
                        return;
                    }
                    //判断是否需要下载
                    if (needsDownload(bean)) {
                        if (VirtualGlobal.isDebug()) {
                            LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++加载zip之前验证文件---" + bean.fileName + "---验证未通过---需要网络下载zip包");
                        }
                        // Marked before the download starts, so a run counts as updated even when
                        // the download fails.
                        hasUpdate = true;
                        downloadZip(bean);
                    } else {
                        if (VirtualGlobal.isDebug()) {
                            LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++加载zip之前验证文件---" + bean.fileName + "---验证通过---进入下一个zip下载流程");
                        }
                        // The local copy is current, so the loop moves on without any network
                        // work.
                        Message message = new Message();
                        message.what = 99;
                        sendMessage(message);
                    }
                }
            } else {
                if (VirtualGlobal.isDebug()) {
                    LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++当前的下载包数据是null---进入下一个zip下载流程");
                }
                // A null currentBean can reach this method through a 77 after a run ended. It just
                // advances the loop.
                Message message = new Message();
                message.what = 99;
                sendMessage(message);
            }
        }

        //判断格式
        private boolean hasValidUrl(VirtualUnitBean bean) {
            if (bean != null) {
                //合法的服务器连接
                if (TextUtils.isEmpty(bean.downloadUrl) || !(bean.downloadUrl.startsWith("https://") || bean.downloadUrl.startsWith("http://"))) {
                    return false;
                }
                return true;
            }
            return false;
        }

        //如果有版本需要更新，就更新
        private boolean needsDownload(VirtualUnitBean bean) {
            // Delegates the version decision to VirtualConfig.isResOutdated using the bean's file
            // name and resource version. A null bean is never downloaded.
            return bean != null ? VirtualConfig.isResOutdated(bean.fileName, bean.resourceVersion) : false;
        }

        /**
         * Derives three paths by plain concatenation; for example, fileName hat gives <root>hat,
         * <root>hat.zip and <root>hat.zip.tmp. The request writes to the .tmp path. Nothing posts
         * 99 until a listener callback does, so the loop waits on this download.
         */
        private void downloadZip(final VirtualUnitBean bean) {
            if (bean != null) {
                if (VirtualGlobal.isDebug()) {
                    LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------开始下载zip包:" + bean.fileName);
                }
                final String filePath = VirtualConfig.getRootDir() + bean.fileName;
                final String zipPath = VirtualConfig.getRootDir() + bean.fileName + ".zip";
                PreDownloadFileRequest requestPre = new PreDownloadFileRequest();
                requestPre.setDownloadUrl(bean.downloadUrl);
                // 下载过程保持一个 .tmp 后缀，下载完成后重命名为 .zip（重命名时机：在开始解压之前）
                requestPre.setSavePath(zipPath + ".tmp");
                requestPre.setListener(new DownloadGiftFileListener(zipPath, filePath) {
                    @Override
                    public void onResponse(final File file) {
                        if (VirtualGlobal.isDebug()) {
                            LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------zip包下载成功，开始保存:" + bean.fileName);
                        }
                        // The rename and unzip run on an IO worker instead of the response
                        // callback thread. Results return to the loop only by posting 99 or 77 to
                        // this handler.
                        JobWorker.submit_IO(new Runnable() {
                            @Override
                            public void run() {
                                // A missing or non-file result is handled like a failed download,
                                // using the same retry rule as onFailure.
                                if (file != null && file.exists() && file.isFile()) {
                                    try {
                                        //如果本地已经存在了包内容，那么需要先删除整个下载内容后，再下载复制dir的包到本地
                                        if (hasNonEmptyDir(filePath)) {
                                            // While uploading and with existing content on disk,
                                            // only the rename happens. The zip is left for
                                            // unzipCachedZips, and onSuccess is reported before
                                            // anything is unpacked.
                                            if (VirtualConfig.isUploading()) {
                                                // 只将下载好的压缩包重命名为 .zip，稍后再解压
                                                File zipDir = new File(filePath + ".zip");
                                                if (file.renameTo(zipDir)) {
                                                    if (bean.mCallBack != null) {
                                                        bean.mCallBack.onSuccess();
                                                    }
                                                    Message message = new Message();
                                                    message.what = 99;
                                                    sendMessage(message);
                                                } else {
                                                    if (bean.mCallBack != null) {
                                                        bean.mCallBack.onFailure();
                                                    }
                                                    if (VirtualGlobal.isDebug()) {
                                                        LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------重命名压缩包文件失败");
                                                    }
                                                    Message message = new Message();
                                                    message.what = 99;
                                                    sendMessage(message);
                                                }
                                                // The pending flag is set even when the rename
                                                // failed, so a later scan runs either way.
                                                VirtualConfig.zipLoadPending.set(true);
                                                return;

                                            }
                                            // The old content is removed before unpacking so that
                                            // stale files do not mix with the new package.
                                            FileUtilsLite.deleteDirRecursive(filePath);
                                            if (VirtualGlobal.isDebug()) {
                                                LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------本地存在，先删除本地文件");
                                            }
                                        }
                                        //重命名为 .zip 后再解压
                                        File zipFilePath = new File(filePath + ".zip");
                                        if (file.renameTo(zipFilePath)) {
                                            // The zip is renamed from .tmp just before unpacking.
                                            // Whatever the unpack result, the zip is deleted
                                            // afterwards and 99 is posted.
                                            boolean isSuccess = FileUtilsLite.unzipFile(zipFilePath.getAbsolutePath(), VirtualConfig.getRootDir());
                                            //解压到本地
                                            if (isSuccess) {
                                                if (VirtualGlobal.isDebug()) {
                                                    LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------解到本地成功----filePath===" + filePath);
                                                }
                                                if (bean.mCallBack != null) {
                                                    bean.mCallBack.onSuccess();
                                                }
                                            } else {
                                                // After a failed unpack, the output at filePath is
                                                // deleted so that a partial package is not left in
                                                // place.
                                                if (VirtualGlobal.isDebug()) {
                                                    LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------解压到本地失败----filePath===" + filePath);
                                                }
                                                //删除解压失败的文件
                                                FileUtilsLite.deleteFileRecursive(new File(filePath));
                                                if (bean.mCallBack != null) {
                                                    bean.mCallBack.onFailure();
                                                }
                                            }

                                            //删除zip包
                                            FileUtilsLite.deleteFileRecursive(zipFilePath);
                                            if (VirtualGlobal.isDebug()) {
                                                LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------删除压缩包");
                                            }
                                            Message message = new Message();
                                            message.what = 99;
                                            sendMessage(message);
                                        } else {
                                            // A failed rename reports failure and moves on without
                                            // a retry and without raising the fail counts.
                                            if (bean.mCallBack != null) {
                                                bean.mCallBack.onFailure();
                                            }
                                            if (VirtualGlobal.isDebug()) {
                                                LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------重命名压缩包文件失败");
                                            }
                                            Message message = new Message();
                                            message.what = 99;
                                            sendMessage(message);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any exception during rename or unpack reports failure
                                        // and moves to the next bean. No retry happens and the
                                        // fail counts do not change.
                                        if (bean.mCallBack != null) {
                                            bean.mCallBack.onFailure();
                                        }
                                        Message message = new Message();
                                        message.what = 99;
                                        sendMessage(message);
                                    }
                                } else {
                                    if (bean.mCallBack != null) {
                                        bean.mCallBack.onFailure();
                                    }
                                    if (VirtualGlobal.isDebug()) {
                                        LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------下载压缩包文件损坏");
                                    }
                                    // If errorLoadCounts starts at 0, the first two failures retry
                                    // this bean after 2 s through 77, and the third gives up and
                                    // raises the fail counters.
                                    if (bean.errorLoadCounts <= 1) {
                                        // 2秒后重试当前包
                                        removeMessages(77);
                                        Message message = new Message();
                                        message.what = 77;
                                        sendMessageDelayed(message, 2 * 1000);
                                    } else {
                                        //直接下一个,下载失败统计+1
                                        Message message = new Message();
                                        message.what = 99;
                                        sendMessage(message);
                                        if (bean.weight == 1) {
                                            VirtualGlobal.highPriorityFailCount.incrementAndGet();
                                        }
                                        VirtualGlobal.failCount.incrementAndGet();
                                    }
                                    //记录下载失败次数
                                    bean.errorLoadCounts++;
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        JobWorker.submit_IO(new Runnable() {
                            @Override
                            public void run() {
                                //下载异常包也删除一下
                                FileUtilsLite.deleteFileRecursive(new File(zipPath));
                                FileUtilsLite.deleteFileRecursive(new File(zipPath + ".tmp"));
                                if (VirtualGlobal.isDebug()) {
                                    LivingLog.logDebug("VirtualPreLoadStateMachine", "      ++++++------下载压缩包onFailure---bean.downloadUrl" + bean.downloadUrl
                                            + "   bean.name==" + bean.name);
                                }
                                if (bean.mCallBack != null) {
                                    // onFailure is reported on every failed attempt, including
                                    // attempts that will be retried.
                                    bean.mCallBack.onFailure();
                                }
                                // Follows the same three-attempt rule as the bad-file branch. The
                                // 2 s retry re-checks currentBean, which still holds this bean.
                                if (bean.errorLoadCounts <= 1) {
                                    // 2秒后重试当前包
                                    removeMessages(77);
                                    Message message = new Message();
                                    message.what = 77;
                                    sendMessageDelayed(message, 2 * 1000);
                                } else {
                                    Message message = new Message();
                                    message.what = 99;
                                    sendMessage(message);
                                    if (bean.weight == 1) {
                                        VirtualGlobal.highPriorityFailCount.incrementAndGet();
                                    }
                                    VirtualGlobal.failCount.incrementAndGet();

                                }
                                //记录下载失败次数
                                bean.errorLoadCounts++;
                            }
                        });
                    }
                });
                // Starts the request. Completion arrives through onResponse or onFailure, which
                // hand their work to the IO worker.
                requestPre.start();
            } else {
                if (bean.mCallBack != null) {
                    bean.mCallBack.onFailure();
                }
                Message message = new Message();
                message.what = 99;
                sendMessage(message);
            }
        }

        /**
         * 判断下载包对应目录是否已存在且非空
         */
        public static synchronized boolean hasNonEmptyDir(String dirPath) {
            if (TextUtils.isEmpty(dirPath)) {
                return false;
            }
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                String[] files = dir.list();
                if (files != null && files.length > 0) {
                    return true;
                } else {
                    dir.delete();
                }
            }
            return false;
        }

        //加载完成回调
        private ZipLoadOverCallBack callBack = null;

        /**
         * The constructor sets this right after creating the handler. dispatchNext checks it for
         * null before each call.
         */
        public void setCallBack(ZipLoadOverCallBack callBack) {
            this.callBack = callBack;
        }

        /**
         * The handler is tied to the given looper, so all its messages are handled on that
         * looper's thread.
         */
        private QuHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Can be called from any thread. If a network wait is pending, it cancels the delayed 77 and
     * posts one at once, so the current bean is retried immediately. Returns this so calls can be
     * chained.
     */
    public PreResourceLoadZipMachine setForeground(boolean isForeground) {
        if (quHandler.running) {
            quHandler.onForegroundChanged(isForeground);
            if (quHandler.waitingNetwork) {
                quHandler.waitingNetwork = false;
                quHandler.removeMessages(77);
                Message message = new Message();
                message.what = 77;
                quHandler.sendMessage(message);
            }
        }
        return this;
    }


    /**
     * Called on the download thread with stateDownloading for each normal-queue bean and with
     * stateFinished when a run ends.
     */
    public interface ZipLoadOverCallBack {
        void onStateChanged(int state);
    }
}
