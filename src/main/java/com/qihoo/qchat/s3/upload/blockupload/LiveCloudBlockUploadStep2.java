/*
 * Uploads the blocks of one slot of a file in sequence, one request per block, each sent as a
 * multipart body that carries the block bytes and their SHA-1. The manager gives it the shared
 * ObjectRequestResult and a thread index. upload reads the byte range in that slot's head, and
 * onSuccess overwrites the head from the server reply and asks the manager, through
 * blockUploadStep2, to send the next block. A failure takes back the progress added for the block
 * and goes to blockUploadStep2 with a raised retry count; once the count reaches the maximum, the
 * manager releases step two and may switch domain and restart.
 */
package com.qihoo.qchat.s3.upload.blockupload;

import android.text.TextUtils;

import com.qihoo.qchat.s3.network.HttpCallBack;
import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.qchat.s3.tools.SHA1Util;
import com.qihoo.qchat.s3.upload.LiveCloudUploadManager;
import com.qihoo.qchat.s3.upload.UploadConstant;
import com.qihoo.qchat.s3.upload.bean.BlockUploadResult;
import com.qihoo.qchat.s3.upload.bean.ObjectRequestResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveCloudBlockUploadStep2 extends LiveCloudHttp implements HttpCallBack {

    /**
     * Counts failures for this slot. A success does not reset it: the count is passed on unchanged
     * to the next blockUploadStep2 call.
     */
    private AtomicInteger mCurrRetry = new AtomicInteger(0);
    private int mMaxRetryTimes;
    private long mCurrUploadLength;
    /**
     * Sum of the bytes reported by onProgressAdd since construction; doFailed subtracts it from
     * the manager's progress.
     */
    private int uploadedByte;

    private LiveCloudUploadManager mManager;
    private File mFile;
    private ObjectRequestResult mObjectRequestResult;
    private ByteArrayOutputStream mBos;
    /**
     * Index into block_heads of the slot this request uploads.
     */
    private int mThreadIndex;

    private String mUrl;
    private int mCurrUploadBlockId;

    public LiveCloudBlockUploadStep2(LiveCloudUploadManager manager, String url, LiveCloudHttpParam params) {
        super(url, params);
        mUrl = url;
        mManager = manager;
        super.setCallBack(this);
        uploadedByte = 0;
    }

    public void setCurrRetry(int currRetry) {
        mCurrRetry.set(currRetry);
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.mMaxRetryTimes = maxRetryTimes;
    }

    public void setIndex(int index) {
        this.mThreadIndex = index;
    }

    public void setObjectRequestResult(ObjectRequestResult objectRequestResult) {
        this.mObjectRequestResult = objectRequestResult;
    }

    /**
     * Reports the failed block with the retry count before it is raised, then hands the raised
     * count to blockUploadStep2 unless this request was cancelled. For example, a first failure
     * reports retry 0 and retries with 1.
     */
    private void doFailed(int code, String message) {

        //更新进度条
        mManager.updateProgress(-uploadedByte);
        mManager.notifyUploadDataDot(UploadConstant.StageType.ST_BLOCK_UPLOAD, code, mCurrUploadBlockId, mCurrRetry.get(), mUrl);
        int current = mCurrRetry.addAndGet(1);
        Logger.w(UploadConstant.TAG, "LiveCloudUpload,LiveCloudBlockUploadStep2 failed, errCode: " + code
                + ", currRetry: " + current
                + ", errMessage: " + message);
        if (!super.isCanceled()) {
            mManager.blockUploadStep2(mObjectRequestResult, mThreadIndex, current);
        } else {
            Logger.e(UploadConstant.TAG, "LiveCloudUpload, onFailed333, thread canceled ,Thread: " + getId());

        }
    }
    @Override
    public synchronized void onFailed(int code, String message) {

        mManager.removeHttp(this);
        doFailed(code, message);

    }

    @Override
    public void onProgressAdd(int progress) {
        uploadedByte += progress;
        //更新进度条
        mManager.updateProgress(progress);
    }

    @Override
    public synchronized void onSuccess(String json) {
        mManager.removeHttp(this);
        // An empty reply counts as failure -606 and an unparsable one as -607. doFailed runs
        // first, so the result-error dot that follows carries the already raised retry count.
        if (TextUtils.isEmpty(json)) {
            doFailed(-606, "called onSuccess, but result is null!");
            mManager.notifyUploadDataDot(UploadConstant.StageType.ST_BLOCK_UPLOAD, UploadConstant.DOT_SUCCESS_RESULT_ERR, mCurrUploadBlockId, mCurrRetry.get(), mUrl);
            return;
        }
        BlockUploadResult blockUploadResult = BlockUploadResult.fromJson(json);
        if (blockUploadResult == null) {
            doFailed(-607, "called onSuccess, but parsed result failed!");
            mManager.notifyUploadDataDot(UploadConstant.StageType.ST_BLOCK_UPLOAD, UploadConstant.DOT_SUCCESS_RESULT_ERR, mCurrUploadBlockId, mCurrRetry.get(), mUrl);
        } else {
            // The reply replaces the slot's head, so the next upload call takes the server's new
            // range, bid, URL and last-block flag from it.
            mObjectRequestResult.block_heads.get(mThreadIndex).begin = blockUploadResult.begin;
            mObjectRequestResult.block_heads.get(mThreadIndex).end = blockUploadResult.end;
            mObjectRequestResult.block_heads.get(mThreadIndex).bid = blockUploadResult.bid;
            mObjectRequestResult.block_heads.get(mThreadIndex).next_block_url = blockUploadResult.next_block_url;
            mObjectRequestResult.block_heads.get(mThreadIndex).is_last_block = blockUploadResult.is_last_block;
            if (!super.isCanceled()) {
                mManager.blockUploadStep2(mObjectRequestResult, mThreadIndex, mCurrRetry.get());
            }
            // Block progress is added after the next block has been requested, and even when this
            // request was cancelled.
            mManager.addBlockProgress();
            mManager.notifyUploadDataDot(UploadConstant.StageType.ST_BLOCK_UPLOAD, UploadConstant.DOT_SUCCESS_CODE, mCurrUploadBlockId, mCurrRetry.get(), mUrl);
        }
    }

    /**
     * Checks run in this order: retries used up, then a finished slot, then reading the range. A
     * head marked is_last_block sends nothing and lets the manager check whether all slots are
     * done.
     */
    public void upload(File file) {
        mFile = file;
        // When retries are used up, the slot is dropped, step two is released, and the block
        // upload restarts only if the manager can change domain.
        if (mCurrRetry.get() >= mMaxRetryTimes) {
            mManager.removeHttp(this);
            mManager.releaseStep2();
            if (mManager.changeDomain()) {
                mManager.startBlockUpload();
            }
            return;
        }
        ObjectRequestResult.BlockHead blockHead = mObjectRequestResult.block_heads.get(mThreadIndex);
        mCurrUploadBlockId = blockHead.bid;
        if (blockHead.is_last_block) {
            mManager.removeHttp(this);
            mManager.checkBlockUploadTransportOK();
            return;
        }
        try {
            RandomAccessFile randomFile = new RandomAccessFile(mFile, "r");//文件读取
            long beginPos = mObjectRequestResult.block_heads.get(mThreadIndex).begin;
            long endPos = mObjectRequestResult.block_heads.get(mThreadIndex).end;
            // begin and end must lie inside the file with end not before begin. The size limit
            // keeps end - begin + 1 within an int array length, and a bad range is thrown as an
            // IOException and handled as a read failure.
            if (beginPos < 0 || endPos < beginPos || endPos >= randomFile.length()
                    || endPos - beginPos >= Integer.MAX_VALUE) {
                randomFile.close();
                throw new IOException("block range out of file bounds, begin: " + beginPos + ", end: " + endPos);
            }
            long readLength = endPos - beginPos;
            mCurrUploadLength = readLength;
            randomFile.seek(beginPos);// 跳过前面的块，从当前块开始读取。
            // end is inclusive, so begin 0 and end 1023 give a 1024-byte array.
            int byteSize = (int) (readLength + 1);
            byte[] bytes = new byte[byteSize];
            randomFile.read(bytes);//获取byte[]
            randomFile.close();
            // The block's SHA-1 goes in a bhash part whose header declares 40 bytes, followed by a
            // file part holding the block. Every part opens with the boundary 1a2b3c, and the body
            // ends with the closing boundary and a blank line.
            String fileHash = SHA1Util.SHA1(bytes) + "\r\n";
            String bHashStr = "--1a2b3c\r\n" + "Content-Disposition: form-data; name=\"bhash\"\r\n" + "Content-Length: 40\r\n\r\n" + fileHash;
            String innerBoundaryStr = "--1a2b3c\r\n" + "Content-Disposition: form-data; name=\"file\";" + " filename=\"block\"\r\n" + "Content-Type: multipart/form-data\r\n" + "Content-Length: " + byteSize + "\r\n\r\n";
            mBos = new ByteArrayOutputStream();
            mBos.write(bHashStr.getBytes());
            mBos.write(innerBoundaryStr.getBytes());
            mBos.write(bytes);
            mBos.write("\r\n".getBytes());

            mBos.write("--1a2b3c--\r\n".getBytes());

            mBos.write("\r\n".getBytes());

            // The whole body, block plus headers, is built in memory before being handed to
            // super.upload.
            super.upload(mBos.toByteArray());
            mBos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mManager.removeHttp(this);
            doFailed(UploadConstant.DOT_READ_FILE_FAILED, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            mManager.removeHttp(this);
            doFailed(UploadConstant.DOT_READ_FILE_FAILED, e.getMessage());
        }
    }
}
