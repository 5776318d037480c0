package com.qihoo.qchat.net.longlink;

public interface LonglinkCallback {
    /**
     * Values for the sdkAction argument of onLonglinkLoginStatus.
     */
    public static final int SdkActionNone = 0;

    /**
     * 重新初始化Longlink模块
     */
    public static final int SdkActionReinit = 1;

    /**
     * Callback on login status transfer.
     * sdkAction suggest host how to process, only SdkActionReinit for now.
     **/
    void onLonglinkLoginStatus(final int sdkAction, final int nextStep, final int errcode, final int errretry, final String errmsg);

    /**
     * Callback on Msg get
     */
    void onLonglinkGetMsg(int cmdid, byte[] data);
}
