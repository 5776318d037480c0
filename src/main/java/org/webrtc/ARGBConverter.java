// Stand-in for the RTC texture-to-ARGB converter: it needs a GL device, which this host has not.
package org.webrtc;

/** Converts camera texture frames to ARGB pixels. */
public class ARGBConverter {
}
