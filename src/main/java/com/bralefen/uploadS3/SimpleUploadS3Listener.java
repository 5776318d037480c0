package com.bralefen.uploadS3;

/**
 * An upload listener that ignores progress; it keeps when the upload started and which file it
 * is, for the screens that report how long uploads take.
 */
public abstract class SimpleUploadS3Listener implements UploadS3Manager.UploadS3Listener {

    protected final long startTime;
    protected final String path;

    public SimpleUploadS3Listener(long startTime, String path) {
        this.startTime = startTime;
        this.path = path;
    }

    @Override
    public void onProgress(long current, long total) {
    }
}
