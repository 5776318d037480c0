/*
 * Runs one file upload on its own looper thread against a list of candidate host names. Files
 * above a size threshold use three block steps: a request returning streams and a commit URL,
 * parallel block transfers, then a commit. Smaller files use a single form upload. Step methods
 * called from other threads re-post themselves to WorkerThreadHandler, so each step runs on this
 * thread; before start has returned such calls are dropped. Step 1 and form attempts count toward
 * getMaxRetry per host, after which changeDomain moves to the next name. Byte and block progress
 * collect in UploadProgress for the listener, and success, failure and cancel all end in exit.
 */
package com.qihoo.qchat.s3.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.upload.config.SDKUploadControl;
import com.qihoo.qchat.s3.upload.bean.ObjectRequestResult;
import com.qihoo.qchat.s3.upload.blockupload.LiveCloudBlockUploadStep1;
import com.qihoo.qchat.s3.upload.blockupload.LiveCloudBlockUploadStep2;
import com.qihoo.qchat.s3.upload.blockupload.LiveCloudBlockUploadStep3;
import com.qihoo.qchat.s3.upload.formupload.LiveCloudFormUpload;
import com.qihoo.qchat.s3.upload.utils.UploadError;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LiveCloudUploadManager extends Thread implements LiveCloudUploadEvent{
    private static final String TAG = "LiveCloudUpload";
    /**
     * Message codes for WorkerThreadHandler; each selects the step method the handler calls on the
     * worker thread, so the values only need to be distinct.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 4112;
    private static final int ACTION_BLOCK_UPLOAD_STEP1 = 4113;
    private static final int ACTION_BLOCK_UPLOAD_STEP2 = 4114;
    private static final int ACTION_BLOCK_UPLOAD_STEP2_OK = 4116;
    private static final int ACTION_BLOCK_UPLOAD_STEP3 = 4117;
    private static final int ACTION_START_FORM_UPLOAD = 4118;
    private static final int ACTION_FORM_UPLOAD_BYTE = 4119;


    private WorkerThreadHandler mWorkerHandler;
    private OnUploadListener mListener;
    /**
     * Requests in flight for this upload; each step adds its request before sending, so cancel and
     * releaseStep2 can stop it. Vector synchronizes single add and remove calls made from
     * different threads.
     */
    private Vector<LiveCloudHttp> mAllHttp = new Vector<LiveCloudHttp>();
    private UploadProgress mUploadProgress;
    private LiveCloudUploadConfig mConfig;
    private String mToken;
    /**
     * Set true by run once the handler exists; start busy-waits on it, and exit clears it.
     */
    private volatile boolean mReady;
    /**
     * Block step 1 attempts on the current domain; changeDomain resets it to 0.
     */
    private AtomicInteger mCurrRetry = new AtomicInteger(0);
    /**
     * Block transfer streams still outstanding; set from the step 1 response and counted down as
     * each finishes, with 0 triggering the commit step.
     */
    private AtomicInteger mUploadThreadNum = new AtomicInteger(0);
    private String mCommitUrl;
    /**
     * Progress value past which the next listener callback is posted; raised by flushProgressSize
     * each time one is posted.
     */
    private int nextFlushProgressSize = 0;
    /**
     * A single thread, so onProgress callbacks run off the worker thread and in the order they
     * were posted.
     */
    private ExecutorService mThreadPool = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.qchat.s3.upload.LiveCloudUploadManager");

    private SDKUploadControl mUploadControl;
    private int mDomainNum;
    private int mCurrDomainIndex;
    /**
     * 1 for block upload, 2 for form upload, chosen in uploadFile. It picks the endpoint in
     * createUrl and adds the extra block callback in uploadFinish.
     */
    private int mCurrUploadType;
    private int flushProgressSize;
    private File fileTmp;


    /**
     * Byte and block counters updated from request threads, hence the atomics. maxUpload keeps the
     * best byte count of earlier attempts, so reported progress does not drop when a retry starts
     * from zero.
     */
    private static class UploadProgress {
        private AtomicLong total = new AtomicLong(0);
        private AtomicLong actualUpload = new AtomicLong(0);
        private AtomicLong maxUpload = new AtomicLong(0);

        private AtomicInteger mTotalBlockNum = new AtomicInteger(0);
        private AtomicInteger mUploadedBlockNum = new AtomicInteger(0);

        private void resetBlockProgress(int blockNum) {
            mTotalBlockNum.set(blockNum);
            mUploadedBlockNum.set(0);
        }

        public int addBlockProgress() {
            return mUploadedBlockNum.addAndGet(1);
        }

        public void addProgress(long size) {
            actualUpload.addAndGet(size);
        }

        public long getActualUpload() {
            return actualUpload.get();
        }

        public int getBlockProgress() {
            // More completions than blocks are reported as the total.
            if (mUploadedBlockNum.get() > mTotalBlockNum.get()) {
                return mTotalBlockNum.get();
            }
            return mUploadedBlockNum.get();
        }

        /**
         * Returns the larger of the current and best earlier byte counts, capped at total.
         * Example: with total 1000, a first domain reached 600, then resetProgress ran. At 200
         * bytes on the next domain this returns 600, at 700 it returns 700, and 1200 would return
         * 1000.
         */
        public long getProgress() {
            long percent = (actualUpload.get() > maxUpload.get()) ? actualUpload.get() : maxUpload.get();
            return (percent > total.get()) ? total.get() : percent;
        }

        public int getTotalBlockNum() {
            return mTotalBlockNum.get();
        }

        public long getTotalSize() {
            return total.get();
        }

        /**
         * Used when switching domain: keeps the higher byte count in maxUpload, then the new
         * attempt counts from 0.
         */
        public void resetProgress() {
            if (actualUpload.get() > maxUpload.get()) {
                maxUpload.set(actualUpload.get());
            }
            actualUpload.set(0);
        }

        public void setTotalSize(long size) {
            total.set(size);
        }

    }

    /**
     * candidateNames is handed to SDKUploadControl. The number of names it reports back fixes how
     * many domains changeDomain can try, starting from the first.
     */
    public LiveCloudUploadManager(String candidateNames) {
        super("\u200bcom.qihoo.qchat.s3.upload.LiveCloudUploadManager");
        mUploadControl = new SDKUploadControl();
        mUploadControl.setCandidateNames(candidateNames);
        mUploadProgress = new UploadProgress();
        mDomainNum = mUploadControl.getCandidateNames().length;
        mCurrDomainIndex = 0;
    }

    /**
     * Posts at most one callback per call, then raises the threshold one step. Example: a
     * 5,000,000-byte file gives a step of 100,000, so progress 150,000 posts one callback and
     * moves the threshold to 200,000. Files under 50 bytes give a step of 0, so every call with
     * progress above 0 posts.
     */
    private void asynUpdateProgress(){
        if (mUploadProgress.getProgress() > nextFlushProgressSize){
            nextFlushProgressSize = nextFlushProgressSize + flushProgressSize;
            // Once exit has shut the executor down, late progress updates are dropped here rather
            // than submitted and rejected.
            if(mThreadPool==null || mThreadPool.isShutdown()){
                return;
            }
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    mListener.onProgress(mUploadProgress.getTotalSize(), mUploadProgress.getProgress());
                }
            });
        }
    }

    /**
     * Maps the upload type to a negative code: -2 for block upload, -4 for form upload, -1
     * otherwise.
     */
    private int caluBlockid() {
        switch (mCurrUploadType) {
            case 1:
                return -2;
            case 2:
                return -4;
            default:
                return -1;
        }
    }

    // 获取域名，多域名容错
    private String getDomainName() {
        // Step methods call this only after changeDomain has returned true, which keeps
        // mCurrDomainIndex below the name count.
        String[] urls = mUploadControl.getCandidateNames();
        if (urls == null || urls.length <= 0) {
            throw new NullPointerException("LiveCloudUpload,Upload url is null! Get UploadControl failed! ");
        }
        return urls[mCurrDomainIndex];
    }

    /**
     * Resolves a host name to its address text, falling back to the name itself when lookup fails.
     */
    private String getInetAddress(String domain){
        String address;
        try {
            address = InetAddress.getByName(domain).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            address = domain;
        }
        return address.trim();
    }


    /**
     * Polls every 20 ms until run has created the handler, so step methods called right after
     * start can post to it. An interruption is printed and polling continues.
     */
    private final void waitForReady() {
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts one finished block and reports both counts to the listener on the calling thread.
     */
    public void addBlockProgress() {
        mUploadProgress.addBlockProgress();

        mListener.onBlockProgress(mUploadProgress.getTotalBlockNum(), mUploadProgress.getBlockProgress());
    }

    public void addHttp(LiveCloudHttp http) {
        mAllHttp.add(http);
        Logger.d(TAG, "LiveCloudUpload, addHttp...," + "size is:" + mAllHttp.size() + ", http is : "
                + http.getClass().getName());
    }

    /**
     * From another thread this only posts its arguments as a message and returns, and the handler
     * calls back in on the worker thread. If no handler exists yet, the call is dropped.
     */
    public void blockUploadStep2(ObjectRequestResult response, int idx, int retry) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message message = new Message();
                message.what = ACTION_BLOCK_UPLOAD_STEP2;
                message.obj = new Object[] { response, idx, retry };
                mWorkerHandler.sendMessage(message);
            }
            return;
        }

        // Each stream index has its own block URL in the step 1 response, so idx must be below the
        // size of block_heads.
        String url = response.block_heads.get(idx).next_block_url;
        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);
        // Steps 2 and 3 send the report fields but no Authorization header; the token goes only
        // with step 1 and form upload.
        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }

        LiveCloudBlockUploadStep2 blockUploadStep2 = new LiveCloudBlockUploadStep2(this, url, param);
        addHttp(blockUploadStep2);
        blockUploadStep2.setObjectRequestResult(response);
        blockUploadStep2.setMaxRetryTimes(mUploadControl.getMaxRetry());
        blockUploadStep2.setCurrRetry(retry);
        blockUploadStep2.setIndex(idx);
        blockUploadStep2.upload(fileTmp);
    }

    /**
     * Commit step: posts to mCommitUrl, which startBlockUploadTransport took from the step 1
     * response, with the given retry count.
     */
    public void blockUploadStep3(int retry) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message message = new Message();
                message.what = ACTION_BLOCK_UPLOAD_STEP3;
                message.obj = new Object[] {retry };
                mWorkerHandler.sendMessage(message);
            }
            return;
        }

        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }

        LiveCloudBlockUploadStep3 blockUploadStep3 = new LiveCloudBlockUploadStep3(this, mCommitUrl, param);
        addHttp(blockUploadStep3);
        blockUploadStep3.setMaxRetry(mUploadControl.getMaxRetry());
        blockUploadStep3.setCurrRetry(retry);
        blockUploadStep3.post();
    }

    /**
     * Runs on the calling thread. It cancels and forgets every tracked request, then reports -110
     * and shuts the worker down through uploadFailed.
     */
    @Override
    public void cancel() {
        if (mAllHttp.size() > 0) {
            for (int i = 0; i < mAllHttp.size(); i++) {
                LiveCloudHttp http = mAllHttp.elementAt(i);
                if (http != null) {
                    http.cancelHttpRequest();
                }
            }
            mAllHttp.removeAllElements();
        }

        uploadFailed(-110, "User canceled upload!");
    }

    /**
     * Advances to the next candidate name. Past the last one it reports -109, exits and returns
     * false so the caller stops. Otherwise the retry count restarts at 0 and byte progress is
     * rebased. Example: with 2 names, the first call moves to index 1 and the second call fails
     * the upload.
     */
    public boolean changeDomain() {
        mCurrDomainIndex++;
        if (mCurrDomainIndex >= mDomainNum) {
            uploadFailed(-109, "Retry " + mCurrRetry.get() + " times(use BlockUpload), but the upload failed!");
            return false;
        }

        // 更换为其它域名重新上传
        mCurrRetry.set(0);
        mUploadProgress.resetProgress();
        return true;
    }

    /**
     * Sent once per finished stream. The call that brings the counter to 0 starts the commit with
     * 0 retries, and running on the worker thread keeps check and start in one order.
     */
    public void checkBlockUploadTransportOK() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_BLOCK_UPLOAD_STEP2_OK);
            }
            return;
        }

        int num = mUploadThreadNum.decrementAndGet();
        if (num <= 0) { // 文件所有块数据上传完成，准备上传第3步
            blockUploadStep3(0);
        }
    }

    public String createUrl() {
        String url = getDomainName();
        String lowerUrl = url.toLowerCase();
        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
            url = "https://" + url;
        }

        if (!url.endsWith("/")) {
            url += "/";
        }

        if (mCurrUploadType == 1) {
            url += "Object.request";
        } else {
            url += "Object.upload";
        }
        return url;
    }

    /**
     * From other threads this posts a quit message. On the worker thread it stops the looper and
     * detaches the handler so later deliveries are logged and ignored. It also shuts the progress
     * executor, which still runs callbacks already queued.
     */
    public final void exit() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            }
            return;
        }

        mReady = false;
        Looper.myLooper().quit();
        if (mWorkerHandler != null) {
            mWorkerHandler.release();
        }
        if (mThreadPool != null) {
            mThreadPool.shutdown();
        }
        Logger.w(TAG, "LiveCloudUpload, WorkerThead exit()...");
    }

    public boolean isReady() {
        return mReady;
    }

    public void notifyUploadDataDot(int errmsg, int serverTime, int speed,int qnum, String candidateNames){
    }

    public void removeHttp(LiveCloudHttp http) {
        mAllHttp.remove(http);
        Logger.d(TAG, "LiveCloudUpload, removeHttp...," + "size is:" + mAllHttp.size() + ", http is : "
                + http.getClass().getName());
    }

    /**
     * Sets the total block count, restarts the finished count at 0 and reports that to the
     * listener.
     */
    public void resetBlockProgress(int total) {
        mUploadProgress.resetBlockProgress(total);

        mListener.onBlockProgress(mUploadProgress.getTotalBlockNum(), mUploadProgress.getBlockProgress());
    }

    /**
     * The handler is created after Looper.prepare so it binds to this thread's looper, and mReady
     * is set only then, which releases start's wait.
     */
    @Override
    public void run() {
        Looper.prepare();
        mWorkerHandler = new WorkerThreadHandler(this);
        mReady = true;
        Looper.loop();
    }

    /**
     * Static, with an explicit back reference that release can clear. Each case unpacks the
     * Object[] built by the matching step method, so element order and types must match those
     * senders.
     */
    private final static class WorkerThreadHandler extends Handler {

        private LiveCloudUploadManager mWorkerThread;

        WorkerThreadHandler(LiveCloudUploadManager thread) {
            mWorkerThread = thread;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWorkerThread == null) {
                Logger.w(TAG, "LiveCloudUpload, handler is already released! " + msg.what);
                return;
            }

            switch (msg.what) {
                case ACTION_WORKER_THREAD_QUIT: {
                    mWorkerThread.exit();
                }
                    break;
                case ACTION_BLOCK_UPLOAD_STEP1: {
                    mWorkerThread.startBlockUpload();
                }
                    break;
                case ACTION_BLOCK_UPLOAD_STEP2: {
                    Object[] obj = (Object[]) msg.obj;
                    mWorkerThread.blockUploadStep2((ObjectRequestResult) obj[0], (Integer) obj[1], (Integer) obj[2]);
                }
                    break;
                case ACTION_BLOCK_UPLOAD_STEP2_OK: {
                    mWorkerThread.checkBlockUploadTransportOK();
                }
                    break;
                case ACTION_BLOCK_UPLOAD_STEP3: {
                    Object[] obj = (Object[]) msg.obj;
                    mWorkerThread.blockUploadStep3((Integer) obj[0]);
                }
                    break;
                case ACTION_START_FORM_UPLOAD: {
                    Object[] obj = (Object[]) msg.obj;
                    mWorkerThread.startFormUpload((Integer) obj[0]);
                }
                    break;
                case ACTION_FORM_UPLOAD_BYTE: {
                    Object[] obj = (Object[]) msg.obj;
                    mWorkerThread.startFormUploadForByteArray((Integer) obj[0],(byte[]) obj[1],(String) obj[2]);
                }
                    break;
            }
        }

        public void release() {
            mWorkerThread = null;
        }
    }

    /**
     * Cancels only the tracked requests that are still running, then clears the whole list;
     * exceptions from cancelling are printed and swallowed.
     */
    public void releaseStep2() {
        try {
            for (int i = 0; i < mAllHttp.size(); i++) {
                LiveCloudHttp http = mAllHttp.elementAt(i);
                if (http != null && http.isRunning()) {
                    http.cancelHttpRequest();
                }
            }

            mAllHttp.removeAllElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the thread only while not ready and blocks until the handler exists. synchronized
     * keeps two callers from both calling super.start.
     */
    @Override
    public synchronized void start() {
        if (!isReady()) {
            super.start();

            waitForReady();
        }
    }

    /**
     * Block step 1. Once mCurrRetry reaches getMaxRetry it moves to the next domain, or stops if
     * none are left. The request carries the token as an Authorization header. The counter is
     * raised after posting, so it counts attempts on the current domain.
     */
    public void startBlockUpload() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_BLOCK_UPLOAD_STEP1);
            }
            return;
        }

        int retry = mCurrRetry.get();
        if (retry >= mUploadControl.getMaxRetry()) { // 重试次数用尽，切换域名
            if (!changeDomain()) {
                return;
            }
        }

        String url = createUrl();
        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);
        HashMap<String,String> heads = new HashMap<>();
        heads.put("Authorization",mToken);
        param.setRequestProperty(heads);
        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }

        LiveCloudBlockUploadStep1 blockStep1 = new LiveCloudBlockUploadStep1(this, url, param);
        addHttp(blockStep1);
        blockStep1.setCurrRetry(retry);
        blockStep1.post();
        mCurrRetry.addAndGet(1);
    }

    /**
     * Handles the step 1 response: response.parallel sets the stream count and commit_url is kept
     * for step 3. Each stream starts at retry 0 and is posted to the worker thread when called
     * from elsewhere. With parallel 0 nothing is posted and nothing here starts step 3.
     */
    public void startBlockUploadTransport(ObjectRequestResult response) {
        int uploadThreadNum = response.parallel;
        mUploadThreadNum.set(uploadThreadNum);
        mCommitUrl = response.commit_url;
        for (int i = 0; i < uploadThreadNum; i++) {
            blockUploadStep2(response, i, 0);
        }
    }

    /**
     * allTime is the attempt count supplied by the caller. At getMaxRetry the domain changes and
     * the count restarts at 0. The token reaches the request through setToken rather than a
     * header.
     */
    public void startFormUpload(int allTime) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message message = new Message();
                message.what = ACTION_START_FORM_UPLOAD;
                message.obj = new Object[]{allTime};
                mWorkerHandler.sendMessage(message);
            }
            return;
        }

        int retry = allTime;
        if (allTime >= mUploadControl.getMaxRetry()) {
            if (!changeDomain()) {
                return;
            }
            retry = 0;
        }

        String url = createUrl();
        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);

        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }

        LiveCloudFormUpload formUpload = new LiveCloudFormUpload(this, url, param);
        addHttp(formUpload);
        formUpload.setCurrRetry(retry);
        formUpload.setToken(mToken);
        formUpload.uploadFile(fileTmp);
    }

    /**
     * Same retry and domain handling as startFormUpload, but uploads the given bytes with the
     * extension instead of the file.
     */
    public void startFormUploadForByteArray(int allTime,byte[] data,String extension) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message message = new Message();
                message.what = ACTION_FORM_UPLOAD_BYTE;
                message.obj = new Object[]{allTime,data,extension};
                mWorkerHandler.sendMessage(message);
            }
            return;
        }

        int retry = allTime;
        if (allTime >= mUploadControl.getMaxRetry()) {
            if (!changeDomain()) {
                return;
            }
            retry = 0;
        }

        String url = createUrl();
        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setTimeout(mUploadControl.getMaxTime() * 1000);

        if (mConfig != null) {
            param.setParameter(mConfig.getConfigHash());
        }

        LiveCloudFormUpload formUpload = new LiveCloudFormUpload(this, url, param);
        addHttp(formUpload);
        formUpload.setCurrRetry(retry);
        formUpload.setToken(mToken);
        formUpload.uploadData(data,extension);
    }

    /**
     * Adds newly sent bytes to the current attempt's count and may post a listener progress
     * callback.
     */
    public void updateProgress(long size) {
        mUploadProgress.addProgress(size);

        asynUpdateProgress();
    }

    /**
     * Reports the error with the tag prefixed, then exits. Before start, exit has no handler to
     * post to, so only the callback happens.
     */
    public void uploadFailed(int errorCode, String errorMsg) {
        UploadError error = new UploadError(errorCode, TAG + "," + errorMsg);
        mListener.onFailed(error);
        exit();
    }

    /**
     * Entry point. A null listener throws NullPointerException before any check. Other validation
     * failures call uploadFailed before the worker starts: -111 empty token, -104 null file, -105
     * missing file, -108 directory, -113 empty file.
     */
    public void uploadFile(File file, String token, OnUploadListener listener) {
        Logger.i("","ddyy uploadFile file:"+(file == null ? null : file.getAbsolutePath()));
        mListener = listener;
        mToken = token;
        Objects.requireNonNull(listener, "OnUploadListener is null!");
        if (TextUtils.isEmpty(token)) {

            uploadFailed(-111, "UploadToken is NULL!");
            return;
        }

        if (file == null) {
            uploadFailed(-104, "Upload file is NULL!");
            return;
        }
        if (!file.exists()) {
            uploadFailed(-105, "File not exists");
            return;
        }
        if (file.isDirectory()) {
            uploadFailed(-108, "File is directory!");
            return;
        }
        if (file.length() == 0) {
            uploadFailed(-113, "File's size is 0 byte!");
            return;
        }

        // start blocks until the worker's handler exists. The fields below are written before the
        // first step message is posted, so the worker sees them.
        ShadowThread.setThreadName(this, "\u200bcom.qihoo.qchat.s3.upload.LiveCloudUploadManager");
        start();
        mUploadProgress.setTotalSize(file.length());

        fileTmp = file;
        // Progress callbacks step in fiftieths of the file size, roughly every 2%.
        nextFlushProgressSize = flushProgressSize = (int) (file.length()/50);

        int threshold = mUploadControl.getFileSizeThreshhold();
        Logger.i("","ddyy uploadFile file fileSizeThreshhold:"+threshold);
        // The threshold is multiplied by 1000, treated as KB. Example: a threshold of 4096 gives
        // 4,096,000 bytes, so a 5,000,000-byte file uses block upload and a 4,000,000-byte file
        // uses form upload.
        if (file.length() > threshold * 1000) { // KB

            mCurrUploadType = 1;
            startBlockUpload();
        } else {

            mCurrUploadType = 2;
            startFormUpload(0);
        }
    }

    /**
     * Reports full progress, adds a 1-of-1 block count for form upload, which has no block steps,
     * then passes the URL and exits the worker.
     */
    public void uploadFinish(String url) {

        mListener.onProgress(mUploadProgress.getTotalSize(), mUploadProgress.getTotalSize());
        if (mCurrUploadType == 2) {
            mListener.onBlockProgress(1, 1);
        }

        mListener.onSuccess(url);
        exit();
    }

}
