/*
 * Static entry points that forward login-status and message events to the LonglinkCallback stored
 * by LongLinkManager.doInit; doInit must have run first, since the callback is read without a
 * check.
 */
package com.qihoo.qchat.net.longlink;

public class C2Java {
    public static void onLonglinkLoginStatus(final int sdkAction, final int nextStep, final int errcode, final int errretry, final String errmsg) {
        LongLinkManager.getCallback().onLonglinkLoginStatus(sdkAction, nextStep, errcode, errretry, errmsg);
    }

    public static void onLonglinkGetMsg(int cmdid, byte[] data) {
        LongLinkManager.getCallback().onLonglinkGetMsg(cmdid, data);
    }
}
