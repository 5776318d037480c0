/*
 * Sends the commit request that finishes a block upload. Each reply removes it from the manager
 * and reports an ST_COMMIT dot. Success passes the server text to uploadFinish, while failure
 * raises the retry count and calls blockUploadStep3 with it. post sends only while retries remain;
 * once mMaxRetry is reached, it restarts the whole block upload if the manager can change domain.
 */
package com.qihoo.qchat.s3.upload.blockupload;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;
import com.qihoo.qchat.s3.upload.UploadConstant;

import java.util.concurrent.atomic.AtomicInteger;

public class LiveCloudBlockUploadStep3 extends LiveCloudHttp implements HttpCallBack {

    private AtomicInteger mCurrRetry = new AtomicInteger(0);
    private int mMaxRetry;

    private LiveCloudUploadManager mManager;

    private String mUrl;

    public LiveCloudBlockUploadStep3(LiveCloudUploadManager manager, String url, LiveCloudHttpParam params) {
        super(url, params, null);
        mUrl = url;
        mManager = manager;
        super.setCallBack(this);
    }

    public void setCurrRetry(int currRetry) {
        mCurrRetry.set(currRetry);
    }

    public void setMaxRetry(int maxRetry) {
        this.mMaxRetry = maxRetry;
    }

    @Override
    public void onFailed(int code, String message) {
        mManager.removeHttp(this);
        mManager.notifyUploadDataDot(UploadConstant.StageType.ST_COMMIT, code, -1, mCurrRetry.get(), mUrl);
        int current = mCurrRetry.addAndGet(1);
        // blockUploadStep3 gets the raised count, for example 1 after the first failure. post
        // stops sending once the count set on a request reaches mMaxRetry.
        mManager.blockUploadStep3(current);
        Logger.w(UploadConstant.TAG, "LiveCloudUpload,BlockUpload commit failed, errCode: " + code
                + ", currRetry: " + current
                + ", errMessage: " + message);
    }

    @Override
    public void onProgressAdd(int progress) {

    }

    @Override
    public void onSuccess(String result) {
        mManager.removeHttp(this);
        mManager.notifyUploadDataDot(UploadConstant.StageType.ST_COMMIT, UploadConstant.DOT_SUCCESS_CODE, -1, mCurrRetry.get(), mUrl);
        Logger.d(UploadConstant.TAG, "LiveCloudUpload,LiveCloudBlockUploadStep3 onSuccess: result: " + result);
        mManager.uploadFinish(result);
    }

    public void post() {
        // When the limit is reached this request is dropped without sending, and nothing further
        // happens if changeDomain returns false.
        if (mCurrRetry.get() >= mMaxRetry) {
            mManager.removeHttp(this);
            if (mManager.changeDomain()) {
                mManager.startBlockUpload();
            }
        } else {
            super.post();
        }
    }
}
