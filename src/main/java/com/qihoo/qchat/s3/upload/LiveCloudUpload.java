/*
 * Entry points for uploads. One method creates a LiveCloudUploadManager per file, starts it and
 * returns it as the cancel handle. The other returns SDKUploadControl's queue count for a given
 * size.
 */
package com.qihoo.qchat.s3.upload;

import com.qihoo.livecloud.upload.config.SDKUploadControl;

import java.io.File;

public class LiveCloudUpload {

    public static int getParallel(long fileSize){
        SDKUploadControl sdkUploadControl= new SDKUploadControl();
        return sdkUploadControl.getQueueNum(fileSize);
    }

    public static LiveCloudUploadEvent uploadFile(File file, String token, String url, OnUploadListener listener){
        LiveCloudUploadManager manager = new LiveCloudUploadManager(url);
        manager.uploadFile(file, token, listener);
        return manager;
    }

}
