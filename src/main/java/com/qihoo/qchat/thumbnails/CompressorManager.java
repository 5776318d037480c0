/*
 * Puts an asynchronous, cached front on Compressor. compress first looks up the three result paths
 * stored for the source's absolute path. If all three are present, the result is posted straight
 * away; otherwise a pooled worker runs Compressor and stores the paths before posting. Every
 * outcome, cached or fresh, success or error, reaches the caller's listener through a Handler on
 * the main looper. That makes callbacks asynchronous and main-threaded even on a cache hit.
 */
package com.qihoo.qchat.thumbnails;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.qchat.config.GlobalConfig;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class CompressorManager implements Handler.Callback {

    private static final int MSG_COMPRESS_START = 0x1;
    /**
     * What codes: a success carries Object[]{listener, thumbnail, tinyLocal, tinyServer} and an
     * error carries Object[]{listener, throwable}. handleMessage checks exactly these lengths, 4
     * and 2.
     */
    private static final int MSG_COMPRESS_SUCCESS = 0x0;
    private static final int MSG_COMPRESS_ERROR = 0x2;

    private static CompressorManager mInstance;
    /**
     * Bound to the main looper with this object as its callback, so handleMessage runs on the main
     * thread whichever thread sends.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    private ExecutorService mExecutor;
    /**
     * Guards the three path maps in ImageCacheManager, which are plain HashMaps shared between the
     * calling thread and the pool threads.
     */
    private static final Object sCacheLock = new Object();


    private CompressorManager() {
        // Up to four compressions run at once; further requests wait in the executor's queue.
        mExecutor = ShadowExecutors.newFixedThreadPool(4, "\u200bcom.qihoo.qchat.thumbnails.CompressorManager");
    }

    /**
     * Created on first use and reused afterwards.
     */
    public static CompressorManager getInstance() {
        if (mInstance == null) {
            mInstance = new CompressorManager();
        }
        return mInstance;
    }


    /**
     * srcImg must be non-null because its absolute path is taken at once; that path is the cache
     * key.
     */
    public void compress(final File srcImg, final long conversationId, final CompressListener listener) {

        final String srcImgPath = srcImg.getAbsolutePath();
        String thumbnailPath;
        String tinyLocalPath;
        String tinyServerPath;
        synchronized (sCacheLock) {
            thumbnailPath = ImageCacheManager.mThumbnailsCaches.get(srcImgPath);
            tinyLocalPath = ImageCacheManager.mTinyLocalCaches.get(srcImgPath);
            tinyServerPath = ImageCacheManager.mTinyCaches.get(srcImgPath);
        }
        // A hit needs all three paths non-empty. A run where a later stage returned null stores
        // null for that path, so the same image is compressed again on the next call.
        if (!TextUtils.isEmpty(thumbnailPath)
                && !TextUtils.isEmpty(tinyLocalPath)
                && !TextUtils.isEmpty(tinyServerPath)) {
            // Even a hit goes through the Handler, so the listener is never called before compress
            // returns.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_COMPRESS_SUCCESS, new Object[]{listener, thumbnailPath, tinyLocalPath, tinyServerPath}));
        } else {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Uses the global application context, not the caller's. Compressor runs
                    // synchronously here, so its callbacks fire on this pool thread.
                    Compressor.with(GlobalConfig.appContext, conversationId).load(srcImg).setCompressListener(new CompressListener() {
                        @Override
                        public void onError(Throwable e) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_COMPRESS_ERROR, new Object[]{listener, e}));
                        }

                        @Override
                        public void onSuccess(String thumbnailFile, String tinyLocalFile, String tinyServerFile) {
                            // Written from a pool thread into plain HashMaps that are read on the
                            // calling thread; both sides hold sCacheLock.
                            synchronized (sCacheLock) {
                                ImageCacheManager.mThumbnailsCaches.put(srcImgPath, thumbnailFile);
                                ImageCacheManager.mTinyLocalCaches.put(srcImgPath, tinyLocalFile);
                                ImageCacheManager.mTinyCaches.put(srcImgPath, tinyServerFile);
                            }
                            // Posted after the maps are updated, so a compress call made from the
                            // listener already sees the cached paths.
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_COMPRESS_SUCCESS, new Object[]{listener, thumbnailFile, tinyLocalFile, tinyServerFile}));
                        }
                    }).launch();
                }
            });
        }

    }


    @Override
    public boolean handleMessage(Message msg) {

        Object[] obj;
        switch (msg.what) {
            case MSG_COMPRESS_SUCCESS:
                obj = (Object[]) msg.obj;
                if (obj != null) {
                    if (obj.length == 4) {
                        ((CompressListener) obj[0]).onSuccess((String) obj[1], (String) obj[2], (String) obj[3]);
                    }
                }
                break;
            case MSG_COMPRESS_ERROR:
                obj = (Object[]) msg.obj;
                if (obj != null) {
                    if (obj.length == 2) {
                        ((CompressListener) obj[0]).onError((Throwable) obj[1]);
                    }
                }
                break;
        }

        // Returning false lets the Handler go on to its own handleMessage as well.
        return false;
    }

}
