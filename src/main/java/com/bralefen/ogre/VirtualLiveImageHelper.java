package com.bralefen.ogre;

/**
 * Whether the local user shows a virtual image (3D avatar) instead of the camera in a link: the
 * feature's switch and the image's state, each change confirmed to the caller when given.
 */
public class VirtualLiveImageHelper {

    public static final VirtualLiveImageHelper instance = new VirtualLiveImageHelper();

    /** Hears that a change took effect. */
    public interface OnVirtualStateListener {
        void onVirtualStateChanged(boolean enabled, boolean shown);
    }

    private boolean enabled;
    private boolean shown;

    private VirtualLiveImageHelper() {
    }

    /** Turns the virtual image on or off for the link; shown puts it on screen at once. */
    public synchronized void setVirtualEnabled(boolean enabled, boolean shown, OnVirtualStateListener listener) {
        this.enabled = enabled;
        this.shown = enabled && shown;
        notify(listener);
    }

    /** Sets the image's state as the link reports it (for example off when the link ends). */
    public synchronized void setVirtualImageState(boolean enabled, boolean shown, OnVirtualStateListener listener) {
        setVirtualEnabled(enabled, shown, listener);
    }

    private void notify(OnVirtualStateListener listener) {
        if (listener != null) {
            listener.onVirtualStateChanged(enabled, shown);
        }
    }
}
