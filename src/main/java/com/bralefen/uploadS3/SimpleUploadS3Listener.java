package com.bralefen.uploadS3;

/**
 * An upload listener that ignores progress; it keeps when the upload started and which file it
 * is, for the screens that report how long uploads take.
 */
public abstract class SimpleUploadS3Listener implements UploadS3Manager.UploadS3Listener {

    protected final long requestTime;
    protected final String filePath;

    public SimpleUploadS3Listener(long requestTime, String filePath) {
        this.requestTime = requestTime;
        this.filePath = filePath;
    }

    @Override
    public void onProgress(long current, long total) {
    }
}
