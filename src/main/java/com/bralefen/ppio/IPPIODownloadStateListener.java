package com.bralefen.ppio;

import com.bralefen.network.HttpTask;

/**
 * How a file download is going: its task once it is sent (to cancel it), then its progress.
 */
public interface IPPIODownloadStateListener {

    void onTaskStart(HttpTask task);

    /** Bytes so far of total (-1 when unknown); finished on the last call. */
    void onProgress(long current, long total, boolean finished);
}
