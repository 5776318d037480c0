package com.bralefen.dialog;

import com.bralefen.dynamicloader.DynamicLoadListener;

/**
 * Shows the download of a module loaded on demand (effects, link engine).
 */
public class DownloadIndicatorDialog {

    /** Hears how the download ended. */
    public interface DownloadListener {
        default void onComplete(DynamicLoadListener.CompleteType type) {
        }

        default void onDownloadFailed(DynamicLoadListener.CompleteType type) {
        }
    }
}
