/*
 * Callback that receives a boolean virtualOpen flag when the state changes.
 */
package com.bralefen.virtualimage.listener;

public interface IVirtualStateListener {
    void onStateChanged(boolean virtualOpen);
}
