/*
 * Events a render view reports to its user. They cover buffering and first-frame notices tagged
 * with sn, id and uid, errors, info, whole-view and per-item size changes, SEI data, virtual-live
 * display, Cocos lifecycle and notify events, and toast requests. onCocosCallSecureAPI passes an
 * API name with JSON arguments and gets an int result back.
 */
package com.bralefen.video_render;

import android.graphics.Rect;

import org.json.JSONObject;

public interface IVideoRenderListener {
    void onBufferingStart(String sn, int id, String uid);

    void onBufferingStop(String sn, int id, String uid);

    void onBufferingProgress(String sn, int id, String uid, int percent);

    void onTargetFrame(byte[] data, int width, int height);

    void onByteEffectError(int error, Object data);

    void onCustomizeSeiMeta(int streamType, byte[] data, byte[] meta);

    void onError(int errorCode, long msgCtx);

    void onInfo(int infoCode, long msgCtx);

    void onSizeChanged(int width, int height);

    void onCompletion();

    void onFirstFrameAvailable(String user, int id, String uid, RenderItemInfo.RenderType renderType);

    void onSeiMeta(String userId, int payloadType, long time, byte[] data);

    void onShowVirtualLive(boolean inGame, boolean isLandscape);

    void onItemSizeChanged(int id, Rect region);
    void onCocosStop(String user);
    void onCocosInited(String user);
    void onCocosError(String msg);

    void onCocosCommonNotify(String sn, int liveId);

    void notifyToast(String msg, int length);

    int onCocosCallSecureAPI(String apiName, JSONObject args);

    /**
     * Three int codes named after the buffering states. No method in this interface takes them as
     * a parameter.
     */
    interface Buffer {
        int START = 0;
        int STOP = 1;
        int PROGRESS = 2;
    }
}
