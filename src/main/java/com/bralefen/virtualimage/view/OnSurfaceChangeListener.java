/*
 * Callback that receives a surface's new width and height after it changes.
 */
package com.bralefen.virtualimage.view;

public interface OnSurfaceChangeListener {
    void onSurfaceChanged(int w, int h);
}
