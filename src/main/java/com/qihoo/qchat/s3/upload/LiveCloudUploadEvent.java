/*
 * Cancel handle for a running upload; LiveCloudUploadManager implements it.
 */
package com.qihoo.qchat.s3.upload;

public interface LiveCloudUploadEvent {
    public void cancel();
}
