package com.qihoo.qchat.thumbnails;

/**
 * Result of compressing an image for a chat message: the thumbnail, the small local copy and the
 * small copy to upload, or the error.
 */
public interface CompressListener {

    void onSuccess(String thumbnailPath, String tinyLocalPath, String tinyServerPath);

    void onError(Throwable e);
}
