package com.bralefen.dialog;

import com.bralefen.dynamicloader.DynamicLoadListener;

/**
 * Shows the download of a module loaded on demand (effects, link engine).
 */
public class DownloadIndicatorDialog {

    /** Hears how the download ended. */
    public interface DownloadListener {
        /** The module is downloaded and ready. */
        void onSuccess();

        default void onComplete(DynamicLoadListener.CompleteType type) {
            onSuccess();
        }

        default void onDownloadFailed(DynamicLoadListener.CompleteType type) {
        }
    }
}
