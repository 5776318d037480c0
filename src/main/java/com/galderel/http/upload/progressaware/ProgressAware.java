package com.galderel.http.upload.progressaware;

/** Something (a progress view) that shows the progress of one transfer at a time. */
public interface ProgressAware {
    /** True once the thing it stands for is gone (its view was collected). */
    boolean isCollected();

    void setProgress(int progress);
}
