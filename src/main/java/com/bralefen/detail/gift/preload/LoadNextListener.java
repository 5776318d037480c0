package com.bralefen.detail.gift.preload;

/** Told when one resource of a preload queue is done, so the next can start. */
public interface LoadNextListener {
    void onLoadNext();
}
