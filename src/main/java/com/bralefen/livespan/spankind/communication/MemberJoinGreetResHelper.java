package com.bralefen.livespan.spankind.communication;

/**
 * Holds the app's greet implementation; the application assigns it at start.
 */
public class MemberJoinGreetResHelper {

    public static MemberJoinGreetResInterface resInterface;
}
