/*
 * Sends the slice request that opens a block upload and routes its reply to the manager. Each
 * reply first removes this request from the manager and reports an ST_SLICE_REQUEST dot. A
 * parsable ObjectRequestResult resets the block progress to its block_num and starts the
 * transport. An empty or unparsable reply, or any failure other than 401, calls startBlockUpload
 * again, while a 401 marks the whole upload failed and reports a finish dot.
 */
package com.qihoo.qchat.s3.upload.blockupload;

import android.text.TextUtils;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;
import com.qihoo.qchat.s3.upload.UploadConstant;
import com.qihoo.qchat.s3.upload.bean.ObjectRequestResult;

import java.util.concurrent.atomic.AtomicInteger;

public class LiveCloudBlockUploadStep1 extends LiveCloudHttp implements HttpCallBack {

    private AtomicInteger mCurrRetry = new AtomicInteger(0);

    private LiveCloudUploadManager mManager;

    private String mUrl;

    public LiveCloudBlockUploadStep1(LiveCloudUploadManager manager, String url, LiveCloudHttpParam params) {
        super(url, params);
        mUrl = url;
        mManager = manager;
        // Registering itself means this object's onSuccess, onFailed and onProgressAdd receive the
        // request's results.
        super.setCallBack(this);
    }

    public void setCurrRetry(int currRetry) {
        mCurrRetry.set(currRetry);
    }

    public int getCurrRetry() {
        return mCurrRetry.get();
    }

    @Override
    public void onFailed(int code, String message) {
        mManager.removeHttp(this);
        mManager.notifyUploadDataDot(UploadConstant.StageType.ST_SLICE_REQUEST, code, -1, getCurrRetry(), mUrl);
        // Only 401 stops the upload here. Any other code restarts the block upload, and the retry
        // count in the report is only the one set through setCurrRetry.
        if (code == UploadConstant.HTTP_ERROR_401) {//auth error
            mManager.uploadFailed(code, message);
            mManager.notifyUploadDataDot(UploadConstant.StageType.ST_FINISH, code, UploadConstant.DOT_FINISH_BLOCKUPLOAD_BLOCKID, getCurrRetry(), mUrl);

        } else {
            mManager.startBlockUpload();
        }
        Logger.w(UploadConstant.TAG, "LiveCloudUpload, LiveCloudBlockUploadStep1 failed, errCode: "
                + code + ", errMessage: " + message);
    }

    @Override
    public void onSuccess(String result) {
        mManager.removeHttp(this);
        mManager.notifyUploadDataDot(UploadConstant.StageType.ST_SLICE_REQUEST, UploadConstant.DOT_SUCCESS_CODE, -1, getCurrRetry(), mUrl);
        if (TextUtils.isEmpty(result)) {
            mManager.startBlockUpload();
        } else {
            // parse result.
            ObjectRequestResult objectRequestResult = ObjectRequestResult.fromJson(result);
            if (objectRequestResult != null) {
                // Progress is reset to this reply's block count before the transport starts, so
                // later addBlockProgress calls count against it.
                mManager.resetBlockProgress(objectRequestResult.block_num);
                mManager.startBlockUploadTransport(objectRequestResult);
            } else {
                mManager.startBlockUpload();
            }

        }
    }

    @Override
    public void onProgressAdd(int progress) {
    }

    public void post() {
        super.post();
    }

}
