// Stand-in for the WebRTC EGL context holder: this host has no EGL device, so the context is an empty handle.
package org.webrtc;

/** An EGL context that renderers and texture helpers share. */
public abstract class EglBase {

    /** Handle of the context, handed to renderers that share it. */
    public interface Context {
    }

    /** Plain RGB config without alpha, for on-screen surfaces. */
    public static final int[] CONFIG_PLAIN = {};

    public static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }
        };
    }

    public abstract Context getEglBaseContext();
}
