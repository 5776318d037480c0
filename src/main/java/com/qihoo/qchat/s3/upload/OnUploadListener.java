/*
 * Callbacks for an upload: byte progress, block-count progress, failure with an UploadError, and
 * success with the file URL.
 */
package com.qihoo.qchat.s3.upload;

import com.qihoo.qchat.s3.upload.utils.UploadError;

public interface OnUploadListener {
  public void onProgress(long total,long per);

  public void onBlockProgress(int total,int per);

  public void onFailed(UploadError error);

  public void onSuccess(String fileUrl);
}
