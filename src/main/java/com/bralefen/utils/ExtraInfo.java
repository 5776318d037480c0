package com.bralefen.utils;

/** The per-request values that go into a request's signature. */
public class ExtraInfo {
    /** Network type, e.g. "wifi" or "4g". */
    public String network;
    /** A random value that makes each signature unique. */
    public String rand;
    /** Request time in seconds. */
    public long time;
    /** App version name. */
    public String version;
}
