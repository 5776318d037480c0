// Stand-in for the WebRTC GL quad drawer: there is no GL device in this host, so it draws nothing.
package org.webrtc;

/** Draws a frame's texture as a rectangle on the current EGL surface. */
public class GlRectDrawer {
}
