/*
 * Callback for the outcome of a save: success, or failure with an error number.
 */
package com.bralefen.virtualimage.listener;

public interface IVirtualSaveStateListener {
    void onSuccess();

    void onFailed(int errNo);
}
